/*
 * Signs users in through the program's login popup and checks the result against the local
 * server's records. The singleton UserManager and the saved preference carry the current user
 * across tests, so a test that needs a clean state logs out first. signIn and onServer wait a
 * fixed time on the main looper instead of waiting for a condition. Tests that stop the server
 * restart it in finally.
 */
package com.melnodex.child.story.data.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.PopupWindow;

import com.melnodex.base.utils.PrefUtils;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.games.babysong.ui.main.MainActivity;
import com.melnodex.child.story.LocalServers;
import com.melnodex.child.story.data.Callbacks.JsonCallback;
import com.melnodex.child.story.ui.view.popup.LoginPopup;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

import contentserver.ContentServer;

/** Sign-in through the login popup and the platform profile, sign-out and deleting the account. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @BeforeClass
    public static void servers() throws Exception {
        LocalServers.start();
    }

    /** The me page's header call: the popup, the policy box, then WeChat. */
    static DuoUser signIn(MainActivity activity) throws Exception {
        // The login callback returns the user it was given. result stays null when sign-in fails.
        AtomicReference<DuoUser> result = new AtomicReference<>();
        UserManager.getInstance().login(activity, (user, tag) -> {
            result.set(user);
            return user;
        });
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup instanceof LoginPopup && popup.isShowing());
        // The first tap comes before the policy box is ticked, so it only shows the toast checked
        // below and leaves the popup open.
        popup.getContentView().findViewById(R.id.wx_login_btn).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("用户协议"));
        assertTrue(popup.isShowing());

        // Ticking iv_agree and then tapping again closes the popup and starts the sign-in.
        popup.getContentView().findViewById(R.id.iv_agree).performClick();
        popup.getContentView().findViewById(R.id.wx_login_btn).performClick();
        assertFalse(popup.isShowing());
        // Two seconds of looper time let the server's reply arrive before result is read.
        LocalServers.settle(2000);
        return result.get();
    }

    /** The server's record of a user (USR act=getinfo), or null once it has none. */
    public static DuoUser onServer(long uid) throws Exception {
        AtomicReference<DuoUser> found = new AtomicReference<>();
        AtomicReference<String> error = new AtomicReference<>();
        UserManager.getInstance().fetchUserById(uid, new JsonCallback<DuoUser>() {
            @Override
            public void onSuccess(DuoUser user) {
                found.set(user);
            }

            @Override
            public void onError(String msg) {
                error.set(msg);
            }
        });
        // After 1.5 s, one of the two callbacks must have run. An error means the server has no
        // such user, and null is returned.
        LocalServers.settle(1500);
        assertTrue(found.get() != null || error.get() != null);
        return found.get();
    }

    @Test
    public void signInRegistersTheUserWithTheServer() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DuoUser user = signIn(activity);
        assertNotNull(user);
        assertTrue(user.getUid() > 0);
        assertEquals("weixin user", user.getName());
        assertEquals(Platform.WEIXIN, user.getPlatform());
        assertEquals(user, UserManager.getInstance().getCurrentUser());
        // The uid the program holds must match the server's own record, which shows that
        // registration reached the server.
        assertEquals(user.getUid(), onServer(user.getUid()).getUid());
    }

    @Test
    public void aSignInThatCannotReachTheServerSaysSo() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        UserManager.getInstance().logout(activity); // an earlier test's user stays in memory
        ContentServer.stop();
        try {
            // With the server stopped, sign-in yields no user, and the latest toast must start
            // with the failure text checked below.
            assertNull(signIn(activity));
            assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("登录失败"));
        } finally {
            LocalServers.start();
        }
    }

    @Test
    public void signOutClearsTheUser() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(signIn(activity));
        UserManager.getInstance().logout(activity);
        assertNull(UserManager.getInstance().getCurrentUser());
        // Logout empties the saved user instead of removing the key, so the default x is not
        // returned.
        assertEquals("", PrefUtils.getString("key_cur_user", "x"));
    }

    @Test
    public void aRestartKeepsTheSignInPlatformAndDropsAVipThatRanOut() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(signIn(activity));
        UserManager users = UserManager.getInstance();
        users.load(activity); // the program's next start (App.onCreate) reads the saved user
        assertEquals(Platform.WEIXIN, users.getCurrentUser().getPlatform());

        // the last session saved the user as VIP until yesterday
        JSONObject saved = new JSONObject(PrefUtils.getString("key_cur_user", ""));
        // viptime is written as yyyy-MM-dd HH:mm:ss one day (86,400,000 ms) in the past, so the
        // VIP period of the reloaded user has already ended.
        saved.put("vip", 1).put("viptime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 86400000L)));
        PrefUtils.putString("key_cur_user", saved.toString());
        users.load(activity);
        // isVip is false even though vip is 1, because the saved end time has passed.
        assertFalse(users.isVip());
    }

    @Test
    public void deleteRemovesTheAccountOnTheServer() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DuoUser user = signIn(activity);
        assertNotNull(onServer(user.getUid()));
        // cancelAccount must both clear the local user and remove the server's record, so onServer
        // afterwards finds nothing.
        UserManager.getInstance().cancelAccount(activity);
        LocalServers.settle(1500);
        assertNull(UserManager.getInstance().getCurrentUser());
        assertNull(onServer(user.getUid()));
    }
}
