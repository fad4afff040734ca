/*
 * Watches a search EditText and passes its text to SearchListener when an Enter key-down arrives
 * through the editor-action callback; focus changes are only logged.
 */
package com.melnodex.child.story.ui.tablet.fragment;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melnodex.base.log.Logger;

public class SearchInputWatcher implements View.OnFocusChangeListener, TextView.OnEditorActionListener {
    private static final String TAG = "SearchEditor";

    private EditText editText;
    private SearchListener listener;

    SearchInputWatcher(EditText editText, SearchListener listener) {
        this.listener = listener;
        this.editText = editText;

        if (editText != null) {
            this.editText.setOnFocusChangeListener(this);
            this.editText.setOnEditorActionListener(this);
        }
    }


    @Override //search button in Keyboard
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Actions that arrive without a KeyEvent, such as an IME action button, return false here
        // and are not submitted.
        if (event == null) {
            return false;
        }

        Logger.debug(TAG, v.getText().toString() + " ," + "action: " + event.getAction() + " ,keycode: " + event.getKeyCode());

        // Only the key-down submits; the matching key-up falls through and returns false.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                if (listener != null) {
                    listener.onSearchSubmitted(v.getText().toString());
                }
                // Returning true marks the action as handled even when no listener is set.
                return true;
            }
        }

        return false;
    }

    /**
     * Receives the raw field text, which may be empty.
     */
    interface SearchListener {
        void onSearchSubmitted(String text);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            Logger.debug(TAG, "onFocusChange ");
        }
    }

}
