package com.melnodex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.melnodex.ui.utils.DrawableUtils;

/**
 * ImageView used for the app's icon buttons, whose picture follows a state (play / pause,
 * play mode, delete ...) and is chosen by drawable name.
 */
public class DuoImageView extends ImageView {
    public DuoImageView(Context context) {
        super(context);
    }

    public DuoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DuoImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Shows the drawable with the given resource name; an unknown name clears the image. */
    public void setStatusImage(String drawableName) {
        // Looked up by name on every call. A null or unknown name gives null, which clears the
        // image.
        setImageDrawable(DrawableUtils.getDrawableByName(getContext(), drawableName));
    }
}
