/*
 * Checks that the sign-out event relocks stored games flagged as paid and leaves other games
 * alone. Two rows go in through the GameDao, the event is posted on the default EventBus, and each
 * row is then reloaded by id to read its lock value.
 */
package com.melnodex.child.story.ui.util;

import static org.junit.Assert.assertEquals;

import com.melnodex.child.games.babysong.model.Game;
import com.melnodex.child.games.babysong.ui.main.MainActivity;
import com.melnodex.child.games.babysong.ui.main.game.GamePage;
import com.melnodex.child.story.LocalServers;
import com.melnodex.child.story.base.db.DatabaseManager;
import com.melnodex.child.story.base.db.greendao.GameDao;
import com.melnodex.child.story.messagemgr.events.ProgressEvents;

import org.greenrobot.eventbus.EventBus;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PurchaseLockManagerTest {

    @BeforeClass
    public static void servers() throws Exception {
        LocalServers.start();
    }

    @Test
    public void signingOutLocksThePaidGamesPlayedBefore() throws Exception {
        MainActivity main = GamePage.open();
        GameDao games = DatabaseManager.getInstance().getDaoSession().getGameDao();
        Game paid = new Game();
        paid.id = 330201;
        paid.name = "Paint Pals";
        paid.vip = 1;
        // Starts unlocked, so a lock of 1 afterwards can only come from handling the posted event.
        paid.lock = 0;
        Game free = new Game();
        free.id = 330102;
        free.name = "Jigsaw Zoo";
        // insertOrReplace overwrites any row already stored under these ids, so every run starts
        // from the values set here.
        games.insertOrReplace(paid);
        games.insertOrReplace(free);

        EventBus.getDefault().post(new ProgressEvents.BufferEvent()); // what UserManager.logout posts
        assertEquals(1, games.load(330201L).lock);
        assertEquals(0, games.load(330102L).lock);
        main.finish();
    }
}
