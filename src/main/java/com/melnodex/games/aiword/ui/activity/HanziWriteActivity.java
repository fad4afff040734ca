/*
 * Writing practice built in code: a title line with the character, its pinyin and its stroke
 * count, a StrokeView that fills the remaining height, and a next button. The ids are the
 * signed-in user's known characters, or HanziRepository.getDefaultIds (up to four) when there are
 * none. show(i) picks an id in a cycle, updates the title, clears the old strokes, fetches the
 * stroke JSON on a background thread, hands the parsed strokes to the view on the UI thread and
 * plays the sound. Tapping the title plays the sound again.
 */
package com.melnodex.games.aiword.ui.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.melnodex.games.aiword.HanziRepository;
import com.melnodex.games.aiword.ui.base.BaseActivity;
import com.melnodex.games.aiword.ui.model.Hanzi;
import com.melnodex.games.aiword.ui.user.BookUserMgr;
import com.melnodex.games.aiword.ui.user.User;
import com.melnodex.games.aiword.utils.SoundPlayer;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Writing practice: the known characters (or the first ones when none are known) one at a
 * time; each character's strokes ("character/v1/stroke/ID.json": a list of strokes, each a list of
 * [x, y] points on a 0..1024 square) are drawn in writing order and its sound is played.
 */
public class HanziWriteActivity extends BaseActivity {

    /**
     * Filled once in onCreate; show keeps index within this list.
     */
    protected final List<Integer> ids = new ArrayList<>();
    protected int index;
    protected Hanzi current;
    protected StrokeView strokeView;
    protected TextView titleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        titleText = new TextView(this);
        titleText.setTextSize(24);
        strokeView = new StrokeView(this);
        Button next = new Button(this);
        next.setText("下一个");
        next.setOnClickListener(v -> show(index + 1));
        titleText.setOnClickListener(v -> playSound());
        root.addView(titleText);
        // Height 0 with weight 1 gives the stroke view all the height the title and button leave.
        root.addView(strokeView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(next);
        setContentView(root);
        User u = BookUserMgr.getIns().getUser();
        if (u != null && u.know != null) {
            ids.addAll(u.know);
        }
        // Falls back to the first characters so a user with no known characters still gets
        // something to practise.
        if (ids.isEmpty()) {
            for (int id : HanziRepository.getDefaultIds()) {
                ids.add(id);
            }
        }
        show(0);
    }

    protected String baseUrl() {
        User u = BookUserMgr.getIns().getUser();
        // Without a signed-in user or a baseUrl, uses the default baseUrl of a new User.
        return u != null && u.baseUrl != null ? u.baseUrl : new User().baseUrl;
    }

    protected void show(int i) {
        // Wraps around: with 5 ids, pressing next at index 4 calls show(5), which shows index 0.
        index = i % ids.size();
        current = HanziRepository.getHanzi(ids.get(index));
        // For an id the repository doesn't know, the title stays as it was, no sound plays, and
        // any fetch still running is dropped because current is null.
        if (current == null) {
            return;
        }
        titleText.setText(current.zi + "  " + current.pinyin + "  " + current.strokeCount + "画");
        // Clears the previous character's drawing straight away so it doesn't stay on screen while
        // the request runs.
        strokeView.setStrokes(new ArrayList<>());
        // Captured so the callback can check the result still belongs to the character on screen.
        final int id = current.id;
        final String url = baseUrl() + "character/v1/stroke/" + id + ".json";
        new Thread(() -> {
            List<float[]> strokes = new ArrayList<>();
            // try-with-resources closes the response. Any failure, whether network, a missing
            // "strokes" field or a bad point, is swallowed, and only the strokes parsed before it
            // are drawn.
            try (Response r = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
                JSONArray arr = JSON.parseObject(r.body().string()).getJSONArray("strokes");
                for (int s = 0; s < arr.size(); s++) {
                    JSONArray pts = arr.getJSONArray(s);
                    // Flattens a stroke's points into x,y pairs: [[10,20],[30,40]] becomes
                    // {10,20,30,40}.
                    float[] line = new float[pts.size() * 2];
                    for (int p = 0; p < pts.size(); p++) {
                        line[p * 2] = pts.getJSONArray(p).getFloatValue(0);
                        line[p * 2 + 1] = pts.getJSONArray(p).getFloatValue(1);
                    }
                    strokes.add(line);
                }
            } catch (Exception ignored) {
            }
            runOnUiThread(() -> {
                // Drops the result if the user has moved to another character while the request
                // ran.
                if (current != null && current.id == id) {
                    strokeView.setStrokes(strokes);
                }
            });
        }).start();
        playSound();
    }

    protected void playSound() {
        if (current != null && current.audio != null) {
            SoundPlayer.getInstance().play(baseUrl() + current.audio);
        }
    }

    /** Draws a character's strokes, scaled from the 0..1024 square to the view. */
    public static class StrokeView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private List<float[]> strokes = new ArrayList<>();

        public StrokeView(Context context) {
            super(context);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(12);
        }

        public void setStrokes(List<float[]> strokes) {
            this.strokes = strokes;
            invalidate();
        }

        public int getStrokeCount() {
            return strokes.size();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Uses the shorter side so the 1024 square fits, drawn from the top-left corner: in a
            // 512x800 view the scale is 0.5, and (1024,1024) maps to (512,512).
            float scale = Math.min(getWidth(), getHeight()) / 1024f;
            for (float[] s : strokes) {
                Path path = new Path();
                // p + 1 < length skips a trailing unpaired value; a stroke with a single point
                // only moves the path and draws nothing.
                for (int p = 0; p + 1 < s.length; p += 2) {
                    if (p == 0) {
                        path.moveTo(s[0] * scale, s[1] * scale);
                    } else {
                        path.lineTo(s[p] * scale, s[p + 1] * scale);
                    }
                }
                canvas.drawPath(path, paint);
            }
        }
    }
}
