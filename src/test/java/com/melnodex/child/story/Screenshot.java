/*
 * Captures a view tree as a PNG and checks that chosen views sit side by side without clipping or
 * overlap. Both methods work in screen coordinates taken from the root's visible rectangle, so the
 * views must already be measured and laid out.
 */
package com.melnodex.child.story;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Writes what a screen shows to target/screens/NAME.png, to be looked at. */
public final class Screenshot {
    private Screenshot() {
    }

    public static File write(View root, String name) throws Exception {
        // Width and height are held at 1 or more, so a root that has not been measured still gives
        // a valid bitmap and createBitmap does not fail.
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File png = new File("target/screens/" + name + ".png");
        // Creates target/screens under the working directory when it is missing; mkdirs returning
        // false for a folder that already exists is ignored.
        png.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }

    /** Fails unless each view is shown with room, wholly inside root's screen, and none overlaps another. */
    public static void assertLaidOut(View root, View... views) {
        Rect screen = new Rect();
        // Every view's rectangle below is compared with this one, in the same global coordinates.
        root.getGlobalVisibleRect(screen);
        Rect[] at = new Rect[views.length];
        for (int i = 0; i < views.length; i++) {
            at[i] = new Rect();
            String name = root.getResources().getResourceEntryName(views[i].getId());
            assertTrue(name, views[i].isShown() && views[i].getGlobalVisibleRect(at[i]));
            // Equal heights mean the view is not cut off vertically. For example, a view 48 px
            // tall that shows only 30 px inside the root fails here.
            assertTrue(name + " " + at[i], at[i].height() > 0 && screen.contains(at[i])
                    && at[i].height() == views[i].getHeight());
            for (int j = 0; j < i; j++) {
                assertFalse(name + " " + at[i] + " " + at[j], Rect.intersects(at[i], at[j]));
            }
        }
    }
}
