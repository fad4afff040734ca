/*
 * Shows a modal loading indicator in a fixed custom style, built from the load_dialog layout
 * rather than the stock progress view. Callers configure cancel behaviour and text through the
 * setters before the first show, because onCreate reads these fields once and nothing in this
 * class applies later changes.
 */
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
     * Held until onCreate applies it; it defaults to false, so the dialog cannot be cancelled
     * unless a caller sets it.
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
        // Runs after super.onCreate, so this layout replaces whatever content the superclass
        // installed.
        setContentView(R.layout.load_dialog);
        // Null or empty text leaves the layout's own label as it is.
        if (!StringUtils.isEmpty(this.loadingText)) {
            TextView textView = findViewById(R.id.tv_load_dialog);
            textView.setText(this.loadingText);
        }

        WindowManager.LayoutParams params = getWindow().getAttributes();
        // -2 is WRAP_CONTENT, so the window takes the size of the layout instead of the theme's
        // width.
        params.width = -2;
        params.height = -2;
        getWindow().setAttributes(params);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContent(getContext());
    }

    /**
     * themeResId is ignored; the custom style is always used.
     */
    public LoadingDialog(Context context, int themeResId) {
        super(context, R.style.CustomProgressDialog);
    }
}
