// Stand-in for uCrop (io.github.lucksiege:ucrop, package com.yalantis.ucrop), which no registry serves.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

/**
 * Starts the crop screen ({@link UCropActivity}) for one image: {@code of(source, destination, ...)},
 * settings through {@link Options}, then {@link #start}. The screen answers the caller's
 * onActivityResult with the cropped file's uri in {@link #EXTRA_OUTPUT_URI}.
 */
public class UCrop {

    public static final int REQUEST_CROP = 69;
    public static final int RESULT_ERROR = 96;

    private static final String EXTRA_PREFIX = "com.yalantis.ucrop";
    public static final String EXTRA_INPUT_URI = EXTRA_PREFIX + ".InputUri";
    public static final String EXTRA_OUTPUT_URI = EXTRA_PREFIX + ".OutputUri";
    public static final String EXTRA_OUTPUT_IMAGE_WIDTH = EXTRA_PREFIX + ".ImageWidth";
    public static final String EXTRA_OUTPUT_IMAGE_HEIGHT = EXTRA_PREFIX + ".ImageHeight";
    public static final String EXTRA_ERROR = EXTRA_PREFIX + ".Error";
    static final String EXTRA_ASPECT_RATIO_X = EXTRA_PREFIX + ".AspectRatioX";
    static final String EXTRA_ASPECT_RATIO_Y = EXTRA_PREFIX + ".AspectRatioY";
    static final String EXTRA_OUTPUT_DIR = EXTRA_PREFIX + ".OutputDir";

    /** The engine the crop screen loads its preview with (one screen at a time). */
    static UCropImageEngine imageEngine;

    private final Bundle extras = new Bundle();

    private UCrop(Uri source, Uri destination) {
        extras.putParcelable(EXTRA_INPUT_URI, source);
        extras.putParcelable(EXTRA_OUTPUT_URI, destination);
    }

    /** Crop of {@code source} into {@code destination}; {@code dataSource} lists the picked images (only the source is cropped). */
    public static UCrop of(Uri source, Uri destination, ArrayList<String> dataSource) {
        return new UCrop(source, destination);
    }

    public void setImageEngine(UCropImageEngine engine) {
        imageEngine = engine;
    }

    public UCrop withOptions(Options options) {
        extras.putAll(options.getOptionBundle());
        return this;
    }

    public Intent getIntent(Context context) {
        return new Intent(context, UCropActivity.class).putExtras(extras);
    }

    /** Opens the crop screen; the fragment gets the result. */
    public void start(Activity activity, Fragment fragment, int requestCode) {
        fragment.startActivityForResult(getIntent(activity), requestCode);
    }

    /** Crop settings. */
    public static class Options {

        private final Bundle bundle = new Bundle();

        public Bundle getOptionBundle() {
            return bundle;
        }

        /** The cropped file goes into this directory (under the destination's file name). */
        public void setCropOutputPathDir(String dir) {
            bundle.putString(EXTRA_OUTPUT_DIR, dir);
        }

        /** The crop is the largest centred area of this width-to-height ratio. */
        public void withAspectRatio(float x, float y) {
            bundle.putFloat(EXTRA_ASPECT_RATIO_X, x);
            bundle.putFloat(EXTRA_ASPECT_RATIO_Y, y);
        }

        /** The stand-in's screen shows no crop frame, so there is no dimmed layer to shape. */
        public void setCircleDimmedLayer(boolean isCircle) {
        }

        /** The stand-in's screen can't be dragged, so there is nothing to centre. */
        public void isCropDragSmoothToCenter(boolean smooth) {
        }

        /** Only one image is cropped, so skipping within several doesn't arise. */
        public void isForbidSkipMultipleCrop(boolean forbid) {
        }

        /** The stand-in's screen can't be zoomed, so there is no scale to bound. */
        public void setMaxScaleMultiplier(float multiplier) {
        }

        /** The stand-in's screen has no bottom controls to hide. */
        public void setHideBottomControls(boolean hide) {
        }
    }
}
