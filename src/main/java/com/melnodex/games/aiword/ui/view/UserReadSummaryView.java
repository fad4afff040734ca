/*
 * Shows three reading totals for the current user: a time figure, a read count and a
 * known-character count. Each is rendered as a SpannableString whose leading digits are enlarged
 * and bolded. On inflation it takes the user from BookUserMgr and fills in the numbers, or "???"
 * placeholders when there is no user. The canClick flag, changed through setCanClick, selects both
 * the caption string set and what a tap on any of the three rows does. A tap opens
 * GrowRecordActivity, calls ShareHelper.b when there is no user, or passes the click to the
 * external text listener.
 */
package com.melnodex.games.aiword.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.melnodex.games.aiword.R;
import com.melnodex.games.aiword.ui.activity.grow.GrowRecordActivity;
import com.melnodex.games.aiword.ui.user.BookUserMgr;
import com.melnodex.games.aiword.ui.user.User;
import com.melnodex.games.aiword.utils.DisplayUtils;
import com.melnodex.games.aiword.utils.ShareHelper;
import com.melnodex.games.aiword.utils.TimeUtils;

public class UserReadSummaryView extends FrameLayout implements View.OnClickListener {
    private TextView readTimeView, readCountView, knownCountView;
    private LinearLayout readTimeLayout, readCountLayout, knownLayout;
    /**
     * Starts true and is already true when initViews runs, because field initializers execute
     * right after super() returns and before the rest of the constructor body.
     */
    private boolean canClick = true;
    private TextView timeTextView, countTextView, knownTextView;

    /**
     * Receives row clicks only while canClick is false; when it is null, those clicks do nothing.
     */
    private OnClickListener textClickListener;

    public UserReadSummaryView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public UserReadSummaryView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public UserReadSummaryView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public UserReadSummaryView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    /**
     * Every constructor ends here, so all view lookups happen exactly once and the fields are
     * filled afterwards; setCanClick and setSummaryCount rely on that.
     */
    private void initViews() {
        // With attachToRoot set to true, inflate returns this FrameLayout itself, so findViewById
        // searches the newly inflated children.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_user_read_summary, this, true);
        readTimeView = view.findViewById(R.id.tv_read_time);
        readCountView = view.findViewById(R.id.tv_read_zi_count);
        knownCountView = view.findViewById(R.id.tv_known_hanzi_count);

        readTimeLayout = view.findViewById(R.id.ll_read_time);
        readCountLayout = view.findViewById(R.id.ll_read_count);
        knownLayout = view.findViewById(R.id.ll_know);

        timeTextView = view.findViewById(R.id.tv_time_text);
        countTextView = view.findViewById(R.id.tv_count_text);
        knownTextView = view.findViewById(R.id.tv_know_text);
        if (canClick) {
            timeTextView.setText(R.string.total_read_time);
            countTextView.setText(R.string.total_read_zi_count);
            knownTextView.setText(R.string.total_known_zi_count);
        } else {
            timeTextView.setText(R.string.total_read_time2);
            countTextView.setText(R.string.total_read_zi_count2);
            knownTextView.setText(R.string.total_known_zi_count2);
        }

        // Which setSummaryCount overload runs depends on the declared types of user.time and
        // user.read; with no user, the String overload shows the placeholders through its own
        // _min2/_ge2 formats.
        User user = BookUserMgr.getIns().getUser();
        if (user != null) {
            setSummaryCount(user.time,user.read, user.getKnownHanziCount());
        } else {
            setSummaryCount("???","???", "???");
        }
        // All three rows share one handler and behave the same; only the View handed to
        // textClickListener tells them apart.
        readTimeLayout.setOnClickListener(this);
        readCountLayout.setOnClickListener(this);
        knownLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (!canClick) {
            if (textClickListener != null) {
                textClickListener.onClick(v);
            }
            return;
        }
        if (BookUserMgr.getIns().getUser() == null) {
            // The cast requires this view to sit in an Activity context; any other Context type
            // throws ClassCastException here.
            ShareHelper.b((Activity) getContext());
        } else {
            Intent intent = new Intent(getContext(), GrowRecordActivity.class);
            getContext().startActivity(intent);
        }

    }

