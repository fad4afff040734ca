package com.melnodex.games.aiword;

import android.app.Activity;
import android.content.Intent;

import com.melnodex.child.story.App;
import com.melnodex.child.story.AppEnvironment;
import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.messagemgr.events.ProgressEvents;
import com.melnodex.games.aiword.ui.activity.OrderActivity;
import com.melnodex.games.aiword.ui.user.BaseDuoUser;
import com.melnodex.games.aiword.ui.user.BookUserMgr;
import com.melnodex.games.aiword.ui.user.UserMgrInterface;
import com.melnodex.games.aiword.utils.AppPrefs;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;

import events.UserEvents;
import worker.BeanWorker;

/**
 * The picture-book part's set-up inside the program's Application (App): joins BookUserMgr to the program's user
 * (UserManager) and restores the picture-book part's signed-in user; initSdk runs once the privacy policy is agreed.
 */
public class AiWordApp {

    private static AiWordApp instance;

    public static synchronized AiWordApp getInstance() {
        if (instance == null) {
            instance = new AiWordApp();
            // Run under the class lock, so the first getInstance call always completes set-up
            // before returning.
            instance.initSdk();
        }
        return instance;
    }

    /** Joins the picture-book part's user to the host's and restores the saved user; runs once. */
    public void initSdk() {
        // An interface already in BookUserMgr ends the call here. This matters because EventBus
        // throws when the same subscriber is registered twice.
        if (BookUserMgr.userMgrInterface != null) {
            return;
        }
        BookUserMgr.getIns().setUserMgrInterface(new HostUser());
        BookUserMgr.getIns().init();
        EventBus.getDefault().register(this);
        EventBus.getDefault().post(new UserEvents.UserInitEvent());
    }

    /** The program's sign-out (UserManager.logout) signs the picture-book part's reader out too. */
    @Subscribe
    public void onHostLogout(ProgressEvents.BufferEvent e) {
        BookUserMgr.getIns().logoutUser();
    }

    public String getChannel() {
        return AppEnvironment.UMENG_CHANNEL;
    }

    /** Empties the program's cache folder. */
    public void clearCache() {
        delete(App.getInstance().getCacheDir());
    }

    private static void delete(File f) {
        // listFiles gives null for a plain file or an unreadable folder, which ends the recursion.
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
                // Each child is deleted after its contents, because File.delete removes only empty
                // folders. The cache folder itself is kept.
                c.delete();
            }
        }
    }

    /**
     * The program's side of UserMgrInterface: its signed-in user (ids, icon) and VIP state (the
     * device's VIP too); none while neither the program nor A has a signed-in user.
     */
    static class HostUser implements UserMgrInterface<Object> {

        @Override
        public void doAfterLogin(Activity activity, final BeanWorker<Object> worker) {
            UserManager.getInstance().requireLogin(activity, (user, extra) -> {
                // The worker gets null for both arguments; only the completion of the sign-in
                // matters to it.
                worker.work(null, null);
                return user;
            });
        }

        @Override
        public BaseDuoUser getUser() {
            UserManager um = UserManager.getInstance();
            DuoUser u = um.getCurrentUser();
            // The picture-book part's own sign-in (current or saved) counts as signed in to the program too
            if (u == null && BookUserMgr.getIns().getUser() == null && AppPrefs.getString("cur_user_key").isEmpty()) {
                return null;
            }
            BaseDuoUser b = new BaseDuoUser();
            // With only the picture-book part's sign-in, name and ids stay unset and just the VIP
            // fields are filled.
            if (u != null) {
                b.mName = u.getName();
                b.mIconUrl = u.getIcon();
                b.mOpenId = u.getOpenId();
                b.mUnionId = u.getUnionId();
                b.mGender = u.getGender();
            }
            // Stored as 1 or 0.
            b.mVip = um.isVip() ? 1 : 0;
            b.mVipTime = um.getVipTime();
            return b;
        }

        @Override
        public void openVip(Activity activity) {
            // Every VIP request opens OrderActivity from the caller's activity.
            activity.startActivity(new Intent(activity, OrderActivity.class));
        }
    }
}
