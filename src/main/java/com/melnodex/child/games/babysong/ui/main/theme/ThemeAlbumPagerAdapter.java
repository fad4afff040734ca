/*
 * Builds the two fragments of the theme album screen from one VideoAlbum, setting each fragment's
 * public flags and its argument bundle, with flags and tracking ids switched by
 * PreferencesUtils.themeAb(). Page 0 lists videos under the album's own cid and pathid, and page 1
 * shows albums rooted at the album's id with that id appended to its path. The album must be
 * supplied through the two-argument constructor before the pager asks for items, because getItem
 * dereferences it.
 */
package com.melnodex.child.games.babysong.ui.main.theme;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.melnodex.child.games.babysong.model.VideoAlbum;
import com.melnodex.child.games.babysong.ui.main.video.VideoAlbumFragment;
import com.melnodex.child.games.babysong.ui.main.video.VideoListFragment;
import com.melnodex.child.games.babysong.utils.PreferencesUtils;

/**
 * Page order is fixed: 0 is the video list, 1 is the album collection; getCount() must match the
 * activity's two tab titles.
 */
public class ThemeAlbumPagerAdapter  extends FragmentPagerAdapter {
    /**
     * Shared by both pages; it stays null when only the one-argument constructor is used, and
     * getItem would then throw on album.cid or album.id.
     */
    private VideoAlbum album;

    public ThemeAlbumPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                VideoListFragment fragment = VideoListFragment.newInstance();
                fragment.pullRefreshEnabled = PreferencesUtils.themeAb();
                fragment.showPlayCount = true;
                fragment.uploadEnabled = true;
                Bundle bundle = new Bundle();
                bundle.putSerializable("videoAlbum", album);
                // The list page is keyed by the album's cid and its unchanged pathid, unlike page
                // 1, which uses the album's id and an extended path.
                bundle.putInt("root_id",album.cid);
                bundle.putString("pathid",album.pathid);
                bundle.putString("umeng_vv",PreferencesUtils.themeAb()?"vv_themeB":"vv_themeA");
                bundle.putString("list_click_umeng_id",PreferencesUtils.themeAb()?"ev_theme_album_clickB":"ev_theme_album_clickA");
                fragment.setArguments(bundle);
                return fragment;
            case 1:
                VideoAlbumFragment albumFragment = VideoAlbumFragment.newInstance();
                // History videos appear on this page only when themeAb() is false.
                albumFragment.historyVideo = !PreferencesUtils.themeAb();
                albumFragment.showHistory = false;
                albumFragment.showNav = false;
                albumFragment.uploadName = true;
                bundle = new Bundle();
                bundle.putInt("root_id", album.id);

                // Extends the album's path with its own id: pathid "3,7" with id 12 gives
                // "3,7,12", while an empty or null pathid gives just "12".
                if (TextUtils.isEmpty(album.pathid)) {
                    bundle.putString("pathid", album.id + "");
                } else {
                    bundle.putString("pathid", album.pathid + "," + album.id);
                }
                bundle.putString("list_click_umeng_id",PreferencesUtils.themeAb()?"ev_theme_album_clickB":"ev_theme_album_clickA");
                bundle.putString("umeng_vv",PreferencesUtils.themeAb()?"vv_themeB":"vv_themeA");
                bundle.putSerializable("videoAlbum", album);
                albumFragment.setArguments(bundle);
                return albumFragment;
            default:
        }
        // Positions other than 0 and 1 return null; getCount() keeps the pager from asking for
        // them.
        return null;
    }

    public ThemeAlbumPagerAdapter(FragmentManager fm, VideoAlbum album) {
        this(fm);
        this.album = album;
    }

    @Override
    public int getCount() {
        return 2;
    }
}
