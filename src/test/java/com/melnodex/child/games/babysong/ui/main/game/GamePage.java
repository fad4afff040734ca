package com.melnodex.child.games.babysong.ui.main.game;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnodex.base.io.FileUtils;
import com.melnodex.child.games.babysong.model.Game;
import com.melnodex.child.games.babysong.ui.main.MainActivity;
import com.melnodex.child.story.LocalServers;
import com.melnodex.child.story.data.mgr.DataPathManager;
import com.melnodex.child.story.ui.view.easyrecyclerview.EasyRecyclerView;
import com.melnodex.child.story.ui.view.easyrecyclerview.adapter.RecyclerArrayAdapter;

import org.robolectric.Robolectric;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Steps the game tests share: the games page, taps, and waiting for what the program starts. */
public final class GamePage {
    /**
     * Holds only static steps; never instantiated.
     */
    private GamePage() {
    }

    /** The launcher screen showing the games page with the server's games on it. */
    public static MainActivity open() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Gives the server answers 1500 ms to arrive and fill the page.
        LocalServers.settle(1500);
        return main;
    }

    /** Removes a game's package and unpacked folder ("id_vversion") left by an earlier test. */
    public static void deleteLocalCopy(String game) {
        // A copy may sit under any of these paths, as a folder or a .zip; all are removed.
        for (int type : new int[]{12, 14, 21, 22}) {
            FileUtils.delete(new File(DataPathManager.getPath(type), game).getPath());
            FileUtils.delete(new File(DataPathManager.getPath(type), game + ".zip").getPath());
        }
    }

    /** The game the page lists under this name. */
    public static Game game(MainActivity main, String name) {
        RecyclerArrayAdapter<?> adapter = (RecyclerArrayAdapter<?>) ((EasyRecyclerView) findType(
                main.getWindow().getDecorView(), EasyRecyclerView.class)).getRecyclerView().getAdapter();
        // Every item is cast to Game; an adapter holding other types fails here.
        for (Object item : adapter.getAllData()) {
            if (name.equals(((Game) item).name)) {
                return (Game) item;
            }
        }
        // Null when the page does not list the name.
        return null;
    }

    /** Taps the row of the view showing text (its nearest clickable parent). */
    public static void tap(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    public static void tap(View root, String text) {
        View v = find(root, text);
        assertNotNull(text + " is not shown", v);
        // Climbs to the nearest ancestor that handles clicks; reaching the top without one ends in
        // an exception.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        // Runs what the click posted before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static View find(View v, String text) {
        // Whole-text match, depth first; the first match in child order wins.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static View findType(View v, Class<?> type) {
        if (type.isInstance(v)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findType(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs the main looper (and its clock) until done says so, at most 15 s; false on timeout. */
    public static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        // 300 rounds of 50 ms give the 15 s; the real sleep lets background threads progress
        // between looper runs.
        for (int i = 0; i < 300; i++) {
            // Advances the paused looper's clock, so delayed posts run too.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** The next activity that activity starts, waiting for it at most 15 s. */
    public static Intent nextStarted(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        // getNextStartedActivity consumes the intent, so it is kept in the array; null after a
        // timeout.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }
}
