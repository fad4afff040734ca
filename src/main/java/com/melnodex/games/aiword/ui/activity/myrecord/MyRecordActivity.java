/*
 * Screen showing the user's own recordings. It hosts a single MyRecordFragment in the container
 * and switches it between normal and edit mode with two header buttons, only one of which is
 * visible at a time. Opening the screen plays a voice clip.
 */
package com.melnodex.games.aiword.ui.activity.myrecord;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.melnodex.games.aiword.R;
import com.melnodex.games.aiword.ui.base.BaseActivity;
import com.melnodex.games.aiword.utils.SoundPlayer;

public class MyRecordActivity extends BaseActivity {

    private LinearLayout editLayout;
    private LinearLayout saveLayout;
    private FrameLayout fragmentContainer;
    private MyRecordFragment recordFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_record);

        // Back only finishes this activity.
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        editLayout = findViewById(R.id.ll_edit);
        saveLayout = findViewById(R.id.ll_save);
        fragmentContainer = findViewById(R.id.fragment_container);

        // The fragment is added only when none exists yet; after a restore the existing one is
        // reused so the record list belongs to this instance.
        recordFragment = (MyRecordFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (recordFragment == null) {
            recordFragment = MyRecordFragment.newInstance();
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, recordFragment).commit();
        }
        // Edit and save hide themselves and show each other, so the visible button always offers
        // the opposite of the fragment's current mode.
        editLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recordFragment.enterEditMode();
                editLayout.setVisibility(View.GONE);
                saveLayout.setVisibility(View.VISIBLE);
            }
        });
        saveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recordFragment.exitEditMode();
                editLayout.setVisibility(View.VISIBLE);
                saveLayout.setVisibility(View.GONE);

            }
        });
        // Plays on every onCreate, which includes recreation after a configuration change.
        SoundPlayer.getInstance().play(R.raw.wodezuoping);
    }
}
