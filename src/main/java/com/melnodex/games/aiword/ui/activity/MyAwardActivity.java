/*
 * Shows the current user's level awards as a 20-page gallery, with a detail panel for the selected
 * page. onCreate binds the views and calls loadLevels, which fetches the level records, sorts them
 * by level, then draws the panel and attaches the gallery adapter. On failure BaseActivity's error
 * state is shown, and onRetry loads again. The shared position index is changed by the previous
 * and next buttons, and updateAwardView redraws the counter, arrows, scroll target and panel from
 * it.
 */
package com.melnodex.games.aiword.ui.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.melnodex.games.aiword.R;
import com.melnodex.games.aiword.http.ApiClient;
import com.melnodex.games.aiword.http.ApiService;
import com.melnodex.games.aiword.ui.base.BaseActivity;
import com.melnodex.games.aiword.ui.model.ApiResult;
import com.melnodex.games.aiword.ui.model.UserLevel;
import com.melnodex.games.aiword.ui.user.BookUserMgr;
import com.melnodex.games.aiword.ui.user.User;
import com.melnodex.games.aiword.ui.view.GalleryLayoutManager;
import com.melnodex.games.aiword.utils.TimeUtils;
import com.melnodex.games.aiword.utils.ShareHelper;
import com.melnodex.games.aiword.utils.JsonUtils2;
import com.melnodex.games.aiword.utils.SoundPlayer;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyAwardActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView awardList;
    private ImageView nextButton;
    private ImageView lastButton;
    private GalleryLayoutManager galleryManager;
    private TextView awardIndexText;
    /**
     * The 0-based selected page, kept within 0 to 19. It is shown to the user as position + 1.
     */
    private int position = 0;

    private ImageView awardBackground;
    private TextView awardText;
    private TextView awardNameText;
    private ConstraintLayout awardInfoLayout;
    private ConstraintLayout moreAwardLayout;
    private TextView awardTimeText;
    /**
     * Null until a load succeeds. After sorting, entry i supplies the date for page i, so dates
     * line up only when the list order matches the pages.
     */
    private List<UserLevel> levels;

    @Override
    public boolean isSwipeBackEnabled() {
        return true;
    }

    private void updateAwardView() {
        // The counter is 1-based; for example, position 4 shows 5/20.
        awardIndexText.setText((position + 1) + "/20");
        lastButton.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.VISIBLE);
        // Both arrows are shown first, then the one at an end is hidden: position 0 hides the
        // previous arrow and position 19 hides the next arrow.
        if (position == 0) {
            lastButton.setVisibility(View.GONE);
        }
        if (position == 19) {
            nextButton.setVisibility(View.GONE);
        }
        awardList.smoothScrollToPosition(position);


        User user = BookUserMgr.getIns().getUser();
        // user.level counts the earned pages. With level 3, positions 0 to 2 show details and
        // positions 3 and above show moreAwardLayout.
        if (position >= user.level) {
            awardInfoLayout.setVisibility(View.INVISIBLE);
            moreAwardLayout.setVisibility(View.VISIBLE);
        } else {
            awardInfoLayout.setVisibility(View.VISIBLE);
            moreAwardLayout.setVisibility(View.INVISIBLE);
            // The background changes every five pages: 0 to 4 use award1, 5 to 9 award2, 10 to 14
            // award3 and 15 to 19 award4. For example, position 12 uses bg_award3_big.
            if (position < 5) {
                awardBackground.setImageResource(R.drawable.bg_award1_big);
            } else if (position >= 5 && position < 10) {
                awardBackground.setImageResource(R.drawable.bg_award2_big);
            } else if (position >= 10 && position < 15) {
                awardBackground.setImageResource(R.drawable.bg_award3_big);
            } else {
                awardBackground.setImageResource(R.drawable.bg_award4_big);
            }

            awardText.setText(buildAwardMessage(position + 1));
            if (levels == null || position >= levels.size()) {
                awardTimeText.setText("");
            } else {
                awardTimeText.setText(levels.get(position).date);
            }
        }

        // level_names is indexed by the 1-based level, and the last entry is used once the level
        // reaches the array length. For example, with 10 names, position 12 asks for index 13 and
        // gets the name at index 9.
        String[] leveNames = getResources().getStringArray(R.array.level_names);
        String levelName = "";
        if (position + 1 < leveNames.length) {
            levelName = leveNames[position + 1];
        } else {
            levelName = leveNames[leveNames.length - 1];
        }

        awardNameText.setText("LV." + (position + 1) + levelName);
    }

    /**
     * Runs only after levels load, so the adapter binds with dates, and the arrows cannot move the
     * page before data arrives.
     */
    private void setupGallery() {
        galleryManager = new GalleryLayoutManager(0);
        galleryManager.attach(awardList);
        galleryManager.setPageTransformer(new ScalePageTransformer());
        AwardAdapter awardAdapter = new AwardAdapter();
        awardList.setAdapter(awardAdapter);
        nextButton.setOnClickListener(this);
        lastButton.setOnClickListener(this);
    }

    private void loadLevels() {
        showLoading();
        // Both callbacks dismiss the loading indicator that was shown just above.
        ApiClient.getRetrofit().create(ApiService.class).getUserLevels(ApiClient.getCommonParams()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                dismissLoading();
                showError();
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                dismissLoading();
                // Returns silently, with no error view, if the screen is closing or the body is
                // null.
                if (isFinishing() || isDestroyed() || response.body() == null) {
                    return;
                }
                try {
                    String text = response.body().string();
                    Log.i("text level", text);
                    ApiResult apiResult = JsonUtils2.fromJson(text, ApiResult.class);

                    // Only status code 0 is treated as success; any other code, and any exception
                    // while reading or parsing, shows the error view.
                    if (apiResult.status.code == 0) {
                        levels = apiResult.levels;
                        Collections.sort(levels, new Comparator<UserLevel>() {
                            @Override
                            public int compare(UserLevel o1, UserLevel o2) {
                                // Sorts ascending by level; for example, levels 3, 1, 2 become 1,
                                // 2, 3.
                                return o1.level - o2.level;
                            }
                        });
                        updateAwardView();
                        setupGallery();
                    } else {
                        showError();
                    }
                } catch (Exception e) {
                    showError();
                }
            }

        });
    }

    @Override
    protected void onRetry() {
        hideError();
        loadLevels();
    }

    /**
     * Scales each page around its center by 1 - |offset| * 0.3. An offset of 0 gives 1.0, ±1 gives
     * 0.7 and ±2 gives 0.4.
     */
    public class ScalePageTransformer implements GalleryLayoutManager.PageTransformer {
        @Override
        public void transformPage(GalleryLayoutManager manager, View view, float offset) {
            view.setPivotX(view.getWidth() / 2.0f);
            view.setPivotY(view.getHeight() / 2.0f);
            float scale = 1 - Math.abs(offset) * 0.3f;
            view.setScaleX(scale);
            view.setScaleY(scale);
        }
    }

    private class AwardViewHolder extends RecyclerView.ViewHolder {
        public ImageView grayAwardImage;
        public ImageView awardImage;
        public TextView awardText;
        public TextView awardTimeText;
        public ConstraintLayout awardInfoLayout;

        public AwardViewHolder(@NonNull View itemView) {
            super(itemView);
            grayAwardImage = itemView.findViewById(R.id.iv_gray_award);
            awardImage = itemView.findViewById(R.id.iv_bg_award);
            awardText = itemView.findViewById(R.id.tv_award);
            awardTimeText = itemView.findViewById(R.id.tv_award_time);
            awardInfoLayout = itemView.findViewById(R.id.cl_award_info);
        }
    }

    /**
     * Takes a 1-based level and builds the user name prefix, then LV.n with its name from
     * TimeUtils.getLevelName in c_ff733b bold, then a fixed suffix. The detail header in
     * updateAwardView reads R.array.level_names instead.
     */
    public SpannableStringBuilder buildAwardMessage(int level) {
        String levelName = "LV." + level + TimeUtils.getLevelName(this, level);
        User user = BookUserMgr.getIns().getUser();
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        String s = String.format("%s恭喜你成功升级!获得 ", user.name);
        ssb.append(s);
        SpannableString levelNameSpan = TimeUtils.highlightSpan(levelName, getResources().getColor(R.color.c_ff733b), levelName, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        levelNameSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, levelName.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ssb.append(levelNameSpan);
        ssb.append(" 称号！继续加油哦。");
        return ssb;
    }

    /**
     * Always reports 20 items, matching the /20 counter and the 0 to 19 bounds in onClick and
     * updateAwardView.
     */
    private class AwardAdapter extends RecyclerView.Adapter<AwardViewHolder> {

        @Override
        public void onBindViewHolder(@NonNull AwardViewHolder awardViewHolder, int i) {
            // Uses the same earned rule as the detail panel: item i counts as earned when i is
            // below user.level; otherwise only the gray image is shown.
            if (i >= BookUserMgr.getIns().getUser().level) {
                awardViewHolder.awardInfoLayout.setVisibility(View.GONE);
                awardViewHolder.grayAwardImage.setVisibility(View.VISIBLE);
            } else {
                awardViewHolder.awardInfoLayout.setVisibility(View.VISIBLE);
                awardViewHolder.grayAwardImage.setVisibility(View.GONE);
                SpannableStringBuilder ssb = buildAwardMessage(i + 1);
                awardViewHolder.awardText.setText(ssb);
                if (levels == null || i >= levels.size()) {
                    awardViewHolder.awardTimeText.setText("");
                } else {
                    awardViewHolder.awardTimeText.setText(levels.get(i).date);
                }
            }
        }

        @NonNull
        @Override
        public AwardViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(MyAwardActivity.this.activity).inflate(R.layout.item_level_award, viewGroup, false);
            return new AwardViewHolder(v);
        }

        @Override
        public int getItemCount() {
            return 20;
        }
    }

    @Override
    public void onClick(View v) {
        // Checks the button by view id and moves only within 0 to 19. These checks repeat the
        // end-of-range limits that updateAwardView enforces by hiding the arrows.
        if (v.getId() == R.id.iv_last) {
            if (position > 0) {
                position--;
                updateAwardView();
            }
        } else if (v.getId() == R.id.iv_next) {
            if (position < 19) {
                position++;
                updateAwardView();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_award);
        awardList = findViewById(R.id.rv_award);
        nextButton = findViewById(R.id.iv_next);
        lastButton = findViewById(R.id.iv_last);
        awardIndexText = findViewById(R.id.tv_award_index);
        awardBackground = findViewById(R.id.iv_bg_award);
        awardText = findViewById(R.id.tv_award);
        awardNameText = findViewById(R.id.tv_award_name);
        moreAwardLayout = findViewById(R.id.cl_more_award);
        awardTimeText = findViewById(R.id.tv_award_time);
        awardInfoLayout = findViewById(R.id.cl_award_info);
        // The sound plays as soon as the screen is created, before the level data has loaded.
        SoundPlayer.getInstance().play(R.raw.wodejiangzhuang);
        findViewById(R.id.bt_back).setOnClickListener(v -> MyAwardActivity.this.finish());
        findViewById(R.id.iv_share_award).setOnClickListener(v -> ShareHelper.share(MyAwardActivity.this));
        loadLevels();
    }
}
