/*
 * Shows a SexGradeView in a popup and preloads it with ChildManager's stored age group and sex
 * whenever it is shown. On each dismissal it writes the selection back to ChildManager and stores
 * the current child through the user database helper.
 */
package com.melnodex.child.games.babysong.ui.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import com.melnodex.child.story.App;
import com.melnodex.child.story.base.db.DatabaseManager;
import com.melnodex.child.story.ui.util.BasePopup;
import com.melnodex.child.story.ui.util.child.ChildManager;

import history.PlayHistory;

public class AgeSexPopup extends BasePopup {

    /**
     * A single shared instance holds the activity it was created for; getInstance reuses it only
     * when called with that same activity and otherwise replaces it.
     */
    private static AgeSexPopup instance;
    private Activity activity;

    public AgeSexPopup(Context context, Activity activity) {
        // The content view is built here, and initViews, called from the base popup, is where
        // sexGradeView is assigned.
        super(context, new SexGradeView(activity), WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        super.setupWindow();
        this.activity = activity;
    }

    /**
     * Activities are compared by reference, and the popup itself is built on the application
     * context rather than on the activity.
     */
    public static AgeSexPopup getInstance(FragmentActivity activity) {
        if (instance == null || instance.activity != activity) {
            instance = new AgeSexPopup(App.getInstance(), activity);
        }
        return instance;
    }

    /**
     * This field has no initializer, since one would clear the value initViews assigns during
     * construction.
     */
    private SexGradeView sexGradeView;

    private void saveSelection() {
        int ageId = sexGradeView.getSelectedAgeId();
        int sexId = sexGradeView.getSelectedSexId();

        // ChildManager is updated even when no current child exists to store.
        ChildManager.setAgeGroup(ageId);
        ChildManager.setSex(sexId);

        PlayHistory child = ChildManager.getCurrent();
        if (child == null) {
            return;
        }
        DatabaseManager.getInstance().getUserHelper().insertChild(child);
    }

    @Override
    protected void onDismissed() {
        // The close button only dismisses the popup, so the save happens here.
        saveSelection();
        super.onDismissed();
    }

    @Override
    protected void initViews(View contentView) {
        // The cast holds because the constructor always passes a SexGradeView as the content view.
        sexGradeView = (SexGradeView) contentView;
        sexGradeView.setOnCloseClickListener(new SexGradeView.OnCloseClickListener() {
            @Override
            public void onClose() {
                dismiss();
            }
        });
    }

    @Override
    protected void onShown() {
        super.onShown();
        if (sexGradeView != null) {
            // Preloading means a dismissal without any tap writes back the stored values, not the
            // view's unset defaults.
            sexGradeView.setSelectedAgeId(ChildManager.getAgeGroup());
            sexGradeView.setSelectedSexId(ChildManager.getSex());
        }
    }
}
