// Stand-in for uCrop (io.github.lucksiege:ucrop, package com.yalantis.ucrop), which no registry serves.
package com.yalantis.ucrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

/** Loads images for the crop screen. */
public interface UCropImageEngine {

    /** Shows the image at the url in the view. */
    void loadImage(Context context, String url, ImageView imageView);

    /** Loads the image as a bitmap of at most the given size and hands it to the listener. */
    void loadImage(Context context, Uri url, int maxWidth, int maxHeight, OnCallbackListener<Bitmap> call);

    /** Receives a loaded result. */
    interface OnCallbackListener<T> {
        void onCall(T data);
    }
}
