/*
 * Shows the current user's growth record: a header filled from BookUserMgr and a line chart with
 * two series over time, switchable between a 30-day range and the full history. onCreate fills the
 * header, wires the tabs and share buttons, and calls loadRecords for the month tab. Each
 * successful response is parsed into a GrowRecord, cached in monthRecord or allRecord, and passed
 * to drawChart only if its tab is still selected. Tapping a chart point fills a popup with both
 * counts for that date and places it beside the point; onNothingSelected hides it.
 */
package com.melnodex.games.aiword.ui.activity.grow;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.melnodex.games.aiword.R;
import com.melnodex.games.aiword.http.ApiClient;
import com.melnodex.games.aiword.http.ApiService;
import com.melnodex.games.aiword.ui.base.BaseActivity;
import com.melnodex.games.aiword.ui.model.GrowRecord;
import com.melnodex.games.aiword.ui.user.BookUserMgr;
import com.melnodex.games.aiword.ui.user.User;
import com.melnodex.games.aiword.ui.view.LevelView;
import com.melnodex.games.aiword.ui.view.UserReadSummaryView;
import com.melnodex.games.aiword.utils.DateUtils;
import com.melnodex.games.aiword.utils.DisplayUtils;
import com.melnodex.games.aiword.utils.JsonUtils2;
import com.melnodex.games.aiword.utils.ShareHelper;
import com.melnodex.games.aiword.utils.SoundPlayer;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GrowRecordActivity extends BaseActivity implements OnChartValueSelectedListener{

    private UserReadSummaryView summaryView;
    private ImageView avatarView;
    private TextView nicknameView;
    private TextView ageView;
    private LevelView levelView;
    private TextView allTab;
    private TextView monthTab;
    private LineChart chartView;
    /**
     * Cached responses per tab. Each is null until that tab's request succeeds; after that,
     * switching tabs redraws without a new request.
     */
    private GrowRecord monthRecord;
    private GrowRecord allRecord;
    private ConstraintLayout popupContainer;
    /**
     * Chooses which cached record drawChart and the popup read, and which range loadRecords
     * requests; the month tab starts selected.
     */
    private boolean monthSelected = true;

    /**
     * Rebuilds the whole chart from the selected tab's record, which must be non-null and already
     * parsed. It draws two line sets, the first on the left axis and the second on the right, over
     * an x-axis of epoch-millisecond values taken from each entry's date.
     */
    private void drawChart(){
        LineChart mChart = chartView;
        GrowRecord record = monthSelected ? monthRecord : allRecord;
        // maximum number of points drawn per line
        int n;
        if (DisplayUtils.isTablet(this)){
            n = 50;
        }else{
            n = 30;
        }
        // clear drops the previous tab's data, since this method runs again on every tab switch.
        mChart.clear();
        mChart.setOnChartValueSelectedListener(this);
        int blue = ContextCompat.getColor(this, R.color.c_00aaff);
        int orange = ContextCompat.getColor(this, R.color.c_ff9500);
        mChart.setDrawGridBackground(false);
        mChart.getDescription().setEnabled(false);
        mChart.setDrawBorders(false);

        // The left axis is turned off here and re-enabled further down with its own color and
        // dashed grid lines.
        mChart.getAxisLeft().setEnabled(false);
        mChart.getAxisRight().setDrawAxisLine(false);
        mChart.getAxisRight().setDrawGridLines(false);
        mChart.getXAxis().setDrawAxisLine(false);
        mChart.getXAxis().setDrawGridLines(false);
        mChart.setDragEnabled(false);
        mChart.setScaleEnabled(false);
        mChart.setPinchZoom(false);

        mChart.setMaxVisibleValueCount(50);
        mChart.setExtraBottomOffset(DisplayUtils.dp(this, 3));
        mChart.setAutoScaleMinMaxEnabled(true);
        Legend l = mChart.getLegend();
        l.setForm(Legend.LegendForm.CIRCLE);
        l.setTextSize(11f);
        l.setTextColor(ContextCompat.getColor(this, R.color.c_8e969f));
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);
        l.setXEntrySpace(DisplayUtils.dp(this, 8));

        ArrayList<Entry> values1 = new ArrayList<>();
        // Lists with at most n entries are drawn as they are; longer ones are sampled every k-th
        // entry.
        if (record.knowList.size() <= n) {
            for (int i = 0; i < record.knowList.size(); i++) {
                values1.add(new Entry(DateUtils.parse(record.knowList.get(i).date).getTime(), record.knowList.get(i).value));
            }
        }else{
            // k is the integer quotient, so the sample can hold more than n points. With n = 30
            // and 95 entries, k = 3 gives indices 0, 3, ..., 93 (32 points), and index 94 is
            // appended below, for 33.
            int k = record.knowList.size() / n;
            boolean isLastOneAdded = false;
            for (int i = 0; i < record.knowList.size(); i += k){
                if (i == record.knowList.size() - 1){
                    isLastOneAdded = true;
                }
                values1.add(new Entry(DateUtils.parse(record.knowList.get(i).date).getTime(), record.knowList.get(i).value));
            }
            // The last entry is always kept. The flag is set only when the stride lands on it
            // exactly, as with 91 entries and k = 3, whose last step is index 90.
            if (!isLastOneAdded){
                values1.add(new Entry(DateUtils.parse(record.knowList.get(record.knowList.size() - 1).date).getTime(),
                        record.knowList.get(record.knowList.size() - 1).value));
            }
        }

        ArrayList<Entry> values2 = new ArrayList<>();
        if (record.readList.size() <= n) {
            for (int i = 0; i < record.readList.size(); i++) {
                values2.add(new Entry(DateUtils.parse(record.readList.get(i).date).getTime(), record.readList.get(i).value));
            }
        }else{
            // Same sampling for the second list, using its own k, so the two lines' points need
            // not share dates.
            int k = record.readList.size() / n;
            boolean isLastOneAdded = false;
            for (int i = 0; i < record.readList.size(); i += k){
                if (i == record.readList.size() - 1){
                    isLastOneAdded = true;
                }
                values2.add(new Entry(DateUtils.parse(record.readList.get(i).date).getTime(), record.readList.get(i).value));
            }
            if (!isLastOneAdded){
                values2.add(new Entry(DateUtils.parse(record.readList.get(record.readList.size() - 1).date).getTime(),
                        record.readList.get(record.readList.size() - 1).value));
            }
        }

        // modify the x-axis
        XAxis xAxis = mChart.getXAxis();

        xAxis.setTextSize(10f);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(ContextCompat.getColor(this, R.color.c_8e969f));
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setValueFormatter(new DateValueFormatter());

        // The axis spans the record's own date range rather than the sampled points and shows at
        // most 10 labels: a maxCount of 7 gives 7 labels, one of 25 gives 10.
        xAxis.setAxisMinimum(record.getMinDate());
        xAxis.setAxisMaximum(record.getMaxDate());
        xAxis.setLabelCount(record.getMaxCount() <= 10 ? record.getMaxCount() : 10);

        xAxis.setLabelRotationAngle(-60f);

        // modify the left y-axis
        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setTextColor(blue);
        // Dash length 10, space 5, phase 0; these grid lines belong to the left axis.
        leftAxis.enableGridDashedLine(10f, 5f, 0f);
        leftAxis.setDrawGridLines(true);
        leftAxis.setDrawGridLinesBehindData(false);
        leftAxis.setEnabled(true);
        leftAxis.setDrawAxisLine(false);
        // Both y-axes start at zero with a granularity of 1, so labels do not fall on fractional
        // steps.
        leftAxis.setAxisMinimum(0);
        leftAxis.setGranularity(1);

        // modify the right y-axis
        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setTextColor(orange);
        rightAxis.setDrawGridLines(true);
        rightAxis.setDrawZeroLine(false);
        rightAxis.setDrawGridLinesBehindData(false);

        rightAxis.setAxisMinimum(0);
        rightAxis.setGranularity(1);

        LineDataSet set1 = new LineDataSet(values1, "识字量");
        set1.setAxisDependency(YAxis.AxisDependency.LEFT);
        set1.setColor(blue);
        set1.setCircleColor(blue);
        set1.setLineWidth(1f);
        set1.setCircleRadius(3f);
        set1.setFillAlpha(0);
        set1.setFillColor(blue);
        set1.setDrawCircleHole(false);

        LineDataSet set2 = new LineDataSet(values2, "累计阅读字数");
        set2.setAxisDependency(YAxis.AxisDependency.RIGHT);
        set2.setColor(orange);
        set2.setCircleColor(orange);
        set2.setLineWidth(1f);
        set2.setCircleRadius(3f);
        set2.setFillAlpha(0);
        set2.setFillColor(orange);
        set2.setDrawCircleHole(false);

        LineData data = new LineData(set1, set2);
        data.setValueTextColor(orange);
        // A value text size of 0 keeps per-point numbers from showing; values are read through the
        // tap popup instead.
        data.setValueTextSize(0f);

        mChart.setData(data);
        mChart.invalidate();
    }

    private void loadRecords(){
        Map<String,Object> params = ApiClient.createParams();
        // day is 30 for the month tab and 0 for the full history.
        params.put("day", monthSelected ? 30 : 0);
        // The tab at request time is captured, so a late response is stored in the right cache
        // even if the user has switched tabs since.
        boolean isMonth = monthSelected;
        ApiClient.getRetrofit().create(ApiService.class).getGrowRecords(params).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                dismissLoading();
                showLoadError();
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                dismissLoading();
                // The response may arrive after the screen has closed, and then nothing is
                // touched.
                if (!isDestroyed() && !isFinishing()) {
                    if (response.body() != null) {
                        try {
                            String body = response.body().string();
                            Log.i("record", body);
                            GrowRecord record = JsonUtils2.fromJson(body, GrowRecord.class);
                            // Only status code 0 counts as success. Any other code, an empty body
                            // or a parse exception shows the load error and leaves the cache null,
                            // so the next visit to that tab requests again.
                            if (record.status.code == 0) {
                                if (isMonth) {
                                    monthRecord = record;
                                } else {
                                    allRecord = record;
                                }
                                // parse runs before drawChart, which reads the record's lists and
                                // date range.
                                record.parse();
                                // only redraw if the user has not switched tabs meanwhile
                                if (isMonth == monthSelected) {
                                    drawChart();
                                }
                            } else {
                                showLoadError();
                            }
                        } catch (Exception ex) {
                            showLoadError();
                        }
                    } else {
                        showLoadError();
                    }
                }
            }
        });
    }

    /**
     * Runs on a retry after a load error: it shows the loading state and fetches the currently
     * selected tab.
     */
    @Override
    protected void onRetry() {
        showLoading();
        loadRecords();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grow_record);
        summaryView = findViewById(R.id.view_user_read_summary);
        avatarView = findViewById(R.id.iv_avatar);
        nicknameView = findViewById(R.id.tv_nickname);
        ageView = findViewById(R.id.tv_age);
        levelView = findViewById(R.id.level_view);
        allTab = findViewById(R.id.tv_chat_all);
        monthTab = findViewById(R.id.tv_chat_month);
        chartView = findViewById(R.id.chart_month);
        popupContainer = findViewById(R.id.cl_chart_pop);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The summary view is made not clickable, and the avatar is cropped to a circle with a
        // default placeholder while it loads.
        summaryView.setCanClick(false);
        User user = BookUserMgr.getIns().getUser();
        Glide.with(this).load(user.headpic).placeholder(R.drawable.default_avatar)
                .transform(new com.bumptech.glide.load.resource.bitmap.CircleCrop())
                .into(avatarView);
        levelView.setLevel(user.level);

        nicknameView.setText(user.name);
        // The _years string is a format pattern that takes the user's age.
        ageView.setText(String.format(getString(R.string._years), user.age));

        findViewById(R.id.ll_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareHelper.share(GrowRecordActivity.this);
            }
        });

        // Each tab handler plays its sound, brings its tab in front of the other, restyles both
        // and flips monthSelected. It then draws from the cache or fetches; unlike onRetry, it
        // shows no loading state.
        allTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPlayer.getInstance().playRes(R.raw.all);
                allTab.getParent().bringChildToFront(allTab);
                allTab.setPadding(0, 0, 0, 0);
                allTab.setBackgroundResource(R.drawable.bg_chart_checked);
                allTab.setTextColor(ContextCompat.getColor(context, R.color.white));
                monthTab.setPadding(0, 0, DisplayUtils.dp(context, 20), 0);
                monthTab.setBackgroundResource(R.drawable.bg_chart_unchecked);
                monthTab.setTextColor(ContextCompat.getColor(context, R.color.c_777e85));
                monthSelected = false;
                if (allRecord != null){
                    drawChart();
                }else{
                    loadRecords();
                }
            }
        });

        monthTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPlayer.getInstance().playRes(R.raw.one_month);
                monthTab.getParent().bringChildToFront(monthTab);
                monthTab.setPadding(0, 0, 0, 0);
                monthTab.setBackgroundResource(R.drawable.bg_chart_checked);
                monthTab.setTextColor(ContextCompat.getColor(context, R.color.white));
                allTab.setPadding(DisplayUtils.dp(context, 20), 0, 0, 0);
                allTab.setBackgroundResource(R.drawable.bg_chart_unchecked);
                allTab.setTextColor(ContextCompat.getColor(context, R.color.c_777e85));
                monthSelected = true;
                if (monthRecord != null){
                    drawChart();
                }else{
                    loadRecords();
                }
            }
        });

        findViewById(R.id.iv_share_award).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareHelper.share(GrowRecordActivity.this);
            }
        });

        // The first load uses the initial month selection.
        loadRecords();

        SoundPlayer.getInstance().playRes(R.raw.chengzhangjilv);
    }

    @Override
    public boolean isFullScreenAllowed() {
        return true;
    }

    /**
     * The highlight's drawn position plus the chart's on-screen location gives the popup's screen
     * coordinates. The date under the point selects both counts from the record.
     */
    @Override
    public void onValueSelected(Entry e, Highlight h) {
        int[] locations = new int[2];
        chartView.getLocationOnScreen(locations);
        final float x = locations[0] +  h.getDrawX();
        final float y = locations[1] + h.getDrawY();
        popupContainer.setVisibility(View.VISIBLE);
        TextView dateView = popupContainer.findViewById(R.id.tv_date);
        TextView knowCountView = popupContainer.findViewById(R.id.tv_know_count);
        TextView readCountView = popupContainer.findViewById(R.id.tv_read_count);
        GrowRecord record = monthSelected ? monthRecord : allRecord;
        if (record == null) {
            popupContainer.setVisibility(View.GONE);
            return;
        }
        // The x value is epoch milliseconds. 72,000,000 ms (20 hours) is added before formatting,
        // and the resulting date string is the key for getKnowCount and getReadCount.
        String date = DateUtils.format(new Date((long)e.getX() + 1000 * 60 * 60 * 20l));
        dateView.setText(date);
        knowCountView.setText("识字量：" + record.getKnowCount(date));
        readCountView.setText("累计阅读字数：" + record.getReadCount(date));

        final int screenWidth = DisplayUtils.getScreenMetrics(this).widthPixels;
        // keep the popup hidden until it has been measured and positioned
        popupContainer.setAlpha(0.0f);
        // post defers placement until after layout, when getWidth returns the popup's measured
        // width.
        popupContainer.post(new Runnable() {
            @Override
            public void run() {
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) popupContainer.getLayoutParams();
                // A point on the right half of the screen places the popup to its left. On a
                // 1080-pixel screen with x = 800 and a popup 300 wide, leftMargin is 500; at x =
                // 400 it is 400. The top sits 5 dp below the point.
                if (x > screenWidth/2) {
                    params.leftMargin = (int) x - popupContainer.getWidth();
                }else{
                    params.leftMargin = (int)x;
                }
                params.topMargin = (int)y + DisplayUtils.dp(context, 5);
                popupContainer.setAlpha(1.0f);
                popupContainer.setLayoutParams(params);
            }
        });
    }

    /**
     * Formats x-axis values, which are epoch milliseconds held as floats, as dates after adding
     * 43,200,000 ms (12 hours); each call also logs the formatted text.
     */
    public class DateValueFormatter extends com.github.mikephil.charting.formatter.ValueFormatter{
        public DateValueFormatter(){}
        @Override
        public String getFormattedValue(float value) {
            Log.i("DateValueFormatter", DateUtils.format(new Date((long)value + ((long)1000 * 60 * 60 * 12))));
            return DateUtils.format(new Date((long)value + ((long)1000 * 60 * 60 * 12)));
        }
    }

    /**
     * Hides the popup when a tap selects no point.
     */
    @Override
    public void onNothingSelected() {
        popupContainer.setVisibility(View.GONE);
    }
}
