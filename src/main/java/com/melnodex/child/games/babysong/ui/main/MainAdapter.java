/*
 * Pager adapter that maps five fixed tab positions to fragments. Position 0 is the game list and
 * position 2 is audio albums. Positions 1, 3 and 4 are separate VideoAlbumListFragment instances
 * that differ only in their album_res_id argument (38, 39 and 26). A position outside 0–4 falls
 * through the switch and returns null.
 */
package com.melnodex.child.games.babysong.ui.main;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.melnodex.child.games.babysong.ui.main.audio.AudioAlbumFragment;
import com.melnodex.child.games.babysong.ui.main.game.GameListFragment;
import com.melnodex.child.games.babysong.ui.main.video.VideoAlbumListFragment;

public class MainAdapter extends FragmentPagerAdapter {

    public MainAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position){
            case 0:
                return GameListFragment.newInstance();
            case 1:
                Fragment videoFragment = VideoAlbumListFragment.newInstance();
                // Each video tab gets its own Bundle, so the fragments never share argument state.
                Bundle aArgs = new Bundle();
                aArgs.putInt("album_res_id", 38);
                videoFragment.setArguments(aArgs);
                return videoFragment;
            case 2:
                return AudioAlbumFragment.newInstance();
            case 3:
                Fragment cardFragment = VideoAlbumListFragment.newInstance();
                Bundle bArgs = new Bundle();
                bArgs.putInt("album_res_id", 39);
                cardFragment.setArguments(bArgs);
                return cardFragment;
            case 4:
                Fragment englishFragment = VideoAlbumListFragment.newInstance();
                Bundle cArgs = new Bundle();
                cArgs.putInt("album_res_id", 26);
                englishFragment.setArguments(cArgs);
                return englishFragment;
        }
        return null;
    }

    @Override
    public int getCount() {
        // Must equal the number of switch cases in getItem, or the pager asks for positions that
        // return null.
        return 5;
    }
}
