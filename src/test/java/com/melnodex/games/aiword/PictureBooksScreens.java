package com.melnodex.games.aiword;

import android.app.Activity;
import android.content.Intent;

import com.melnodex.child.story.HostMedia;
import com.melnodex.child.story.LocalServers;
import com.melnodex.games.aiword.ui.user.BookUserMgr;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** What the picture-book tests share: the servers, a signed-out reader, and screens closed after each test. */
@GraphicsMode(GraphicsMode.Mode.NATIVE) // screenshots draw as the host does, on a phone's screen
@Config(qualifiers = "w360dp-h640dp")
public abstract class PictureBooksScreens {

    /**
     * Started before the class's tests; every picture-book test talks to these local servers.
     */
    @BeforeClass
    public static void servers() throws Exception {
        LocalServers.start();
    }

    /**
     * Every controller this test created, in order, so close() can destroy them all.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the screen through create, start and resume, as when it is opened.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c.get();
    }

    /** The user comes back to a from the screen over it. */
    void back(Activity a) {
        for (ActivityController<?> c : opened) {
            if (c.get() == a) {
                // Pause, stop and resume replay a return from the screen above, so work done in
                // onResume runs again.
                c.pause().stop().resume();
            }
        }
    }

    /** The screen is made again from its saved state, as when the phone is turned. */
    @SuppressWarnings("unchecked")
    <T extends Activity> T recreate(T a) {
        for (ActivityController<?> c : opened) {
            if (c.get() == a) {
                // recreate() gives a new activity instance; callers must use the returned one, and
                // close() destroys it through the same controller.
                return (T) c.recreate().get();
            }
        }
        // An activity not opened through open() is returned as it is, not recreated.
        return a;
    }

    /** Closes this test's screens, so they hear no events of the next test. */
    @After
    public void close() {
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
    }

    @Before
    public void signedOut() {
        // Runs before each test, so no test starts with media or a reader left by an earlier one.
        HostMedia.install();
        BookUserMgr.getIns().logoutUser();
    }
}
