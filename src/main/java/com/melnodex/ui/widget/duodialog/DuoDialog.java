/*
 * Builds the whole dialog in code: a full-size dim overlay holding a fixed-width white rounded
 * card with a title, a message and a button row. create finds the dialog by id in the activity or
 * adds a new one to the content view, so repeated calls with the same id reuse one view. show
 * fills the texts, rebuilds the buttons and makes the overlay visible on top. dismiss only hides
 * it, so the view stays in the layout for the next show.
 */
package com.melnodex.ui.widget.duodialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The app's confirm dialog, drawn inside the activity's own window: a dimmed layer over the
 * content with a card holding a title, a message and a row of buttons. Each activity has one per
 * id, made on first use; tapping a button, or the dimmed area, closes it.
 */
public class DuoDialog extends FrameLayout {
    private final LinearLayout card;
    private final TextView titleView;
    private final TextView messageView;
    private final LinearLayout buttonRow;

    public DuoDialog(Context context) {
        this(context, null);
    }

    public DuoDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0x80000000);
        // Being clickable, the overlay takes every tap meant for the content beneath it.
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        int pad = dp(20);
        card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setPadding(pad, pad, pad, dp(12));
        // Taps inside the card stop here and never reach the overlay's dismiss listener.
        card.setClickable(true);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dp(10));
        card.setBackground(bg);
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setTextColor(0xFF333333);
        titleView.setGravity(Gravity.CENTER);
        messageView = new TextView(context);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        messageView.setTextColor(0xFF666666);
        messageView.setPadding(0, dp(12), 0, dp(16));
        buttonRow = new LinearLayout(context);
        buttonRow.setOrientation(LinearLayout.HORIZONTAL);
        card.addView(titleView);
        card.addView(messageView);
        card.addView(buttonRow);
        LayoutParams lp = new LayoutParams(dp(280), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        addView(card, lp);
        setVisibility(GONE);
    }

    /**
     * The dialog with this id in the activity, made and laid over the activity's content when
     * there is none yet.
     */
    public static DuoDialog create(Activity activity, int id) {
        // A view with this id that is not a DuoDialog is ignored, and a new dialog is added with
        // the same id.
        View existing = activity.findViewById(id);
        if (existing instanceof DuoDialog) {
            return (DuoDialog) existing;
        }
        DuoDialog dialog = new DuoDialog(activity);
        dialog.setId(id);
        // Added last to the activity's content frame, so it lies over everything already there and
        // fills it.
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(dialog, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return dialog;
    }

    /** Shows the dialog with these texts and buttons, left to right in the order given. */
    public void show(CharSequence title, CharSequence message, DialogButton... buttons) {
        titleView.setText(title);
        // An empty or null title hides its view, so the card keeps no blank line.
        titleView.setVisibility(title == null || title.length() == 0 ? GONE : VISIBLE);
        messageView.setText(message);
        buttonRow.removeAllViews();
        for (final DialogButton button : buttons) {
            // Null entries are skipped, so show(title, message, null, b) gives a single button.
            if (button == null) {
                continue;
            }
            TextView view = new TextView(getContext());
            view.setText(button.getText());
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            view.setTextColor(0xFFFF7A2F);
            view.setGravity(Gravity.CENTER);
            view.setPadding(0, dp(10), 0, dp(10));
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hiding first means an action that calls show again leaves the dialog open
                    // with its new contents.
                    dismiss();
                    if (button.getListener() != null) {
                        button.getListener().onClick(v);
                    }
                }
            });
            // Equal weights share the card's inner width: 280 dp minus 40 dp padding leaves 120 dp
            // for each of two buttons.
            buttonRow.addView(view, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        setVisibility(VISIBLE);
        // Keeps the dialog above views added to the content after it.
        bringToFront();
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public void dismiss() {
        setVisibility(GONE);
    }

    private int dp(float value) {
        // Rounds to the nearest pixel: at density 2.75, 10 dp is 27.5 + 0.5, which truncates to 28
        // px.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
