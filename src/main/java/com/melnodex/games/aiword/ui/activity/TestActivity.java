/*
 * Plays an asset audio clip in step with a ReadTextView, controlled by a single play/pause button.
 * onCreate loads the sentence list from audio.json with fastjson. The first tap creates the
 * MediaPlayer and prepares it asynchronously, and onPrepared starts the audio and the text
 * together. Later taps switch between pausePlayback and resumePlayback, and the playing flag and
 * the button icon follow the state. onDestroy releases the player.
 */
package com.melnodex.games.aiword.ui.activity;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.melnodex.games.aiword.R;
import com.melnodex.games.aiword.ui.base.BaseActivity;
import com.melnodex.games.aiword.ui.model.Sentence;
import com.melnodex.games.aiword.ui.view.ReadTextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

public class TestActivity extends BaseActivity {

    private boolean playing = false;

    private ReadTextView textView;

    private List<Sentence> sentences;

    private int sentenceIndex = 0;

    private MediaPlayer mediaPlayer;

    private ImageView playButton;

    /**
     * mediaPlayer stays null until the first start, so the check lets a pause run before any
     * player exists. The text view, flag and icon are updated either way.
     */
    private void pausePlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
        textView.pause();
        playing = false;
        playButton.setImageResource(R.drawable.ic_audio_play);
    }

    /**
     * A null player means this is the first start: the player is built and prepared, and audio
     * begins later in onPrepared. Otherwise the existing, already prepared player is resumed.
     * playing is set to true at once, before the audio actually starts.
     */
    private void startPlayback() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            prepareAudio();
        }else {
            resumePlayback();
        }
        playing = true;
        playButton.setImageResource(R.drawable.ic_audio_pause);
    }

    private void prepareAudio() {
        try {
            // If loadSentences left sentences null or empty, this get throws. The catch below
            // handles that together with the asset and data-source errors.
            Sentence sentence = sentences.get(sentenceIndex);
            AssetFileDescriptor afd = getAssets().openFd("wav/put_stretcher.wav");
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    mediaPlayer.start();
                    textView.start();
                }
            });
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins every line of audio.json into one string and parses it as a JSON array of Sentence. On
     * an IOException, sentences stays null.
     */
    private void loadSentences(){
        try {
            InputStream input = getAssets().open("audio.json");
            BufferedReader reader = new BufferedReader(new InputStreamReader(input));
            String line = null;
            StringBuilder content = new StringBuilder();
            while ((line = reader.readLine()) != null){
                content.append(line);
            }
            input.close();

            sentences = JSON.parseArray(content.toString(), Sentence.class);
        } catch (IOException e) {

        }
    }

    /**
     * The text starts before the audio here, which is the reverse of the order used in onPrepared.
     */
    private void resumePlayback() {
        textView.start();
        mediaPlayer.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_test);

        playButton = findViewById(R.id.iv_play);
        textView = findViewById(R.id.tv_test);

        loadSentences();

        findViewById(R.id.iv_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (playing){
                    pausePlayback();
                }else {
                    startPlayback();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // release frees the native player. Nulling the field means a later startPlayback would
        // build a new player instead of using the released one.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }
}
