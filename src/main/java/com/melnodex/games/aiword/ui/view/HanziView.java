/*
 * Shows one character tile: inflates a layout holding a background image and a text view, and sets
 * the text view's typeface from a font file in the app assets. Every constructor runs the same
 * setup, so the children exist as soon as the view is built.
 */
package com.melnodex.games.aiword.ui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnodex.games.aiword.R;

/**
 * 生字方块，不显示播放进度
 */

public class HanziView extends ConstraintLayout {

    private TextView hanziText;
    private ImageView bgImage;

    public HanziView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public HanziView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public HanziView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public HanziView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_hanzi_item, this, true);
        bgImage = findViewById(R.id.iv_hanzi_bg);
        hanziText = findViewById(R.id.tv_hanzi);
        // The typeface is loaded from assets again on every construction; the path is only split
        // by string concatenation.
        Typeface customFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/hanzi" +
            ".otf");
        hanziText.setTypeface(customFont);
    }
}
