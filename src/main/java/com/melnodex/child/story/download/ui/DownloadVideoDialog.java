/*
 * A right-anchored, full-height dialog that lists a series' items in a three-column grid and lets
 * the user queue downloads. A tap queues one item, and the "all" button queues every eligible
 * item. Eligibility is a negative status from the history database plus the Melnodex source type.
 * The constructor only stores the list, the target and the activity; the grid and adapter are
 * built in onCreate from those stored values. A VisibilityEvent with code 101 is posted when the
 * dialog is constructed, and one with code 102 is posted after it is dismissed.
 */
package com.melnodex.child.story.download.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnodex.base.utils.ToastUtils2;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.base.db.DatabaseManager;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.SourceType;
import com.melnodex.child.story.data.mgr.StoryLocalManager;
import com.melnodex.child.story.messagemgr.events.VisibilityEvent;
import com.melnodex.child.story.ui.activity.DownloadMgtActivity;
import com.melnodex.child.story.ui.adapter.BaseListAdapter2;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 缓存视频选集弹框
 *
 */
public class DownloadVideoDialog extends Dialog implements View.OnClickListener {
    private RecyclerView recyclerView;
    private Activity activity;
    /**
     * Replaced by the constructor argument; getDataList substitutes an empty list if that argument
     * was null.
     */
    private PagedList<CommonBean> dataList =new PagedList<>();
    /**
     * Passed as the last argument to both recordPlay and recordPlayList when items are queued.
     */
    private CommonBean target;
    private DownloadVideoAdapter adapter;
    /**
     * Uses the DialogRight style and sizes the window to a dimension-resource width and the full
     * screen height, pinned to the right edge.
     */
    public DownloadVideoDialog( Activity activity,PagedList<CommonBean> dataList,CommonBean target) {
        super(activity, R.style.DialogRight);
        setCanceledOnTouchOutside(true);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_download_video, null);
        setContentView(view);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // 设置弹框位置
        lp.gravity = Gravity.RIGHT;
        // 设置弹框尺寸
        lp.width = (int) activity.getResources().getDimension(R.dimen.download_dialog_width);
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
        dialogWindow.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // Whenever system UI visibility changes, for example when the navigation bar reappears
        // after a touch, this reapplies the immersive sticky and fullscreen flags so the bars hide
        // again.
        dialogWindow.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN;
                getWindow().getDecorView().setSystemUiVisibility(uiOptions);
            }
        });
        this.dataList =dataList;
        this.target=target;
        this.activity = activity;
        // Posted at construction rather than when shown, so it pairs with the 102 event posted in
        // dismiss.
        EventBus.getDefault().post(new VisibilityEvent(101));
    }

    @Override
    public void dismiss() {
        // The 102 event is posted after the window is dismissed.
        super.dismiss();
        EventBus.getDefault().post(new VisibilityEvent(102));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullScreen();
        initViews();
    }

    /**点击一键添加*/
    private void addAllToDownloadQueue(){
        // Only items whose download state is below zero and whose resType is Melnodex are queued; an
        // item already queued or of another source is skipped.
        List<CommonBean> all = adapter.getDataList();
        // This local list shadows the field of the same name, which is why the call below refers
        // to this.target explicitly.
        List<CommonBean> target =new ArrayList<>();
        for (int i = 0; i < all.size(); i++) {
            CommonBean item = all.get(i);
            if(DatabaseManager.getInstance().getHistoryHelper().getStatusByRid(item.tableId)<0){ //未下载的数据，添加到下载队列
                if(item.resType == SourceType.Melnodex){
                    target.add(item);
                }
            }
        }
        // If nothing qualifies, the user gets a toast and nothing is recorded.
        if(target.size()==0){
            ToastUtils2.showToast("都已在下载队列");
            return;
        }
        StoryLocalManager.getInstance().recordPlayList(activity,target,this.target);
        ToastUtils2.showToast(activity.getResources().getString(R.string.tip_add_download_success));
        // Every cell is rebound because several rows may have changed, and the adapter rereads
        // each row's state from the database.
        adapter.notifyDataSetChanged();
    }

    /**
     * A null bean is ignored.
     */
    private void addToDownloadQueue(CommonBean bean, int position) {
        if(bean == null){
            return;
        }
        //已下载，下载中
        if(DatabaseManager.getInstance().getHistoryHelper().getStatusByRid(bean.tableId)>=0){
            ToastUtils2.showToast(activity.getResources().getString(R.string.tip_cartoon_is_downloading));
            return;
        }
        // Non-Melnodex items are silently ignored, with no toast.
        if(bean.resType == SourceType.Melnodex){
            StoryLocalManager.getInstance().recordPlay(activity,bean,this.target);
            // Only this row is rebound, so its overlay now shows the in-progress icon from the new
            // record.
            adapter.notifyItemChanged(position);
            ToastUtils2.showToast(activity.getResources().getString(R.string.tip_add_download_success));
        }
    }

    /**
     * Must run after setContentView, because it looks up views in the dialog's layout; onCreate
     * calls it after the content is set.
     */
    private void initViews() {
        findViewById(R.id.tv_all).setOnClickListener(this);
        findViewById(R.id.tv_go_download).setOnClickListener(this);
        findViewById(R.id.iv_close).setOnClickListener(this);
        recyclerView = findViewById(R.id.rv);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(),3, GridLayoutManager.VERTICAL,false));
        adapter = new DownloadVideoAdapter(activity);
        // getDataList guarantees the adapter gets a non-null list.
        adapter.setDataList(getDataList());
        recyclerView.setAdapter(adapter);
        // 添加下载监听
        adapter.setItemClickListener(new BaseListAdapter2.ItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                // The item is fetched by position at click time, so it reflects the adapter's
                // current list.
                addToDownloadQueue(adapter.getItem(position),position);
            }
        });
    }

    public PagedList<CommonBean> getDataList() {
        if(dataList == null){
            dataList = new PagedList<>();
        }
        return dataList;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_all:
                addAllToDownloadQueue();
            break;
            case R.id.iv_close:
               dismiss();
            break;
            // Opens the download management screen and finishes the host activity.
            case R.id.tv_go_download:
                DownloadMgtActivity.start(activity);
                activity.finish();
            break;
        }
    }

    /**
     * Hides the status bar for the dialog window in addition to the navigation flags set in the
     * constructor.
     */
    private void setFullScreen() {
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
