/*
 * Full-screen popup over a translucent dark backdrop, built in code as a LevelView badge above a
 * centred caption. Callers call setData and then showAt with any view in the window; the popup
 * centres itself whatever the anchor's position, and a tap anywhere on it dismisses it.
 */
package com.melnodex.games.aiword.ui.activity.main;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melnodex.games.aiword.ui.view.LevelView;
import com.melnodex.games.aiword.utils.TimeUtils;

/** Tells the child it reached a new level: the level badge, its name and the day; a tap closes it. */
public class LevelPopup extends PopupWindow {

    private final Activity activity;
    private final LevelView levelView;
    private final TextView nameText;

    public LevelPopup(Activity activity) {
        super(activity);
        // Kept so that setData can have TimeUtils.getLevelName resolve the level's name.
        this.activity = activity;
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        levelView = new LevelView(activity);
        nameText = new TextView(activity);
        nameText.setGravity(Gravity.CENTER);
        root.addView(levelView);
        root.addView(nameText);
        // The click listener sits on the root, which fills the screen, so a tap anywhere closes
        // the popup.
        root.setOnClickListener(v -> dismiss());
        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Alpha 0x99 gives black at about 60 percent over the screen behind.
        setBackgroundDrawable(new ColorDrawable(0x99000000));
    }

    public void setData(int level, String date) {
        levelView.setLevel(level);
        // For example, level 3 with a date gives "LV.3" followed by the level name, then the date
        // on a second line; a null date drops the second line.
        nameText.setText("LV." + level + TimeUtils.getLevelName(activity, level) + (date == null ? "" : "\n" + date));
    }

    public void showAt(View anchor) {
        showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }
}
