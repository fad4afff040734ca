/*
 * A scratch screen that plays an asset audio file through a single MediaPlayer and starts the
 * GridHanziView timer when playback begins. onCreate reads the audio.json asset, binds the grid
 * view, creates the player and starts asynchronous playback. It then posts a task that logs the
 * ImageView's size and position once layout has run. completionCount goes up on each playback
 * completion.
 */
package com.melnodex.games.aiword.ui.activity;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import com.melnodex.games.aiword.R;
import com.melnodex.games.aiword.ui.base.ToolbarActivity;
import com.melnodex.games.aiword.ui.view.GridHanziView;
import com.melnodex.games.aiword.utils.DisplayUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Test2Activity extends ToolbarActivity {

    private boolean playing = false;

    private MediaPlayer player;

    private GridHanziView hanziView;

    private int completionCount = 0;

    /**
     * reset puts the player back in its idle state, where setDataSource is allowed. Any exception
     * from opening the asset or setting the source is caught and printed, and the player is left
     * unstarted.
     */
    private void playWavAudio() {
        try {
            AssetFileDescriptor afd = getAssets().openFd("wav/");
            player.reset();
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            // Audio and the hanzi timer start together in onPrepared, so the timer only begins
            // once the audio is ready to play.
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    mediaPlayer.start();
                    hanziView.startTimer();
                }
            });
            player.prepareAsync();

            // Setting the completion listener after prepareAsync still works, because completion
            // can only follow the start made in onPrepared.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    Log.i("onCompletion", "onCompletion");
                    completionCount++;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads audio.json line by line to the end and closes the stream. An IOException ends the read
     * without any report.
     */
    private void readAudioJson() {
        try {
            InputStream input = getAssets().open("audio.json");
            BufferedReader reader = new BufferedReader(new InputStreamReader(input));
            String line = null;
            while ((line = reader.readLine()) != null) {
            }

            input.close();
        } catch (IOException e) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test2);

        readAudioJson();

        hanziView = findViewById(R.id.grid_hanzi_view);

        player = new MediaPlayer();

        playWavAudio();

        // A Runnable posted to the decor view runs after the first layout pass, when getWidth and
        // getHeight return measured sizes instead of 0.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                ImageView imageView = findViewById(R.id.iv);
                Log.i("imageivew", "" + imageView.getWidth() + "  " + imageView.getHeight() + "  " + imageView.getX() + "  " + imageView.getY() + "  " + DisplayUtils.getDisplayMetrics(Test2Activity.this).widthPixels);
            }
        });
    }
}
