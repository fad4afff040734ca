/*
 * Shows the signed-in user's profile header and honor level, then fetches level progress and fills
 * a two-task upgrade guide. onCreate binds every view and wires the award, share and back buttons.
 * It fills the header at once from the cached user through loadUserInfo, then starts the network
 * fetch through loadLevel2. The fetch result is kept in honorResult, which refreshLevelViews reads
 * and clamps; at the cap it hands off to showMaxLevel, which hides the guide sections and shows
 * the max-level panel instead. A failed fetch shows the base error view, and onRetry runs the
 * fetch again.
 */
package com.melnodex.games.aiword.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.melnodex.games.aiword.R;
import com.melnodex.games.aiword.ui.base.BaseActivity;
import com.melnodex.games.aiword.ui.model.ApiResult;
import com.melnodex.games.aiword.ui.user.BookUserMgr;
import com.melnodex.games.aiword.ui.user.User;
import com.melnodex.games.aiword.ui.view.LevelView;
import com.melnodex.games.aiword.utils.TimeUtils;
import com.melnodex.games.aiword.utils.ShareHelper;
import com.melnodex.games.aiword.utils.DisplayUtils;
import com.melnodex.games.aiword.utils.SoundPlayer;

public class MyHonorActivity extends BaseActivity {
    private ImageView avatarView;
    private TextView nicknameView;
    private TextView ageView;
    private LevelView levelView;

    private TextView levelValueText;
    private TextView levelNameText;

    private TextView curLevelNameText;
    private TextView curLevelText;

    private TextView nextLevelNameText;
    private TextView nextLevelText;

    private TextView guideTitleText;
    private TextView recordTargetText;
    private TextView recordCountText;
    private TextView recordResultText;
    private ImageView recordFinishedIcon;

    private TextView likeTargetText;
    private TextView likeCountText;
    private TextView likeResultText;
    private ImageView likeFinishedIcon;

    private ImageView vipIcon;

    /**
     * Level payload from the last successful loadLevel2. It is null until then, so
     * refreshLevelViews must only run after it is assigned. Its level field is overwritten in
     * place when clamped.
     */
    private ApiResult honorResult;

    private ConstraintLayout levelInfoLayout;
    /**
     * Sections that showMaxLevel hides once the level reaches the cap of 20.
     */
    private ConstraintLayout levelAndNextLayout;
    private LinearLayout guideTitleLayout;
    private ConstraintLayout recordGuideLayout;
    private ConstraintLayout likeGuideLayout;
    private ConstraintLayout upgradeTipsLayout;

