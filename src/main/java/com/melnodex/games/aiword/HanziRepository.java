package com.melnodex.games.aiword;

import android.graphics.Typeface;

import com.alibaba.fastjson.JSON;
import com.melnodex.child.story.App;
import com.melnodex.games.aiword.ui.model.Hanzi;
import com.melnodex.games.aiword.ui.model.ReviewIndex;
import com.melnodex.games.aiword.ui.user.BookUserMgr;
import com.melnodex.games.aiword.ui.user.User;
import com.melnodex.games.aiword.utils.AppPrefs;
import com.melnodex.games.aiword.utils.AssetUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The characters A teaches (asset hanzi.json: id, zi, pinyin, strokes, audio), the user's known
 * ones, and where each review round stands (saved in AppPrefs).
 */
public class HanziRepository {

    private static final String REVIEW_KEY = "aiword_review_index";
    private static final int REVIEW_COUNT = 10;

    private static Map<Integer, Hanzi> hanzis;
    private static final List<Integer> known = new ArrayList<>();
    private static Typeface typeface;

    /**
     * Read from AppPrefs when the class is first loaded; a missing or empty saved value gives a
     * fresh ReviewIndex.
     */
    public static ReviewIndex reviewIndex = loadReviewIndex();

    /**
     * hanzi.json is parsed once, on first use. LinkedHashMap keeps the asset's order, which
     * getDefaultIds relies on. A repeated id replaces the earlier entry but keeps its position.
     */
    private static synchronized Map<Integer, Hanzi> all() {
        if (hanzis == null) {
            hanzis = new LinkedHashMap<>();
            for (Hanzi h : JSON.parseArray(AssetUtils.readAsset(App.getInstance(), "hanzi.json"), Hanzi.class)) {
                hanzis.put(h.id, h);
            }
        }
        return hanzis;
    }

    public static Hanzi getHanzi(int id) {
        return all().get(id);
    }

    public static Hanzi getHanziById(int id) {
        return all().get(id);
    }

    /** The first characters of the list: the choices every question can draw from. */
    public static int[] getDefaultIds() {
        // At most 4 ids, fewer when the asset holds fewer characters, and none for an empty asset.
        int[] ids = new int[Math.min(4, all().size())];
        int i = 0;
        for (Integer id : all().keySet()) {
            if (i == ids.length) {
                break;
            }
            ids[i++] = id;
        }
        return ids;
    }

    /**
     * The next review round: up to REVIEW_COUNT known characters from position index on, wrapping
     * round; shuffled when random.
     */
    public static List<Integer> pickReviewIds(List<Integer> knownIds, int index, boolean random) {
        List<Integer> ids = new ArrayList<>();
        int n = knownIds.size();
        for (int i = 0; i < Math.min(REVIEW_COUNT, n); i++) {
            // index picks a block of REVIEW_COUNT. For example, with n = 25 and index = 2, this
            // takes positions 20..24, then wraps to 0..4. With n < 10 each id comes once, and an
            // empty list adds nothing without dividing by zero.
            ids.add(knownIds.get((index * REVIEW_COUNT + i) % n));
        }
        if (random) {
            java.util.Collections.shuffle(ids);
        }
        return ids;
    }

    public static void setFindIndex(int index) {
        reviewIndex.findIndex = index;
        // The whole index is saved as JSON on every change, stamped with the time of the save.
        reviewIndex.saveTime = System.currentTimeMillis();
        AppPrefs.putString(REVIEW_KEY, JSON.toJSONString(reviewIndex));
    }

    private static ReviewIndex loadReviewIndex() {
        String s = AppPrefs.getString(REVIEW_KEY);
        return s == null || s.isEmpty() ? new ReviewIndex() : JSON.parseObject(s, ReviewIndex.class);
    }

    /** Takes the signed-in user's known characters again. */
    public static synchronized void refreshKnown() {
        // Cleared first, so without a signed-in user no characters of a previous user remain.
        known.clear();
        User u = BookUserMgr.getIns().getUser();
        if (u != null && u.know != null) {
            known.addAll(u.know);
        }
    }

    /** The font the characters are drawn in (asset fonts/hanzi.otf). */
    public static synchronized Typeface getTypeface() {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(App.getInstance().getAssets(), "fonts/hanzi.otf");
        }
        return typeface;
    }
}
