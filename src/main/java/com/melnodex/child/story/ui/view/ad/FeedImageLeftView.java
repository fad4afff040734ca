/*
 * Displays a feed ad with an image, a title, a description and a logo, inflated from its own
 * layout by every constructor. Images load asynchronously through Glide with the application
 * context, and the logo can come from a bitmap or a URL. The close button only forwards taps to
 * the listener set with setOnCloseClickListener, so hiding or removing the view is up to that
 * listener.
 */
package com.melnodex.child.story.ui.view.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.App;

public class FeedImageLeftView extends ConstraintLayout {
    private ImageView feedImage;
    private TextView titleText;
    private TextView descText;
    private ImageView logoImage;
    private ImageView closeButton;
    private CloseListener closeListener;

    public FeedImageLeftView(Context context) {
        super(context);
        initViews();
    }

    public FeedImageLeftView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public FeedImageLeftView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_feed_ad, this);
        feedImage = findViewById(R.id.iv_feed);
        titleText = findViewById(R.id.tv_title);
        descText = findViewById(R.id.tv_des);
        logoImage = findViewById(R.id.iv_logo);
        closeButton = findViewById(R.id.iv_close_banner);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, tapping close does nothing.
                if (closeListener != null) {
                    closeListener.onClose();
                }
            }
        });
    }

    /**
     * The text is set right away while the image arrives later, so the title and description can
     * appear before the picture.
     */
    public void setFeedMessage(String imgUrl, String title, String desc) {
        Glide.with(App.getContext()).load(imgUrl).into(feedImage);
        titleText.setText(title);
        descText.setText(desc);
    }

    public void setLogo(Bitmap bitmap) {
        logoImage.setImageBitmap(bitmap);
    }

    /**
     * The URL overload loads asynchronously; the bitmap overload shows the logo at once.
     */
    public void setLogo(String url) {
        Glide.with(App.getContext()).load(url).into(logoImage);
    }

    public void setOnCloseClickListener(CloseListener closeListener) {
        this.closeListener = closeListener;
    }
}