    /**
     * Touches the caption views, so it must run after construction; it changes only the captions
     * and the branch taken in onClick, not the numbers already shown.
     */
    public void setCanClick(boolean canClick) {
        this.canClick = canClick;
        if (canClick) {
            timeTextView.setText(R.string.total_read_time);
            countTextView.setText(R.string.total_read_zi_count);
            knownTextView.setText(R.string.total_known_zi_count);
        } else {
            timeTextView.setText(R.string.total_read_time2);
            countTextView.setText(R.string.total_read_zi_count2);
            knownTextView.setText(R.string.total_known_zi_count2);
        }
    }

    /**
     * readTime is shown as readTime / 60 with integer division, so 125 becomes 2 and 59 becomes 0;
     * both counts are shown as given.
     */
    public void setSummaryCount(int readTime, int readCount, int knownCount) {
        int m = readTime / 60;
        String timeText = String.format(getContext().getString(R.string._min), m);
        SpannableString str = TimeUtils.i(timeText, ContextCompat.getColor(getContext(), R.color.c_ff5e00), "" + m);
        // One size span and one bold span are created and applied to all three strings; they start
        // at index 0, so the formatted text is expected to begin with the number.
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(DisplayUtils.g(getContext(), 30f), false);
        StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
        // The span length is the digit count of the value, e.g. m = 2 covers 1 character and m =
        // 125 covers 3; a negative value also counts its minus sign.
        str.setSpan(sizeSpan, 0, (m + "").length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        str.setSpan(styleSpan, 0, (m + "").length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        readTimeView.setText(str);

        String readCountText = String.format(getContext().getString(R.string._ge), readCount);
        SpannableString readStr = TimeUtils.i(readCountText, ContextCompat.getColor(getContext(), R.color.c_ff5e00), "" + readCount);
        readStr.setSpan(sizeSpan, 0, (readCount + "").length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        readStr.setSpan(styleSpan, 0, (readCount + "").length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        readCountView.setText(readStr);

        String knonCountText = String.format(getContext().getString(R.string._ge), knownCount);
        SpannableString knownStr = TimeUtils.i(knonCountText, ContextCompat.getColor(getContext(), R.color.c_ff5e00), "" + knownCount);
        knownStr.setSpan(sizeSpan, 0, (knownCount + "").length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        knownStr.setSpan(styleSpan, 0, (knownCount + "").length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        knownCountView.setText(knownStr);
    }

    /**
     * Values go into the _min2 and _ge2 formats unchanged, with no division by 60; for the "???"
     * placeholder the span covers 3 characters.
     */
    public void setSummaryCount(String readTime, String readCount, String knownCount) {
        String timeText = String.format(getContext().getString(R.string._min2), readTime);
        SpannableString str = TimeUtils.i(timeText, ContextCompat.getColor(getContext(), R.color.c_ff5e00), "" + readTime);
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(DisplayUtils.g(getContext(), 30f), false);
        StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
        str.setSpan(sizeSpan, 0, (readTime + "").length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        str.setSpan(styleSpan, 0, (readTime + "").length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        readTimeView.setText(str);

        String readCountText = String.format(getContext().getString(R.string._ge2), readCount);
        SpannableString readStr = TimeUtils.i(readCountText, ContextCompat.getColor(getContext(), R.color.c_ff5e00), "" + readCount);
        readStr.setSpan(sizeSpan, 0, (readCount + "").length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        readStr.setSpan(styleSpan, 0, (readCount + "").length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        readCountView.setText(readStr);

        String knonCountText = String.format(getContext().getString(R.string._ge2), knownCount);
        SpannableString knownStr = TimeUtils.i(knonCountText, ContextCompat.getColor(getContext(), R.color.c_ff5e00), "" + knownCount);
        knownStr.setSpan(sizeSpan, 0, (knownCount + "").length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        knownStr.setSpan(styleSpan, 0, (knownCount + "").length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        knownCountView.setText(knownStr);
    }

    public boolean isCanClick() {
        return canClick;
    }

    public OnClickListener getOnTextClickListener() {
        return textClickListener;
    }

    public void setOnTextClickListener(OnClickListener textClickListener) {
        this.textClickListener = textClickListener;
    }
}
