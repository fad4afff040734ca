package com.melnodex.child.story.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.melnodex.child.games.babysong.ui.main.MainActivity;
import com.melnodex.child.games.babysong.ui.main.game.GamePage;
import com.melnodex.child.story.LocalServers;
import com.melnodex.child.story.data.mgr.DataPathManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class CocosLoadingActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        LocalServers.start();
    }

    @Test
    public void damagedPackageIsRefusedAndNoGameStarts() throws Exception {
        MainActivity main = GamePage.open();
        GamePage.tap(main, "Block Tower");
        Intent loading = shadowOf(main).getNextStartedActivity();
        CocosLoadingActivity loader = Robolectric.buildActivity(CocosLoadingActivity.class, loading).setup().get();
        assertTrue(GamePage.waitFor(() -> GamePage.find(loader.getWindow().getDecorView(), "游戏资源加载失败") != null));
        assertNull(shadowOf(loader).getNextStartedActivity());
        assertFalse(loader.isFinishing());

        // retrying deletes the package and fetches it again: refused again
        File zip = new File(DataPathManager.getPath(14), "330103_v1.zip");
        assertTrue(zip.isFile());
        GamePage.tap(loader, "重试");
        assertTrue(GamePage.waitFor(() -> GamePage.find(loader.getWindow().getDecorView(), "游戏资源加载失败") != null));
        assertNull(shadowOf(loader).getNextStartedActivity());
        GamePage.tap(loader, "取消");
        assertTrue(loader.isFinishing());
    }
}
