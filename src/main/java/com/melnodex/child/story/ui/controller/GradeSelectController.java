/*
 * Keeps one shared controller for the header's age/sex label, sex icon and search button, bound to
 * whichever FragmentActivity was last passed to getInstance and held in static state. Tapping the
 * label or icon records the current sex and age group, opens AgeSexPopup and dims the window.
 * Dismissing the popup refreshes the views, restores full opacity and posts an ErrorAck event when
 * a complete new choice differs from the recorded one. Each attach also schedules a one-time
 * automatic popup check. reset tears down the popup and several shared managers through the
 * current activity.
 */
package com.melnodex.child.story.ui.controller;

import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import cache.CacheStore;

import com.melnodex.base.utils.PrefUtils;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.games.babysong.ui.view.AgeSexPopup;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.messagemgr.events.AckEvents;
import com.melnodex.child.story.ui.fragment.SearchFrg;
import com.melnodex.child.story.ui.util.ActionThrottle;
import com.melnodex.child.story.ui.util.BasePopup;
import com.melnodex.child.story.ui.util.FragmentNavigator;
import com.melnodex.child.story.ui.util.child.ChildManager;
import com.melnodex.child.story.util.AppConstants;
import com.melnodex.child.story.util.NetworkStateUtil;
import com.melnodex.ui.widget.duodialog.DuoDialog;

import org.greenrobot.eventbus.EventBus;

public class GradeSelectController implements View.OnClickListener {

	private static FragmentActivity currentActivity;
	private static GradeSelectController instance;

	private ImageView searchIcon;
	private TextView gradeAgeText;
	private ImageView gradeSexIcon;
	private int lastSex = AppConstants.global_sex;
	private int lastGrade = AppConstants.global_grade;

	/**
	 * Uses the static currentActivity, so it acts on the last attached activity.
	 */
	public static void reset() {
		AgeSexPopup.getInstance(currentActivity).dismiss();
		NetworkStateUtil.unregisterReceiver2();
		CacheStore.getInstance().clear();
		MainPlayController.getInstanceForContext(currentActivity).disconnect2(true);
		UserManager.getInstance().unregister();
	}



	/**
	 * Re-attaching happens only when the activity changes, which looks up the views again and
	 * replaces the popup's dismiss callback. Passing the same activity again returns the instance
	 * without touching the views.
	 */
	public static GradeSelectController getInstance(FragmentActivity activity) {
		if (instance == null) {
			instance = new GradeSelectController();
		}
		if (currentActivity != activity) {
			instance.attach(activity);
		}
		return instance;
	}

	private void attach(FragmentActivity activity) {
		currentActivity = activity;
		initViews();
	}

	private void initGradeViews() {
		gradeSexIcon = currentActivity.findViewById(R.id.iv_grade_sex);
		gradeSexIcon.setOnClickListener(this);
		gradeAgeText = currentActivity.findViewById(R.id.tv_grade_age);
		gradeAgeText.setOnClickListener(this);

		refreshGradeView();
		AgeSexPopup.getInstance(currentActivity).setDismissCallback(new BasePopup.OnPopupDismissListener() {
			@Override
			public void onDismiss2() {
				checkGradeChanged();
				setWindowAlpha(1f);
			}
		});

		// Waits 2000 ms after attach before checking whether to show the first-run popup. An
		// activity finishing, destroyed or replaced by then is skipped; the next attach checks again.
		final FragmentActivity scheduledActivity = currentActivity;
		currentActivity.getWindow().getDecorView().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (scheduledActivity != currentActivity || scheduledActivity.isFinishing()
						|| scheduledActivity.isDestroyed()) {
					return;
				}
				// Show the popup once if neither grade nor sex has been chosen yet
				if (!PrefUtils.getBoolean("is_show_grade_window", false)
						&& (ChildManager.getAgeGroup() == -1
						|| ChildManager.getAgeGroup() == -2)
						&& ChildManager.getSex() == -1) {
					AgeSexPopup.getInstance(currentActivity).show(currentActivity.getWindow().getDecorView());
					setWindowAlpha(0.5f);
				}
				// The flag is set even when the popup was not shown, so the automatic popup gets
				// at most one chance across launches that reach this check.
				PrefUtils.putBoolean("is_show_grade_window", true);
			}
		}, 2 * 1000);
	}
	
	
	private void initViews() {
		initGradeViews();

		currentActivity.findViewById(R.id.iv_search).setOnClickListener(this);

	}

	/**
	 * Shows the all-ages label only when both sex and age group are -1. Sex -1 with age group -2
	 * still goes to getAgeText. Any sex other than 0, including -1, gets the boy icon.
	 */
	private void refreshGradeView() {
		if(ChildManager.getSex() == -1 && ChildManager.getAgeGroup() == -1){
			gradeAgeText.setText("全年龄");
		}else {
			gradeAgeText.setText(ChildManager.getAgeText());
		}
		gradeSexIcon.setImageResource(ChildManager.getSex() == 0 ? R.drawable.icon_grade_girl : R.drawable.icon_grade_boy);
	}

	// 修改界面透明度
	protected void setWindowAlpha(float alpha) {
		if (currentActivity != null) {
			WindowManager.LayoutParams lp = currentActivity.getWindow().getAttributes();
			lp.alpha = alpha;
			currentActivity.getWindow().setAttributes(lp);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.iv_grade_sex || id == R.id.tv_grade_age) {
			// This snapshot is what checkGradeChanged compares against after the popup closes. For
			// the automatic first-run popup no snapshot is taken, so the comparison uses the
			// previous values, which start from AppConstants' globals.
			lastSex = ChildManager.getSex();
			lastGrade = ChildManager.getAgeGroup();
			AgeSexPopup.getInstance(currentActivity).show(v);
			setWindowAlpha(0.5f);
		} else if (id == R.id.iv_search) {
			// Throttled under the key "Search", so repeated taps do not stack search fragments.
			if(ActionThrottle.isAllowed("Search")){
				FragmentNavigator.replaceMainContent(R.id.app_frg_layout, SearchFrg.newInstance());
			}
		}
	}

	public void checkGradeChanged() {
		refreshGradeView();
		// Example: recorded sex -1 and grade -1, and the user picks sex 1 and grade 3, so the
		// event posts. Picking nothing (sex -1) or ending with age group -2 posts nothing.
		if (ChildManager.getAgeGroup() != -2 && ChildManager.getSex() != -1
				&& (lastSex != ChildManager.getSex() || lastGrade != ChildManager.getAgeGroup())) {
			EventBus.getDefault().post(new AckEvents.ErrorAck());
		}
	}

	public final boolean isDialogShowing() {
		// Reports whether the DuoDialog obtained for the current activity with the common_dialog
		// id is showing.
		return DuoDialog.create(currentActivity, R.id.common_dialog).isShowing();
	}

	/**
	 * Set and cleared by callers; clearCallback drops the reference.
	 */
	private BackInterceptor callback;

	public void clearCallback() {
		this.callback = null;
	}

	public void setCallback(BackInterceptor callback) {
		this.callback = callback;
	}

	/**
	 * The boolean returned from interceptBack is for whoever reads the stored callback.
	 */
	public interface BackInterceptor {
		boolean interceptBack();
	}

}
