/*
 * Boots the app's launcher activity in a Robolectric sandbox for inspection rather than for
 * assertions. A class-level setup starts the local servers once. The test then resolves the launch
 * intent from the package manager, builds and sets up that activity, waits for loading started
 * during setup, prints the view hierarchy and renders the decor view into a PNG. The dump helper
 * walks the tree depth-first, adding two spaces of indent per level. The main method drives the
 * same test through JUnitCore and turns its result into the process exit code.
 */
package com.melnodex.child.games.babysong;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import com.melnodex.child.story.HostMedia;
import com.melnodex.child.story.LocalServers;

/**
 * Starts the program under Robolectric: starts the content server stand-in (port 80), launches the
 * manifest's LAUNCHER activity, prints the view tree and writes target/launch/screen.png. Not matched by surefire's default includes, so
 * `mvn test` skips it. Run with `mvn test -Dtest=LaunchApp` (README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs before the test so the requests the activity makes while starting find servers
        // answering.
        LocalServers.start();
    }

    @Test
    public void launch() throws Exception {
        // the host's MediaPlayer learns each media's duration (Robolectric's MediaInfoProvider)
        HostMedia.install();
        Context app = RuntimeEnvironment.getApplication();
        // Returns the intent for the manifest activity in the LAUNCHER category; if there is none,
        // the result is null and the getComponent call below throws.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(cls, launch).setup().get();
        // Called after setup so content requested while the activity starts can arrive before the
        // tree is printed and drawn.
        LocalServers.settle(1500);
        System.out.println("Launched " + cls.getName() + " (application " + app.getClass().getName() + ")");
        View root = a.getWindow().getDecorView();
        dump(root, "");
        // The bitmap takes the laid-out decor view's size; createBitmap throws on a zero width or
        // height, so setup must already have measured and laid out the window.
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File png = new File("target/launch/screen.png");
        // The result of mkdirs is not checked; if the directory cannot be made, opening the stream
        // below throws instead.
        png.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect here.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private static void dump(View v, String indent) {
        String id = "";
        // Only real, positive ids are looked up; ids with no resource entry make
        // getResourceEntryName throw, and the catch then leaves the line without a name.
        if (v.getId() != View.NO_ID && v.getId() > 0) {
            try {
                id = " #" + v.getResources().getResourceEntryName(v.getId());
            } catch (Exception ignored) {
            }
        }
        // A TextView adds its quoted text, so a line reads like: TextView #title "Songs" [720x96],
        // with " (hidden)" added for any view that is not VISIBLE.
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        String shown = v.getVisibility() == View.VISIBLE ? "" : " (hidden)";
        System.out.println(indent + v.getClass().getSimpleName() + id + text
                + " [" + v.getWidth() + "x" + v.getHeight() + "]" + shown);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), indent + "  ");
            }
        }
    }

    /** Plain entry point (runs the Robolectric runner without surefire). */
    public static void main(String[] args) {
        // runClasses honours the class's RunWith annotation, so the Robolectric environment and
        // the BeforeClass server start happen just as they do under surefire.
        Result r = JUnitCore.runClasses(LaunchApp.class);
        r.getFailures().forEach(f -> System.err.println(f.getTrace()));
        // The exit code is 0 when the test passed and 1 on any failure, after each failure's stack
        // trace has been printed.
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
