/*
 * Drives the search screen inside MainActivity under Robolectric. Each test builds the activity,
 * reaches the SearchFrg in app_frg_layout through openSearch, then types or taps and waits on
 * LocalServers.settle before it reads the views. submit is the shared path for a typed keyword: it
 * sets the text and fires the search editor action, so the results come from the request the
 * fragment itself sends. The local servers are started once for the class, before any activity is
 * built.
 */
package com.melnodex.child.story.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.games.babysong.ui.main.MainActivity;
import com.melnodex.child.story.LocalServers;
import com.melnodex.child.story.ui.activity.PlayActivity;
import com.melnodex.child.story.ui.adapter.search.ListItemEntity;
import com.melnodex.child.story.ui.adapter.search.SearchResultAdapter;
import com.melnodex.child.story.util.AppConstants;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Search, opened from the main screen's search button. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * Runs once before the class's tests, and no teardown here stops the servers, so every test
     * talks to the same running servers.
     */
    @BeforeClass
    public static void servers() throws Exception {
        LocalServers.start();
    }

    /**
     * Returns the fragment the search button put in app_frg_layout. The assertion message is the
     * fragment's toString, or "null", so a wrong screen names itself in the failure.
     */
    static SearchFrg openSearch(MainActivity activity) throws InterruptedException {
        activity.findViewById(R.id.iv_search).performClick();
        // Waits before reading the container so the search screen and its first data have time to
        // arrive.
        LocalServers.settle(1500);
        Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.app_frg_layout);
        assertTrue(String.valueOf(f), f instanceof SearchFrg);
        return (SearchFrg) f;
    }

    /**
     * Fires IME_ACTION_SEARCH directly on the field, the action the keyboard's search key sends.
     * An empty string goes through this same path, and the empty-keyword test relies on that.
     */
    static void submit(SearchFrg search, String text) throws InterruptedException {
        AutoCompleteTextView input = search.getView().findViewById(R.id.search_input_edit);
        input.setText(text);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        LocalServers.settle(2000);
    }

    @Test
    public void keywordListsTheServersMatchesAndATapOpensOne() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SearchFrg search = openSearch(activity);
        ViewGroup hotWords = search.getView().findViewById(R.id.v_cus_flow_layout);
        // Hot words are checked before searching, so a zero count here points at the screen's
        // first load rather than at the keyword search.
        assertTrue(hotWords.getChildCount() > 0);
        submit(search, "Momo");

        RecyclerView results = search.getView().findViewById(R.id.rv_result);
        SearchResultAdapter adapter = (SearchResultAdapter) results.getAdapter();
        List<String> names = new ArrayList<>();
        // -1 means no row with item type 15 has been seen yet; only the first such row's adapter
        // position is kept.
        int video = -1;
        for (int i = 0; i < adapter.getData().size(); i++) {
            ListItemEntity e = adapter.getData().get(i);
            // Rows without content carry no title and are skipped, but i still counts them because
            // it must be the adapter position used later for scrolling.
            if (e.getContent() != null) {
                names.add(e.getContent().title);
                if (e.getItemType() == 15 && video < 0) {
                    video = i;
                }
            }
        }
        assertTrue(names.toString(), names.contains("Momo Finds a Kite"));
        assertTrue(names.toString(), names.contains("Momo Bakes Buns"));
        assertTrue(video >= 0);

        // Gives the RecyclerView an exact 1080x1920 size and layout so its layout manager creates
        // row views; without a layout, findViewByPosition finds no row.
        results.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        results.layout(0, 0, 1080, 1920);
        // scrollToPosition only requests a new layout. Idling the main looper runs that layout, so
        // the row at the found position is bound before it is looked up.
        results.scrollToPosition(video);
        shadowOf(Looper.getMainLooper()).idle();
        View row = results.getLayoutManager().findViewByPosition(video);
        row.findViewById(R.id.fl_item).performClick();
        // getNextStartedActivity takes the next queued start intent off the shadow, so the row tap
        // must be what started PlayActivity.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(PlayActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void emptyKeywordIsRefused() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SearchFrg search = openSearch(activity);
        // The refusal is seen only through the latest toast, which must equal
        // AppConstants.TIP_SEARCH_TIP.
        submit(search, "");
        assertEquals(AppConstants.TIP_SEARCH_TIP, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tipsFollowWhatIsTyped() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SearchFrg search = openSearch(activity);
        AutoCompleteTextView input = search.getView().findViewById(R.id.search_input_edit);
        // Only setText is called, with no editor action, so the tips panel and the hint must react
        // to the text change alone.
        input.setText("Kip");
        LocalServers.settle(2000);
        RecyclerView tips = search.getView().findViewById(R.id.rv_keytips);
        assertEquals(View.VISIBLE, search.getView().findViewById(R.id.v_tips).getVisibility());
        assertTrue(tips.getAdapter().getItemCount() > 0);
        TextView hint = search.getView().findViewById(R.id.tv_search_hint);
        assertTrue(hint.getText().toString().contains("Kip"));
    }

    @Test
    public void eachHotWordFindsWhatTheResultsList() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SearchFrg search = openSearch(activity);
        ViewGroup hotWords = search.getView().findViewById(R.id.v_cus_flow_layout);
        // More than one word is required so the loop shows that each click starts its own search,
        // not just the first.
        assertTrue(hotWords.getChildCount() > 1);
        // Each pass clicks one word and reads rv_result again. A word whose search lists nothing
        // fails with that word's text as the message.
        for (int i = 0; i < hotWords.getChildCount(); i++) {
            TextView word = hotWords.getChildAt(i).findViewById(R.id.tv);
            word.performClick();
            LocalServers.settle(1500);
            RecyclerView results = search.getView().findViewById(R.id.rv_result);
            assertTrue(word.getText().toString(), results.getAdapter().getItemCount() > 0);
        }
    }
}
