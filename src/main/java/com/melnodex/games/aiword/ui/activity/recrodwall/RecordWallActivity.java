/*
 * Hosts the record wall screen. On first creation it adds a new RecordWallFragment to
 * fl_container. After recreation it takes the fragment the fragment manager restored instead, so a
 * second copy is never stacked on top. The back button finishes the activity, and a sound plays on
 * creation. Returning true from isLightStatusBar selects BaseActivity's full-screen layout with
 * dark status bar icons.
 */
package com.melnodex.games.aiword.ui.activity.recrodwall;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.melnodex.games.aiword.R;
import com.melnodex.games.aiword.ui.base.BaseActivity;
import com.melnodex.games.aiword.utils.SoundPlayer;

public class RecordWallActivity extends BaseActivity {

    private FrameLayout container;
    private RecordWallFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_wall);
        container = findViewById(R.id.fl_container);
        if (savedInstanceState == null) {
            fragment = RecordWallFragment.newInstance();
            getSupportFragmentManager().beginTransaction().add(R.id.fl_container, fragment).commit();
        } else {
            fragment = (RecordWallFragment) getSupportFragmentManager().findFragmentById(R.id.fl_container);
        }
        findViewById(R.id.bt_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // This runs on every onCreate, so recreating the activity, for example on rotation, plays
        // the sound again.
        SoundPlayer.getInstance().play(R.raw.zpphb);
    }

    @Override
    public boolean isLightStatusBar() {
        return true;
    }
}
