/*
 * An AlertDialog made through Builder, since the constructor is protected. Builder gathers text,
 * buttons, flags and resource ids, and create() copies them onto a new dialog. The overridden
 * show() adds the sound and the countdown once the window is up. Several Builder setters are
 * aliases that forward to one another, so either name writes the same field. Only audioRes and
 * countdown are stored on the dialog itself; the title, message and buttons go through
 * AlertDialog's own setters.
 */
package com.melnodex.games.aiword.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.widget.Button;

import com.melnodex.games.aiword.utils.SoundPlayer;

/**
 * The picture-book part's message dialog: title, message, up to two buttons; it can say its voice prompt (a raw
 * sound) as it opens and hold its positive button for a countdown. Its animation (a Lottie
 * raw file) has no player in the program and is not drawn.
 */
public class AlertDialogs extends AlertDialog {

    /**
     * 0 means no sound; create() stores 0 here when playAudio is off.
     */
    private int audioRes;
    /**
     * In seconds; 0 or less leaves the positive button enabled from the start.
     */
    private int countdown;

    protected AlertDialogs(Context context) {
        super(context);
    }

    @Override
    public void show() {
        // super.show() runs first because AlertDialog creates its buttons when it is shown, and
        // getButton returns null before that.
        super.show();
        if (audioRes != 0) {
            SoundPlayer.getInstance().play(audioRes);
        }
        final Button positive = getButton(BUTTON_POSITIVE);
        // The positive button is null when no positive text was set, so the countdown is skipped.
        if (countdown > 0 && positive != null) {
            // The original label is saved so each tick and the finish can rebuild it.
            final CharSequence text = positive.getText();
            positive.setEnabled(false);
            // For example, a countdown of 3 runs a 3000 ms timer that ticks once a second.
            new CountDownTimer(countdown * 1000L, 1000) {
                @Override
                public void onTick(long left) {
                    // Integer division plus one rounds up: a tick with 2400 ms left shows (3) and
                    // one with 400 ms left shows (1), so the label never reads 0.
                    positive.setText(text + "(" + (left / 1000 + 1) + ")");
                }

                @Override
                public void onFinish() {
                    // Restores the plain label and enables the button when the time is up.
                    positive.setText(text);
                    positive.setEnabled(true);
                }
            }.start();
        }
    }

    public static class Builder {
        private final Context context;
        private CharSequence title, message, positiveText, negativeText;
        private DialogInterface.OnClickListener positive, negative;
        /**
         * Cancelling, touching outside, the header and the voice prompt are on by default;
         * singleButton is off.
         */
        private boolean cancelable = true, outsideCancelable = true, singleButton, showHeader = true, playAudio = true;
        /**
         * These int ids and seconds default to 0, which means no sound and no countdown.
         */
        private int audioRes, countdown, animRes;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Resource ids are resolved to strings through the context right away, so the rest of the
         * builder only handles text.
         */
        public Builder setTitle(int resId) {
            return setTitle(context.getString(resId));
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setTitleText(CharSequence title) {
            return setTitle(title);
        }

        public Builder setMessage(int resId) {
            return setMessage(context.getString(resId));
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setMessageRes(int resId) {
            return setMessage(resId);
        }

        public Builder setRichMessage(CharSequence message) {
            return setMessage(message);
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setOutsideCancelable(boolean outsideCancelable) {
            this.outsideCancelable = outsideCancelable;
            return this;
        }

        /** The dialog's animation (a Lottie raw file). */
        public Builder setLottieRes(int rawRes) {
            this.animRes = rawRes;
            return this;
        }

        public Builder setRawRes(int rawRes) {
            return setLottieRes(rawRes);
        }

        /** A voice prompt said as the dialog opens. */
        public Builder setAudio(int rawRes) {
            this.audioRes = rawRes;
            return this;
        }

        public Builder setAudioRes(int rawRes) {
            return setAudio(rawRes);
        }

        /** Seconds before the positive button can be pressed. */
        public Builder setCountdown(int seconds) {
            this.countdown = seconds;
            return this;
        }

        /** Whether the voice prompt is said. */
        public Builder setPlayAudio(boolean playAudio) {
            this.playAudio = playAudio;
            return this;
        }

        /**
         * Only matters when both buttons have text; then the negative button is left out.
         */
        public Builder setSingleButton(boolean singleButton) {
            this.singleButton = singleButton;
            return this;
        }

        /**
         * When false, create() leaves out the title even if one was set.
         */
        public Builder setShowHeader(boolean showHeader) {
            this.showHeader = showHeader;
            return this;
        }

        public Builder setPositiveButton(int resId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getString(resId), listener);
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positive = listener;
            return this;
        }

        public Builder setPositiveText(CharSequence text, DialogInterface.OnClickListener listener) {
            return setPositiveButton(text, listener);
        }

        public Builder setNegativeButton(int resId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(context.getString(resId), listener);
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negative = listener;
            return this;
        }

        public Builder setNegativeText(CharSequence text, DialogInterface.OnClickListener listener) {
            return setNegativeButton(text, listener);
        }

        public AlertDialogs create() {
            AlertDialogs d = new AlertDialogs(context);
            // A title is applied only when the header is shown and a title was given.
            if (showHeader && title != null) {
                d.setTitle(title);
            }
            // The message is always passed on, even when it is null.
            d.setMessage(message);
            if (positiveText != null) {
                d.setButton(BUTTON_POSITIVE, positiveText, positive);
            }
            // The negative button is added unless singleButton is on and a positive text exists;
            // with singleButton on and only negative text, the negative button still shows.
            if (negativeText != null && !(singleButton && positiveText != null)) {
                d.setButton(BUTTON_NEGATIVE, negativeText, negative);
            }
            d.setCancelable(cancelable);
            // A touch outside cancels only when both flags are true, so setCancelable(false) also
            // blocks it.
            d.setCanceledOnTouchOutside(cancelable && outsideCancelable);
            // Turning playAudio off zeroes the sound id, so the dialog's show() skips playback.
            d.audioRes = playAudio ? audioRes : 0;
            d.countdown = countdown;
            return d;
        }

        /**
         * Builds the dialog and shows it in one step, returning it so the caller can dismiss it
         * later.
         */
        public AlertDialogs show() {
            AlertDialogs d = create();
            d.show();
            return d;
        }
    }
}
