/*
 * Follows VIP buying from the outside in. A deep link given to OuterStartActivity must bring up
 * BuyVipFragment in the running MainActivity, and the test then calls the page's onBuy with the
 * JSON its script would pass. The order reply is read back from the log, and the user is fetched
 * again to show VIP did not change. A second test gives a link that claims a paid order and checks
 * that no VIP follows. A third leaves the channel out of the request so that the channel popup
 * opens.
 */
package com.melnodex.child.story.ui.frg.buy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.games.babysong.ui.main.MainActivity;
import com.melnodex.child.games.babysong.ui.main.MainPagesTest;
import com.melnodex.child.story.Screenshot;
import com.melnodex.child.story.ui.view.popup.PayChannelPopup;
import com.melnodex.child.story.LocalServers;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.ui.activity.OuterStartActivity;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** Buying VIP on the VIP page: the order is placed with the pay server and is never paid. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BuyVipTest {

    @BeforeClass
    public static void servers() throws Exception {
        LocalServers.start();
    }

    @Test
    public void aVipOrderIsPlacedAndStaysUnpaid() throws Exception {
        // Installs a package under this name in the shadow package manager, so the code sees that
        // package as present.
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(alipay);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Signs in directly through UserManager with no callback. The wait lets the login request
        // finish, so a current user exists before the link is handled.
        UserManager.getInstance().login(main, SHARE_MEDIA.WEIXIN, null);
        LocalServers.settle(1500);
        assertNotNull(UserManager.getInstance().getCurrentUser());

        // a link asks to buy VIP (act=buyvip): the main screen opens the VIP page
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ddip://pay?act=buyvip&frm=link"))
                .setClassName(RuntimeEnvironment.getApplication(), OuterStartActivity.class.getName());
        // The link is handled by its own activity, yet the page is then looked for in the main
        // activity's app_child_layout, so the link must reach the MainActivity already running.
        Robolectric.buildActivity(OuterStartActivity.class, link).setup();
        LocalServers.settle(300);
        BuyVipFragment page = (BuyVipFragment) main.getSupportFragmentManager().findFragmentById(R.id.app_child_layout);
        // the page's script asks for the one-month goods through Alipay
        page.onBuy("{\"gid\":5001,\"channel\":\"ali\"}");
        LocalServers.settle(2000);

        // Scans every captured log line and keeps the last one that starts with "album: ". The
        // rest of that line is parsed as the order's JSON reply.
        String order = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.startsWith("album: ")) {
                order = item.msg.substring("album: ".length());
            }
        }
        assertNotNull("no order was placed", order);
        JSONObject placed = new JSONObject(order);
        assertEquals(200, placed.getInt("retCode"));

        // the order's start is told as it starts, not as a failure
        assertTrue(ShadowToast.showedToast("正在创建订单，请稍候"));
        // the Alipay SDK answers that nothing was paid
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
        // refreshUser fetches the user again, so the VIP checks below follow a fresh read of the
        // user.
        UserManager.getInstance().refreshUser(null);
        LocalServers.settle(1500);
        assertFalse(UserManager.getInstance().isVip());
        assertFalse(UserManager.getInstance().getCurrentUser().hasVipOrPaid());
    }

    @Test
    public void aDeepLinkClaimingAPaidOrderGivesNoVip() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse("ddip://pay?act=alisign&ret=1&trade_status=TRADE_SUCCESS&tradeNo=T1&isUser=1"));
        // Resolving the link through the package manager checks that the manifest sends this
        // scheme to OuterStartActivity before the activity is built with it.
        ResolveInfo handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        assertEquals(OuterStartActivity.class.getName(), handler.activityInfo.name);

        link.setClassName(RuntimeEnvironment.getApplication(), handler.activityInfo.name);
        OuterStartActivity outer = Robolectric.buildActivity(OuterStartActivity.class, link).setup().get();
        LocalServers.settle(1000);
        // The activity must finish once the link is handled, and the success claimed in the query
        // string must not turn VIP on.
        assertTrue(outer.isFinishing());
        assertFalse(UserManager.getInstance().isVip());
    }

    /** With no channel in the page's request, the channel popup asks for one: both say their name. */
    @Test
    public void thePayChannelPopupNamesItsChannels() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BuyVipFragment page = new BuyVipFragment();
        // The page is added to app_frg_layout and committed at once, so onBuy runs on a created
        // fragment without any link.
        main.getSupportFragmentManager().beginTransaction().add(R.id.app_frg_layout, page).commitNow();
        page.onBuy("{\"gid\":5001}");
        // Idles the main looper so the popup that onBuy requested is showing before it is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup instanceof PayChannelPopup && popup.isShowing());
        View shown = popup.getContentView();
        Screenshot.write(shown, "pay_channel_popup");
        List<String> texts = MainPagesTest.texts(shown);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("请选择支付方式", "支付宝", "微信支付")));
        ImageView wx = shown.findViewById(R.id.wx_login_btn);
        // A width above zero shows the popup's content was laid out, and the button must also have
        // a drawable to show.
        assertTrue(wx.getWidth() > 0 && wx.getDrawable() != null);
        wx.performClick();
        // Choosing a channel closes the popup.
        assertFalse(popup.isShowing());
    }
}
