/*
 * Hosts one of several fragments on a single screen, chosen by an int code carried in the
 * launching intent under PARAM_FRG. The static start helpers pack that code with its arguments (a
 * CommonBean turned into a Bundle, a title and url, or ids) into an intent and start this
 * activity. onCreate reads the code back, sets the status-bar look, builds the matching fragment
 * from the same extras, shows the title header for some codes and places the fragment into the
 * container view. The buy-study path sends its intent only after the user answers MathQuizDialog
 * correctly.
 */
package com.melnodex.child.story.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.games.babysong.ui.base.BaseActivity;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.fragment.AlbumAudioFragment;
import com.melnodex.child.story.ui.fragment.AudioDetailFragment;
import com.melnodex.child.story.ui.fragment.DuoWebViewFrg;
import com.melnodex.child.story.ui.frg.buy.BuyStudyFrg;
import com.melnodex.child.story.ui.frg.down.DownMoreFragment;
import com.melnodex.child.story.ui.frg.user.UserAudioListFragment;
import com.melnodex.child.story.ui.util.MathQuizDialog;

public class ContainerActivity extends BaseActivity {
    /**
     * Extra keys shared by the start helpers and onCreate; the writer and reader of each value
     * must use the same key.
     */
    public static final String PARAM_FRG = "PARAM_FRG";
    public static final String PARAM_TITLE = "PARAM_TITLE";
    public static final String PARAM_URL = "PARAM_URL";
    public static final String PARAM_BEAN = "PARAM_BEAN";
    public static final String PARAM_CHILD_ID = "PARAM_CHILD_ID";
    public static final String PARAM_PID = "PARAM_PID";
    public static final String PARAM_BUY_STYDY_FROMTYPE = "PARAM_BUY_STYDY_FROMTYPE";
    /**
     * Fragment codes carried under PARAM_FRG; FRG_AUDIO_BOOK_LIST is also what onCreate falls back
     * to when the extra is absent.
     */
    public static final int FRG_AUDIO_BOOK_LIST = 1;
    public static final int FRG_WEB_VIEW = 2;
    public static final int FRG_AUDIO_STORY = 3;
    public static final int FRG_DOWN_MORE = 4;
    public static final int FRG_AUDIO_2_VIDEO = 5;
    public static final int FRG_BUY_STUDY = 15;

    /**
     * The bean travels as bean.toBundle() and is rebuilt with CommonBean.fromBundle in onCreate,
     * so bean must not be null here.
     */
    public static void startAudio2Video(Activity activity, CommonBean bean) {
        Intent it = new Intent(activity, ContainerActivity.class);
        it.putExtra(PARAM_FRG, FRG_AUDIO_2_VIDEO);
        it.putExtra(PARAM_BEAN, bean.toBundle());
        activity.startActivity(it);
    }

    /**
     * Parameters are final so the anonymous listener can capture them; nothing is started unless
     * onCorrect fires, so a wrong or dismissed answer leaves the user where they were.
     */
    public static void startBuyStudy(final Activity activity, final CommonBean bean, final int buyStudyFromType) {
        MathQuizDialog.show(activity, new MathQuizDialog.OnAnswerListener() {
            @Override
            public void onCorrect() {
                Intent it = new Intent(activity, ContainerActivity.class);
                it.putExtra(PARAM_FRG, FRG_BUY_STUDY);
                it.putExtra(PARAM_BUY_STYDY_FROMTYPE, buyStudyFromType);
                it.putExtra(PARAM_BEAN, bean.toBundle());
                activity.startActivity(it);
            }
        });
    }

    public static void startAudioStory(Activity activity, CommonBean bean) {
        Intent it = new Intent(activity, ContainerActivity.class);
        it.putExtra(PARAM_FRG, FRG_AUDIO_STORY);
        it.putExtra(PARAM_BEAN, bean.toBundle());
        activity.startActivity(it);
    }

    /**
     * onCreate reads this back with a fallback of 27 when the extra is missing.
     */
    public static void startDownMore(Activity activity, int parentId) {
        Intent it = new Intent(activity, ContainerActivity.class);
        it.putExtra(PARAM_FRG, FRG_DOWN_MORE);
        it.putExtra(PARAM_PID, parentId);
        activity.startActivity(it);
    }

