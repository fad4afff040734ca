/*
 * Shows a level badge: the inflated layout holds a background image and a label, and setLevel
 * fills both from the level number through TimeUtils. All constructors inflate the layout, so
 * setLevel can be called right after creation.
 */
package com.melnodex.games.aiword.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melnodex.games.aiword.R;
import com.melnodex.games.aiword.utils.TimeUtils;

public class LevelView extends FrameLayout {

    private ImageView bgImage;
    private TextView levelText;

    public LevelView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public LevelView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public LevelView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public LevelView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    private void initViews() {
        // Attaching to this view lets findViewById below find the inflated children.
        LayoutInflater.from(getContext()).inflate(R.layout.view_user_level, this, true);
        bgImage = findViewById(R.id.bg_level);
        levelText = findViewById(R.id.tv_user_level);
    }

    public void setLevel(int level) {
        bgImage.setImageResource(TimeUtils.getLevelBgRes(level));
        // The label is LV. then the number then the level name with no separator, e.g. level 3
        // gives LV.3 followed by that name.
        levelText.setText("LV." + level + TimeUtils.getLevelName(getContext(), level));
    }
}
