package com.melnodex.child.story.ui.widgets;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

import com.melnodex.child.games.babysong.R;
import com.melnodex.core.utils.StringUtils;

/**
 * 加载的dialog
 */
public class LoadingDialog extends ProgressDialog {
    /**
     * The flags and text are only read in onCreate, so they must be set before the dialog is first
     * shown.
     */
    private boolean cancelableFlag;
    private boolean canceledOnTouchOutsideFlag;
    private String loadingText;

    public LoadingDialog(Context context) {
        super(context, R.style.CustomProgressDialog);
    }

    public void setCancelableFlag(boolean cancelableFlag) {
        this.cancelableFlag = cancelableFlag;
    }

    public void setCanceledOnTouchOutsideFlag(boolean canceledOnTouchOutsideFlag) {
        this.canceledOnTouchOutsideFlag = canceledOnTouchOutsideFlag;
    }

    public void setLoadingText(String loadingText) {
        this.loadingText = loadingText;
    }

    private void initContent(Context context) {
        setCancelable(this.cancelableFlag);
        setCanceledOnTouchOutside(this.canceledOnTouchOutsideFlag);
        setContentView(R.layout.load_dialog);
        // An empty or null text keeps the layout's default label.
        if (!StringUtils.isEmpty(this.loadingText)) {
            TextView localTextView = findViewById(R.id.tv_load_dialog);
            localTextView.setText(this.loadingText);
        }

        WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();
        // -2 is WRAP_CONTENT, so the window sizes to the layout instead of the theme's default
        // width.
        localLayoutParams.width = -2;
        localLayoutParams.height = -2;
        getWindow().setAttributes(localLayoutParams);
    }

    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        initContent(getContext());
    }

    /**
     * paramInt is ignored; the custom style is always used.
     */
    public LoadingDialog(Context context, int paramInt) {
        super(context, R.style.CustomProgressDialog);
    }
}
