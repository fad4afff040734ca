/*
 * bind signs in on the given platform, opens the user panel, taps its bind entry, confirms the
 * BindVipPopup and returns the latest toast text. It settles for the server after sign-in and
 * again after confirming. The test binds once, signs out, then binds with a second platform and
 * compares each returned toast.
 */
package com.melnodex.child.story.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.PopupWindow;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.games.babysong.ui.main.MainActivity;
import com.melnodex.child.story.LocalServers;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.ui.view.popup.BindVipPopup;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Binding the device's VIP to the signed-in account from the user panel. */
@RunWith(RobolectricTestRunner.class)
public class VipBindTest {

    @BeforeClass
    public static void servers() throws Exception {
        LocalServers.start();
    }

    static String bind(MainActivity main, SHARE_MEDIA platform) throws Exception {
        UserManager.getInstance().login(main, platform, null);
        LocalServers.settle(1500);
        // Checked before the panel is built, so a failed sign-in stops the test here rather than
        // at the toast.
        assertNotNull(UserManager.getInstance().getCurrentUser());
        UserPanelView panel = new UserPanelView(main);
        panel.findViewById(R.id.vip_bind_tv).performClick();
        // The shadow application hands back the most recently shown PopupWindow, which must be the
        // bind popup opened by the tap.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup instanceof BindVipPopup && popup.isShowing());
        popup.getContentView().findViewById(R.id.dialog_btn_sure).performClick();
        LocalServers.settle(1500);
        // The latest toast is read, so a step that shows no toast would leave an earlier toast's
        // text here.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void bindReachesTheServerAndASecondAccountIsRefused() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("绑定成功", bind(main, SHARE_MEDIA.WEIXIN));
        assertEquals(false, UserManager.getInstance().isVip());

        UserManager.getInstance().logout(main);
        // the device is bound already: another account is refused
        assertEquals("绑定失败", bind(main, SHARE_MEDIA.QQ));
    }
}
