/*
 * Lists the places downloads can be saved: internal storage, an app directory on an external SD
 * card when that directory is writable, and a last "选择其他目录" row that opens a directory picker.
 * loadDirEntries builds the rows and then calls setDownloadPath in batch mode with the default
 * path, which only updates which row is checked. Clicking a row other than the last calls
 * setDownloadPath in non-batch mode, which also saves the path, shows a toast and posts a LoadAck
 * event. currentPath holds the last applied path and is passed to DownloadDirFragment when the
 * last row is clicked.
 */
package com.melnodex.child.story.ui.adapter;

import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.melnodex.base.io.FileUtils;
import com.melnodex.base.io.StorageUtils;
import com.melnodex.base.utils.PrefUtils;
import com.melnodex.base.utils.ToastUtils2;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.App;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.mgr.DataPathManager;
import com.melnodex.child.story.download.DownloadPaths;
import com.melnodex.child.story.messagemgr.events.AckEvents;
import com.melnodex.child.story.ui.fragment.DownloadDirFragment;
import com.melnodex.child.story.ui.util.FragmentNavigator;
import com.melnodex.core.utils.StringUtils;
import com.melnodex.ui.widget.DuoImageView;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

public class DownloadDirAdapter extends BaseListAdapter<DownloadDirAdapter.DownloadDirEntry> implements AdapterView.OnItemClickListener {

    /**
     * Path last passed to setDownloadPath. It stays empty until loadDirEntries runs, and it is
     * what the picker fragment opens with.
     */
    private String currentPath = "";

    public DownloadDirAdapter(Context context) {
        super(context);
    }

    /**
     * Returns a row for <external SD>/Android/data/<package name>, or null when no external SD
     * path is reported or the directory is not writable. For example, "/mnt/sd1" becomes
     * "/mnt/sd1/Android/data/<package name>".
     */
    private DownloadDirEntry buildExternalSdEntry() {
        String externalSd = StorageUtils.getExternalSdPath();
        if (StringUtils.isEmpty(externalSd)) {
            return null;
        }
        // Adds a separator only when one is missing, so the directory name and "Android" do not
        // run together and the separator is not doubled.
        if (!externalSd.endsWith(File.separator)) {
            externalSd = externalSd + File.separator;
        }
        String sPath = externalSd + "Android" + "/data" + "/" + App.getInstance().getPackageName();
        File f = new File(sPath);
        if (!f.exists()) {
            try {
                f.mkdirs();
                File downloadDir = App.getInstance().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                downloadDir.mkdir();
            } catch (Exception e) {
                // the writability check below decides whether the path is usable
            }
        }

        // Writability, not existence, decides whether the row is offered, so a directory that
        // exists but is read-only is left out.
        if (FileUtils.isWritableDir(sPath)) {
            DownloadDirEntry entry = new DownloadDirEntry();
            entry.name = "外置SD卡";
            entry.path = sPath;
            entry.selected = false;
            return entry;
        } else {
            return null;
        }
    }

    /**
     * Checks the row whose path equals path and unchecks the rest. If no earlier row matched, the
     * last row shows "当前目录：" plus the path and is checked; otherwise its subtitle is cleared. For
     * example, with rows [internal "/a", SD "/b", other], path "/b" checks SD, while "/c" checks
     * the last row and shows "当前目录：/c".
     */
    private void setDownloadPath(String path, boolean bBatch) {
        if (dataList == null) {
            return;
        }

        boolean bSet = false;
        for (int i = 0; i < dataList.size(); i++) {
            DownloadDirEntry entry = dataList.get(i);
            // The last row is never compared with path, because its path text is rewritten on
            // every call.
            if(i == dataList.size() -1){
                //最后一个
                if(!bSet){
                    entry.path = "当前目录：" + path;
                    entry.selected = true;
                }else{
                    entry.path = "";
                    entry.selected = false;
                }
                break;
            }
            // Rows with an empty path never match, so they cannot be checked here.
            if (!StringUtils.isEmpty(entry.path) && entry.path.equals(path)) {
                entry.selected = true;
                bSet = true;
            } else {
                entry.selected = false;
            }
        }

        // Only clicks save the path under "key_custom_download_path", show a toast and post
        // LoadAck; the batch call from loadDirEntries only sets the selection.
        if (!bBatch) {
            PrefUtils.putString("key_custom_download_path", path);
            ToastUtils2.show("成功设置" + path + "为下载路径");
            EventBus.getDefault().post(new AckEvents.LoadAck());
        }

        currentPath = path;

        refresh();
    }

    /**
     * Row order is fixed, and the "choose other" row must come last, because both setDownloadPath
     * and onItemClick treat the last index as that row.
     */
    public void loadDirEntries() {
        PagedList<DownloadDirEntry> entries = new PagedList<>();
        DownloadDirEntry innerEntry = new DownloadDirEntry();
        innerEntry.name = "内部存储";
        innerEntry.path = DataPathManager.getPath(2);
        entries.add(innerEntry);
        DownloadDirEntry externalEntry = buildExternalSdEntry();
        if (externalEntry != null) {
            entries.add(externalEntry);
        }
        DownloadDirEntry otherEntry = new DownloadDirEntry();
        otherEntry.name = "选择其他目录";
        otherEntry.selected = false;
        entries.add(otherEntry);

        setItems(entries);
        // Batch mode marks the default path without saving it or showing a toast while the list is
        // loading.
        setDownloadPath(DownloadPaths.getDefaultDownloadPath(), true);
    }


    /**
     * Each row view is inflated once and its child views are cached in a holder stored as the tag,
     * so recycled views skip findViewById. Returns null when the list is empty or the entry at
     * position is null.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DownloadDirHolder holder;
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.setting_down_dir_item, null);
            holder = new DownloadDirHolder();
            holder.titleView = convertView.findViewById(R.id.title_tv);
            holder.subTitleView = convertView.findViewById(R.id.sub_title_tv);
            holder.checkStateView = convertView.findViewById(R.id.check_state_btn);
            convertView.setTag(holder);
        } else {
            holder = (DownloadDirHolder) convertView.getTag();
        }
        if (dataList == null || dataList.size() == 0) {
            return null;
        }
        DownloadDirEntry entry = dataList.get(position);
        if (entry == null) {
            return null;
        }

        holder.titleView.setText(entry.name);
        holder.subTitleView.setText(entry.path);
        // INVISIBLE rather than GONE keeps the check icon's space, so rows stay aligned whether or
        // not they are checked.
        holder.checkStateView.setVisibility(entry.selected ? View.VISIBLE : View.INVISIBLE);

        return convertView;
    }

    /**
     * The last position opens the picker starting at currentPath; any other position applies that
     * row's path as a user choice.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position == dataList.size() - 1) {//"选择其他目录"
            FragmentNavigator.replaceMainContent(R.id.app_child_layout, DownloadDirFragment.newInstance(currentPath));
        } else {
            DownloadDirAdapter.DownloadDirEntry entry = dataList.get(position);
            setDownloadPath(entry.path, false);
        }
    }

    public String getCurrentPath() {
        return currentPath;
    }

    public class DownloadDirHolder {
        public TextView titleView;
        public TextView subTitleView;
        public DuoImageView checkStateView;
    }

    /**
     * name is the row title; path is both the subtitle and the value compared in setDownloadPath;
     * selected controls whether the check icon is shown.
     */
    public class DownloadDirEntry {
        public String name;
        public String path;
        public boolean selected;
    }
}
