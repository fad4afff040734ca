/*
 * Shows a feed picture with an optional logo and a close button that forwards taps to a
 * CloseListener. Each setFeedMessage overload loads the picture through Glide and differs only in
 * how the logo is given: a bitmap set directly, a URL loaded through Glide, or no logo at all.
 */
package com.melnodex.child.story.ui.view.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.App;

public class FeedImageView extends ConstraintLayout {
    private ImageView feedImage;
    private ImageView logoImage;
    private ImageView closeButton;
    private CloseListener closeListener;

    public FeedImageView(Context context) {
        super(context);
        initViews();
    }

    public FeedImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public FeedImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_feed_img_ad, this);
        feedImage = findViewById(R.id.iv_feed);
        logoImage = findViewById(R.id.iv_logo);
        closeButton = findViewById(R.id.iv_close_banner);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, tapping close does nothing.
                if(closeListener!=null){
                    closeListener.onClose();
                }
            }
        });
    }

    public void setFeedMessage(String imgUrl, Bitmap logo) {
        // The bitmap variant loads the picture through the view's own context, while the other
        // variants use the application context for it.
        Glide.with(getContext()).load(imgUrl).into(feedImage);
        logoImage.setImageBitmap(logo);
    }

    public void setFeedMessage(String imgUrl, String logo) {
        Glide.with(App.getContext()).load(imgUrl).into(feedImage);
        Glide.with(getContext()).load(logo).into(logoImage);
    }

    /**
     * Leaves the logo as it was, so an earlier logo stays visible.
     */
    public void setFeedMessage(String imgUrl) {
        Glide.with(App.getContext()).load(imgUrl).into(feedImage);
    }

    public void setOnCloseClickListener(CloseListener closeListener){
        this.closeListener = closeListener;
    }
}