    /**
     * childId is read back with a fallback of 0.
     */
    public static void startBookList(Activity activity, CommonBean bean, int childId) {
        Intent it = new Intent(activity, ContainerActivity.class);
        it.putExtra(PARAM_FRG, FRG_AUDIO_BOOK_LIST);
        it.putExtra(PARAM_BEAN, bean.toBundle());
        it.putExtra(PARAM_CHILD_ID, childId);
        activity.startActivity(it);
    }

    public static void startWebView(Activity activity, String title, String url) {
        Intent it = new Intent(activity, ContainerActivity.class);
        it.putExtra(PARAM_FRG, FRG_WEB_VIEW);
        it.putExtra(PARAM_TITLE, title);
        it.putExtra(PARAM_URL, url);
        activity.startActivity(it);
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent it = getIntent();
        // An intent without PARAM_FRG opens the book list; a code that matches no branch below
        // leaves frg null, so nothing is committed and the container stays empty.
        final int sel = it.getIntExtra(PARAM_FRG, FRG_AUDIO_BOOK_LIST);
        // Only the audio-to-video screen on API 23+ gets a layout that extends under a transparent
        // status bar; this runs before setContentView.
        if(sel==FRG_AUDIO_2_VIDEO&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        setContentView(R.layout.activity_container);
        // On API 23+ this runs for every code and asks for dark status-bar icons.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        Fragment frg = null;
        if (sel == FRG_AUDIO_BOOK_LIST) {
            Bundle headerbuddle = it.getBundleExtra(PARAM_BEAN);
            int childId = it.getIntExtra(PARAM_CHILD_ID, 0);
            // The bean bundle is passed to newInstance and also set as the fragment's arguments,
            // so the fragment can read the raw bundle directly.
            frg = AudioDetailFragment.newInstance(true,
                    CommonBean.fromBundle(headerbuddle), childId);
            frg.setArguments(headerbuddle);
        } else if (sel == FRG_WEB_VIEW) {
            String title = it.getStringExtra(PARAM_TITLE);
            String url = it.getStringExtra(PARAM_URL);
            frg = DuoWebViewFrg.newInstance(title, url);
        } else if (sel == FRG_AUDIO_STORY) {
            Bundle headerbuddle = it.getBundleExtra(PARAM_BEAN);
            frg = UserAudioListFragment.newInstance(CommonBean.fromBundle(headerbuddle), true);
            frg.setArguments(headerbuddle);
            // Only the story and download-more screens make the header visible; for the other
            // codes it keeps whatever visibility the layout gives it.
            setupHeader("\u6545\u4e8b\u5c4b");
        } else if (sel == FRG_DOWN_MORE) {
            int parenid = it.getIntExtra(PARAM_PID, 27);
            frg = DownMoreFragment.newInstance(parenid);
            setupHeader("\u4e0b\u8f7d\u66f4\u591a");
        } else if(sel==FRG_AUDIO_2_VIDEO){
            Bundle headerbuddle = it.getBundleExtra(PARAM_BEAN);
            frg = AlbumAudioFragment.newInstance(CommonBean.fromBundle(headerbuddle));
        } else if(sel==FRG_BUY_STUDY){
            Bundle headerBuddle = it.getBundleExtra(PARAM_BEAN);
            // A missing from-type falls back to 3.
            int fromType = it.getIntExtra(PARAM_BUY_STYDY_FROMTYPE,3);
            frg = BuyStudyFrg.newInstance(CommonBean.fromBundle(headerBuddle), fromType);
        }
        if (frg != null) {
            // replace, not add: after a restore it drops the restored fragment (its fields from
            // newInstance are lost), so only the new one shows.
            FragmentTransaction t = getSupportFragmentManager().beginTransaction();
            t.replace(R.id.v_container, frg);
            t.commit();
        }
    }

    /**
     * Shows the header bar, sets its title text and makes the back view finish this activity.
     */
    private void setupHeader(String text) {
        findViewById(R.id.v_header).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.tv_title)).setText(text);
        findViewById(R.id.v_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ContainerActivity.this.finish();
			}
		});
    }
}
