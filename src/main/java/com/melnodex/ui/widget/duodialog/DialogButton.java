package com.melnodex.ui.widget.duodialog;

import android.view.View;

/** One button of a {@link DuoDialog}: its text and what a tap does (null: just close). */
public class DialogButton {
    private final CharSequence text;
    /**
     * May be null; a tap then only closes the dialog.
     */
    private final View.OnClickListener listener;

    public DialogButton(CharSequence text, View.OnClickListener listener) {
        this.text = text;
        this.listener = listener;
    }

    public CharSequence getText() {
        return text;
    }

    public View.OnClickListener getListener() {
        return listener;
    }
}
