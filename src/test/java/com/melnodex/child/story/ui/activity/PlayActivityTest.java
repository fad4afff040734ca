package com.melnodex.child.story.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.games.babysong.ui.main.MainActivity;
import com.melnodex.child.story.LocalServers;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class PlayActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        LocalServers.start();
    }

    static Intent next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertNotNull(i);
        return i;
    }

    @Test
    public void explore() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        com.melnodex.child.story.HostMedia.install();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.vp_main);
        pager.setCurrentItem(1);
        LocalServers.settle(1500);
        View albums = pager.getChildAt(1).findViewById(R.id.rv_game_list);
        
        ((ViewGroup) ((ViewGroup) albums).getChildAt(0)).getChildAt(0).performClick();
        Intent i = next(main);
        System.out.println("EXPL " + i);
        Activity list = Robolectric.buildActivity(com.melnodex.child.games.babysong.ui.main.video.album.VideoListActivity.class, i).setup().get();
        LocalServers.settle(1500);
        dump(list.getWindow().getDecorView(), "");
        View rv = list.findViewById(R.id.fl_container);
        RecyclerView r = findRv(rv);
        r.getChildAt(0).performClick();
        i = next(list);
        System.out.println("EXPL " + i);
        Activity play = Robolectric.buildActivity(PlayActivity.class, i).setup().get();
        LocalServers.settle(1000);
        com.melnodex.child.story.HostMedia.createSurfaces(play.getWindow().getDecorView());
        LocalServers.settle(3000);
        dump(play.getWindow().getDecorView(), "");
    }

    static RecyclerView findRv(View v) {
        if (v instanceof RecyclerView) return (RecyclerView) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            RecyclerView r = findRv(((ViewGroup) v).getChildAt(i));
            if (r != null) return r;
        }
        return null;
    }

    static void dump(View v, String indent) {
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        String id = "";
        try { id = v.getId() > 0 ? " #" + v.getResources().getResourceEntryName(v.getId()) : ""; } catch (Exception e) { }
        System.out.println("EXPL " + indent + v.getClass().getSimpleName() + id + text + " [" + v.getWidth() + "x" + v.getHeight() + "]");
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ");
        }
    }
}
