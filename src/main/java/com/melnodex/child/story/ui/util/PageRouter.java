/*
 * Opens app pages: web views in the main fragment area through FragmentNavigator, and the user
 * home screen as a separate activity.
 */
package com.melnodex.child.story.ui.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.melnodex.base.utils.PrefUtils;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.base.network.ServerApi;
import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.data.user.Platform;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.thirdparty.umeng.UmengShareHelper;
import com.melnodex.child.story.ui.activity.user.UserHomeActivityV2;
import com.melnodex.child.story.ui.fragment.DuoWebViewFrg;
import com.melnodex.child.story.ui.fragment.PicAlbumWebViewFrg;
import com.melnodex.core.utils.StringUtils;

public class PageRouter {

    public static void showWebPage(String url) {
        // The page replaces the app child layout, so it goes on the back stack but not into
        // FragmentNavigator's tag stack.
        FragmentNavigator.replaceMainContent(R.id.app_child_layout, DuoWebViewFrg.newInstance("  ",
                ServerApi.getPresentVipUrl(url)));
    }

    /**
     * fromType, the target uid and the nickname are passed as the rootid, uid and name extras.
     */
    public static void openUserHome(Context ctx, int fromType, long toUid, String nickName) {
        Intent intent = new Intent(ctx, UserHomeActivityV2.class);
        intent.putExtra("rootid", fromType);
        intent.putExtra("uid", toUid);
        intent.putExtra("name", nickName);
        ctx.startActivity(intent);
    }

    public static void openMusicAlbum(Context ctx) {
        openWebView(ctx, null, "音乐相册");
    }

    public static void openWebView(Context ctx, String url, String title) {
        String pageTitle = title;
        if (StringUtils.isEmpty(pageTitle)) {
            pageTitle = "音乐相册";
        }
        // With no current user, the open id and platform stay null and are passed on to ServerApi
        // as null.
        DuoUser duoUser = UserManager.getInstance().getCurrentUser();
        String openId = null;
        Platform plat = null;
        if (duoUser != null) {
            openId = duoUser.getOpenId();
            plat = duoUser.getPlatform();
        }
        // ServerApi combines the given url, which is null when called from openMusicAlbum, with
        // the user's open id and platform.
        String clickUrl = ServerApi.getMyAlbumUrl(url, openId, plat);
        Bundle args = new Bundle();
        args.putString("url", clickUrl);
        args.putString("title", pageTitle);
        // The page is shown under the tag "PureWebViewFrg", which is what findFragment and
        // getTopTag will match or report.
        FragmentNavigator.showMainFragment(Fragment.instantiate(ctx,
                PicAlbumWebViewFrg.class.getName(),
                args), "PureWebViewFrg");
        // After the page opens, the key_show_mark_music_pic preference is set to false and a click
        // event is logged.
        PrefUtils.putBoolean("key_show_mark_music_pic", false);
        UmengShareHelper.logEvent("Music_PicAlubm_Click");
    }
}
