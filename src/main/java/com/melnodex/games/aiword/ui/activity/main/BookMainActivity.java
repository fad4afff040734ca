/*
 * Runs the app's main screen, a tabbed ViewPager whose tabs are switched through selectTab.
 * onCreate chooses a route from the login state: a cached user goes through routeByUserState, a
 * pending login shows the loading view until loginThenLoad reports back, and otherwise the pager
 * is shown at once. With a user present it then queues either the once-a-day review dialog or the
 * membership-expired dialog. The dialogShowing flag blocks the level popup while either dialog is
 * up. EventBus is registered in onStart and unregistered in onDestroy, and its events drive level
 * popups, level refreshes, late pager setup and jumps to the library tab.
 */
package com.melnodex.games.aiword.ui.activity.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.melnodex.games.aiword.R;
import com.melnodex.games.aiword.ui.activity.FindZiActivity;
import com.melnodex.games.aiword.ui.activity.SettingUserinfoActivity;
import com.melnodex.games.aiword.ui.activity.TestThousandActivity;
import com.melnodex.games.aiword.ui.base.ToolbarActivity;
import com.melnodex.games.aiword.ui.user.BookUserMgr;
import com.melnodex.games.aiword.ui.user.User;
import com.melnodex.games.aiword.ui.view.AlertDialogs;
import com.melnodex.games.aiword.ui.view.TabController;
import com.melnodex.games.aiword.utils.TimeUtils;
import com.melnodex.games.aiword.utils.DateUtils;
import com.melnodex.games.aiword.utils.DisplayUtils;
import com.melnodex.games.aiword.utils.SoundPlayer;
import com.melnodex.games.aiword.utils.AppPrefs;
import events.BookTypeEvent;
import events.UserEvents;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BookMainActivity extends ToolbarActivity implements TabController.TabListener {
  private TabController tabController;
  private ViewPager mainPager;
  private LibraryFragment libraryFragment;
  private LevelPopup levelPopup;
  private View loadingView;
  private View errorView;

  /**
   * Set by onLevelScoreChanged and cleared in onResume, forcing one level reload on the next
   * resume.
   */
  private boolean needsRefresh = false;
  /**
   * Starts at 0, so the first onResume with a user always reloads, because the current time minus
   * 0 exceeds 300000. It only advances when a reload happens.
   */
  private long lastResumeTime = 0L;
  /**
   * Set in onCreate before onStart registers with EventBus, so a sticky LevelChangeEvent delivered
   * on registration is dropped while a dialog is pending. Only the dialog buttons clear it.
   */
  private boolean dialogShowing = false;

  /**
   * Keeps onUserInitEvent from installing a second adapter once showMainPager has run.
   */
  private boolean pagerShown = false;

  @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
  public void onUserBan(UserEvents.UserBanEvent event) {
    // Removing the sticky event keeps it from being delivered again on a later registration.
    EventBus.getDefault().removeStickyEvent(event);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onUserLogout(UserEvents.UserLogoutEvent userLogoutEvent) {
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onUserUnreg(UserEvents.UserUnregEvent userUnregEvent) {
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_book_main);
    tabController = new TabController();
    tabController.attach(this);
    tabController.setTabListener(this);

    mainPager = findViewById(R.id.main_pager);
    loadingView = findViewById(R.id.view_loading);
    errorView = findViewById(R.id.view_error);
    loadingView.setVisibility(View.GONE);
    errorView.setVisibility(View.GONE);
    // A cached user skips the login flow. routeByUserState needs a non-null user.
    if (BookUserMgr.getIns().getUser() != null) {
      routeByUserState();
    } else if (BookUserMgr.isDuoUserLogin()) {
      loadingView.setVisibility(View.VISIBLE);
      errorView.setVisibility(View.GONE);
      // The error view doubles as a retry button that starts the login again.
      errorView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          loginThenLoad();
        }
      });
      loginThenLoad();
    } else {
      // With no login available, the tabs are shown without a user.
      showMainPager();
    }

    setTitle(R.string.book_app_name2);
    setTopPadding(getResources().getDimensionPixelSize(R.dimen.frg_margin_top));
    // On the login path the user may still be null here, so neither dialog is queued.
    if (BookUserMgr.getIns().getUser() != null) {
      long lastReviewTime = AppPrefs.getLastReviewTime();
      // 复习弹窗每天只显示一次
      if (!DateUtils.isSameDay(new Date(lastReviewTime), new Date())
          && BookUserMgr.getIns().getUser().know.size() > 0) {
        dialogShowing = true;
        // Posting defers the dialog until the pager's view is processed. The review time is stored
        // only when the dialog is actually about to show.
        mainPager.post(new Runnable() {
          @Override
          public void run() {
            AppPrefs.setLastReviewTime(new Date().getTime());
            showReviewDialog();
          }
        });
      } else if (!BookUserMgr.getIns().getUser().isVip
          && !TextUtils.isEmpty(BookUserMgr.getIns().getUser().viptime)) {
        dialogShowing = true;
        mainPager.post(new Runnable() {
          @Override
          public void run() {
            showVipExpiredDialog();
          }
        });
      }
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
  }

  /**
   * Both callbacks hide the loading view. Failure leaves the error view visible, and tapping it
   * calls this method again.
   */
  private void loginThenLoad() {
    BookUserMgr.getIns().doAfterLogin(BookMainActivity.this, new BookUserMgr.LoginListener() {
      @Override
      public void onStartLogin() {
      }

      @Override
      public void onLoginSuccess(User user) {
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        routeByUserState();
      }

      @Override
      public void onLoginFailed(int code) {
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
      }
    });
  }

  /**
   * An empty name opens profile setup, and istest == 0 opens the first test. In those two cases
   * the pager is not shown here, and onUserInitEvent installs it later.
   */
  private void routeByUserState() {
    if (TextUtils.isEmpty(BookUserMgr.getIns().getUser().name)) {
      startActivity(new Intent(context, SettingUserinfoActivity.class));
    } else if (BookUserMgr.getIns().getUser().istest == 0) {
      Intent intent = new Intent(context, TestThousandActivity.class);
      intent.putExtra("first_test", true);
      startActivity(intent);
    } else {
      showMainPager();
    }
  }

  private void showMainPager() {
    // Keeps up to four pages on each side of the current page in memory.
    mainPager.setOffscreenPageLimit(4);
    mainPager.setAdapter(new MainAdapter(getSupportFragmentManager()));
    tabController.setCurrentTab(0);
    pagerShown = true;
  }

  private void showLevelPopup() {
    // 等级超过 20 不再弹出
    if (BookUserMgr.getIns().getUser().level > 20) {
      return;
    }
    // The popup is created once and then reused with fresh data.
    if (levelPopup == null) {
      levelPopup = new LevelPopup(BookMainActivity.this);
    }
    levelPopup.setData(BookUserMgr.getIns().getUser().level, BookUserMgr.getIns().getUser().date);
    levelPopup.showAt(getWindow().getDecorView());
  }

  @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
  public void onLevelChange(final UserEvents.LevelChangeEvent changeEvent) {

    Log.i("login onLevelChange ","1111111111111");
    // While a dialog is pending the event is ignored. Because the event is sticky and not removed
    // here, it can still be delivered on a later registration.
    if (dialogShowing) {
      return;
    } else if (levelPopup != null) {
      showLevelPopup();
    } else {
      // The first popup is posted rather than shown directly, so it is created after the current
      // main-thread work.
      mainPager.post(new Runnable() {
        @Override
        public void run() {
          showLevelPopup();
        }
      });
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onLevelScoreChanged(UserEvents.LevelScoreEvent changeEvent) {
    needsRefresh = true;
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onUserInitEvent(UserEvents.UserInitEvent event) {
    if (pagerShown == false) {
      showMainPager();
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onJumpLibrary(BookTypeEvent bookTypeEvent) {
    // The library fragment is captured in onAttachFragment. If it is not attached yet, only the
    // tab changes.
    tabController.setCurrentTab(2);
    if (libraryFragment != null) {
      libraryFragment.selectTab(bookTypeEvent.typeId);
    }
  }

  private void showReviewDialog() {
    new AlertDialogs.Builder(BookMainActivity.this)
        .setTitle("复习时间到！")
        .setShowHeader(true)
        .setRawRes(R.raw.review_prompt)
        .setMessage("温故而知新，你之前学到过的字，快来看看还记得几个吧！")
        .setCancelable(false)
        .setPositiveButton("去复习", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialogShowing = false;
            dialog.dismiss();
            Intent intent = new Intent(context, FindZiActivity.class);
            intent.putExtra("for_review", true);
            startActivity(intent);
          }
        })
        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            dialogShowing = false;
          }
        })
        .create()
        .show();
  }

  private void showVipExpiredDialog() {
    String title = "亲爱的" + BookUserMgr.getIns().getUser().name;
    SpannableStringBuilder content = new SpannableStringBuilder();
    SpannableString expired = TimeUtils.createColoredText("您的会员已过期\n", ContextCompat.getColor(this, R.color.c_ff733b), "您的会员已过期\n", Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    // End index 8 is the full length of the text, including its newline. Changing the text means
    // updating the index, and an end past the length makes setSpan throw.
    expired.setSpan(new StyleSpan(Typeface.BOLD), 0, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    content.append(expired);

    SpannableString custom = new SpannableString("AI定制内容150小时轻松认识3000字!\n");
    // The span size is absolute pixels because dip is false, so 15 is converted first. End index
    // 22 covers the whole string.
    custom.setSpan(new AbsoluteSizeSpan(DisplayUtils.toPixels(this, 15.0F), false), 0, 22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    content.append(custom);

    SpannableString quit = TimeUtils.createColoredText("开通会员，继续阅读吧！", ContextCompat.getColor(this, R.color.c_ff733b), "开通会员，继续阅读吧！", Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    // End index 11 covers the whole string.
    quit.setSpan(new StyleSpan(Typeface.BOLD), 0, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    content.append(quit);

    new AlertDialogs.Builder(BookMainActivity.this)
        .setRawRes(R.raw.vip_timeout)
        .setTitle(title)
        .setRichMessage(content)
        .setCancelable(false)
        .setRawRes(R.raw.vip_timeout)
        .setShowHeader(true)
        .setPositiveButton("前往", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            BookUserMgr.getIns().openVip(activity);
            dialogShowing = false;
          }
        })
        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            dialogShowing = false;
          }
        })
        .create()
        .show();
  }

  @Override
  public void onAttachFragment(@NonNull Fragment fragment) {
    super.onAttachFragment(fragment);
    if (fragment instanceof LibraryFragment) {
      libraryFragment = (LibraryFragment) fragment;
    }
  }

  @Override
  public boolean isToolbarHidden() {
    return true;
  }

  @Override
  public void onStart() {
    super.onStart();
    // The check prevents a second register on a restart, which EventBus rejects. Events keep
    // arriving while the activity is stopped, up until onDestroy.
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }
  }

  @Override
  public void onResume() {
    super.onResume();

    // 当离开的时间大于5分钟，重新刷新等级
    if (BookUserMgr.getIns().getUser() != null && (needsRefresh || System.currentTimeMillis() - lastResumeTime > 300000L)) {
      BookUserMgr.getIns().loadLevel(null);
      needsRefresh = false;
      lastResumeTime = System.currentTimeMillis();
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().unregister(this);
    }
  }

  @Override
  public void selectTab(String tabId, boolean playSound) {
    // Tab ids "0" to "3" map to the same page indexes, and each plays its own sound only when
    // playSound is set. Any other id is ignored.
    switch (tabId) {
      case "0":
        mainPager.setCurrentItem(0);
        if (playSound) {
          SoundPlayer.getInstance().play(R.raw.yuedu);
        }
        break;
      case "1":
        mainPager.setCurrentItem(1);
        if (playSound) {
          SoundPlayer.getInstance().play(R.raw.zuopinqiang);
        }
        break;
      case "2":
        mainPager.setCurrentItem(2);
        if (playSound) {
          SoundPlayer.getInstance().play(R.raw.tushuguan);
        }
        break;
      case "3":
        mainPager.setCurrentItem(3);
        if (playSound) {
          SoundPlayer.getInstance().play(R.raw.wode);
        }
        break;
    }
  }
}