    /**
     * 刷新等级和闯关累计作品数
     */
    private void refreshLevelViews() {
        // 最高显示20级
        if (honorResult.level > 20) {
            // The clamp writes back into honorResult, so later reads of the same result also see
            // 20. For example, a server level of 23 displays as 20 and takes the max-level path.
            honorResult.level = 20;
        }
        levelValueText.setText("" + honorResult.level);
        levelNameText.setText(TimeUtils.getLevelName(this, honorResult.level));
        // At 20 the method returns after setting only the top level value and name, so the
        // next-level card and guide texts are never filled. Below 20, for example at level 7, the
        // card reads LV7 and LV8 and the guide title uses 8.
        if (honorResult.level >= 20) {
            showMaxLevel();
            return;
        }
        curLevelText.setText("LV" + honorResult.level);
        curLevelNameText.setText(TimeUtils.getLevelName(this, honorResult.level));

        nextLevelText.setText("LV" + (honorResult.level + 1));
        nextLevelNameText.setText(TimeUtils.getLevelName(this, honorResult.level + 1));

        guideTitleText.setText(String.format("LV.%d升级攻略", honorResult.level + 1));

        // Record task values come from honorResult.record. For example, cur 3 and total 5 shows
        // 完成3/5 and the unfinished 去录制 button.
        recordTargetText.setText(String.format("录制作品%d篇", honorResult.record.total));
        recordCountText.setText(String.format("完成%d/%d", honorResult.record.cur, honorResult.record.total));
        // A count equal to or above the target counts as finished, so cur 6 of total 5 still shows
        // 已完成 with the finished icon.
        if (honorResult.record.cur >= honorResult.record.total) {
            recordResultText.setText("已完成");
            recordResultText.setTextColor(ContextCompat.getColor(this, R.color.c_777e85));
            recordResultText.setBackgroundResource(R.drawable.bg_level_guide_finished);
            recordFinishedIcon.setVisibility(View.VISIBLE);
        } else {
            recordResultText.setText("去录制");
            recordResultText.setTextColor(ContextCompat.getColor(this, R.color.white));
            recordResultText.setBackgroundResource(R.drawable.bg_level_guide_unfinished);
            recordFinishedIcon.setVisibility(View.GONE);
            // The unfinished record button closes this screen. The finished branch sets no
            // listener here.
            recordResultText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        // The like task mirrors the record task, driven by honorResult.ulike instead of
        // honorResult.record.
        likeTargetText.setText(String.format("作品总点赞数%d个", honorResult.ulike.total));
        likeCountText.setText(String.format("完成%d/%d", honorResult.ulike.cur, honorResult.ulike.total));
        if (honorResult.ulike.cur >= honorResult.ulike.total) {
            likeResultText.setText("已完成");
            likeResultText.setTextColor(ContextCompat.getColor(this, R.color.c_777e85));
            likeResultText.setBackgroundResource(R.drawable.bg_level_guide_finished);
            likeFinishedIcon.setVisibility(View.VISIBLE);

            recordResultText.setTextColor(ContextCompat.getColor(this, R.color.white));
        } else {
            likeResultText.setText("去分享");
            likeResultText.setTextColor(ContextCompat.getColor(this, R.color.white));
            likeResultText.setBackgroundResource(R.drawable.bg_level_guide_unfinished);
            likeFinishedIcon.setVisibility(View.GONE);
            // The unfinished like button opens the same share flow as the share entry wired in
            // onCreate.
            likeResultText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareHelper.share(MyHonorActivity.this);
                }
            });
        }

    }

    /**
     * Reads the cached user from BookUserMgr without a request, so the header is filled before the
     * level fetch returns. Glide shows the default avatar while loading and crops the picture to a
     * circle.
     */
    private void loadUserInfo() {
        User user = BookUserMgr.getIns().getUser();
        Glide.with(this).load(user.headpic).placeholder(R.drawable.default_avatar)
                .transform(new CircleCrop()).into(avatarView);
        nicknameView.setText(user.name);
        // The _years string resource is used as a format pattern, with the user's age as its
        // argument.
        ageView.setText(String.format(getString(R.string._years), user.age));
        levelView.setLevel(user.level);
        if (user.isVip) {
            vipIcon.setVisibility(View.VISIBLE);
        } else {
            vipIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the loading indicator and asks BookUserMgr for level data. On success it stores the
     * result in honorResult and redraws the level views.
     */
    private void loadLevel2() {
        showLoading();
        BookUserMgr.getIns().loadLevel(new BookUserMgr.OnActionListener() {
            @Override
            public void onActionFailed() {
                dismissLoading();
                showErrorView();
            }

            @Override
            public void onActionSuccess(ApiResult apiResult) {
                // Skips all UI work when the result arrives after the activity has started
                // closing. The failure branch has no such check.
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                dismissLoading();
                honorResult = apiResult;
                refreshLevelViews();
            }
        });
    }

    /**
     * 显示20级属性并隐藏部分界面
     */
    private void showMaxLevel() {
        levelAndNextLayout.setVisibility(View.GONE);
        guideTitleLayout.setVisibility(View.GONE);
        recordGuideLayout.setVisibility(View.GONE);
        likeGuideLayout.setVisibility(View.GONE);
        upgradeTipsLayout.setVisibility(View.GONE);
        // The max-level panel is looked up by id here rather than held in a field.
        findViewById(R.id.cl_max_level).setVisibility(View.VISIBLE);
        ImageView blueImage = findViewById(R.id.bg_blue);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) blueImage.getLayoutParams();
        // Fixes the blue background's height at 330dp converted to pixels for the device density,
        // for example 990 px at density 3.
        layoutParams.height = DisplayUtils.dp2px(this, 330);
        blueImage.setLayoutParams(layoutParams);
    }

    @Override
    protected void onRetry() {
        hideErrorView();
        loadLevel2();
    }

    @Override
    public boolean isImmersive() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_honor);

        avatarView = findViewById(R.id.iv_user_avatar);
        nicknameView = findViewById(R.id.tv_nickname);
        ageView = findViewById(R.id.tv_age);
        levelView = findViewById(R.id.level_view);
        levelValueText = findViewById(R.id.tv_level);
        levelNameText = findViewById(R.id.tv_level_name);

        curLevelNameText = findViewById(R.id.tv_cur_level_name);
        curLevelText = findViewById(R.id.tv_cur_level);
        nextLevelNameText = findViewById(R.id.tv_next_level_name);
        nextLevelText = findViewById(R.id.tv_next_level);
        guideTitleText = findViewById(R.id.tv_level_guide_title);

        levelInfoLayout = findViewById(R.id.cl_level_info);

        recordTargetText = findViewById(R.id.tv_level_record_target);
        recordCountText = findViewById(R.id.tv_level_record_count);
        recordResultText = findViewById(R.id.tv_record_result);
        recordFinishedIcon = findViewById(R.id.iv_record_finished);

        likeTargetText = findViewById(R.id.tv_level_like_target);
        likeCountText = findViewById(R.id.tv_level_like_count);
        likeResultText = findViewById(R.id.tv_like_result);
        likeFinishedIcon = findViewById(R.id.iv_level_like_finished);

        vipIcon = findViewById(R.id.iv_bg_vip);
        levelAndNextLayout = findViewById(R.id.cl_level_and_next_level);
        guideTitleLayout = findViewById(R.id.ll_guide_title);
        recordGuideLayout = findViewById(R.id.cl_level_guide_record);
        likeGuideLayout = findViewById(R.id.cl_level_guide_like);
        upgradeTipsLayout = findViewById(R.id.cl_upgrade_tips);

        // Both award entries open the same award screen.
        findViewById(R.id.fl_my_award).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MyAwardActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.fl_my_award2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MyAwardActivity.class);
                startActivity(intent);
            }
        });

        //前往分享
        findViewById(R.id.fl_share_chengjiu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareHelper.share(MyHonorActivity.this);
            }
        });

        findViewById(R.id.bt_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The header comes from the cache first, then the level data loads asynchronously. The
        // voice clip below plays whatever the fetch outcome.
        loadUserInfo();
        loadLevel2();


        // The shared SoundPlayer plays this screen's voice clip every time the activity is
        // created.
        SoundPlayer.getInstance().play(R.raw.woderongyu);
    }
}
