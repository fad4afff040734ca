/*
 * Lets the user browse writable folders and choose one as the custom download path. Browsing
 * starts from a given directory, or from the path 2 folder when that directory is empty or
 * missing. currentDir is the shared state: going up, tapping a folder and creating a folder each
 * change it or its contents, then update dirPathView and call refreshList, which lists the
 * subfolders into the adapter. Confirming saves the path shown in dirPathView to preferences,
 * posts a LoadAck event and pops the fragment. The new-folder dialog uses a reflection flag to
 * stay open on bad input.
 */
package com.melnodex.child.story.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.melnodex.base.io.FileUtils;
import app.codec.DateTextUtils;
import com.melnodex.base.utils.PrefUtils;
import com.melnodex.base.utils.ToastUtils2;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.data.FileEntry;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.mgr.DataPathManager;
import com.melnodex.child.story.messagemgr.events.AckEvents;
import com.melnodex.child.story.ui.adapter.FolderAdapter;
import com.melnodex.child.story.ui.util.FragmentNavigator;
import com.melnodex.core.utils.StringUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Locale;

public class DownloadDirFragment extends BaseTitleFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private Button cancelButton, sureButton;
    /**
     * initViews reads this field, so it must be set before the view is created; newInstance sets
     * it.
     */
    private File currentDir;
    private TextView upView;
    private FolderAdapter adapter;
    private TextView newFolderView;
    private Locale locale;
    private static final int MAX_NAME_LENGTH = 14;

    private TextView dirPathView;

    public DownloadDirFragment() {
        super();
        locale = Locale.getDefault();
        adapter = new FolderAdapter(getHostActivity());
    }

    public static DownloadDirFragment newInstance(String curDir) {
        DownloadDirFragment frg = new DownloadDirFragment();
        String path = curDir;
        // For example, a null or empty curDir, or a path that no longer exists, falls back to
        // DataPathManager.getPath(2).
        if (StringUtils.isEmpty(curDir) || !FileUtils.isExist(curDir)) {
            path = DataPathManager.getPath(2);
        }
        frg.currentDir = new File(path);
        return frg;
    }

    @Override
    protected View createContent(ViewGroup container) {
        View view = getInflater().inflate(R.layout.menu_download_dirsetting_fragment, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        sureButton = view.findViewById(R.id.menu_dir_sure_btn);
        sureButton.setOnClickListener(this);
        cancelButton = view.findViewById(R.id.menu_dir_cancel_btn);
        cancelButton.setOnClickListener(this);
        upView = view.findViewById(R.id.menu_dir_up);
        upView.setOnClickListener(this);
        dirPathView = view.findViewById(R.id.menu_dir);

        try {
            // The canonical path is shown, and the confirm button later saves this text rather
            // than currentDir itself.
            dirPathView.setText(currentDir.getCanonicalPath());
        } catch (IOException e) {
            e.printStackTrace();
        }
        newFolderView = view.findViewById(R.id.menu_dir_new_folder);
        newFolderView.setOnClickListener(this);

        ListView folderListView = view.findViewById(R.id.menu_dir_lv);
        folderListView.setAdapter(adapter);
        folderListView.setOnItemClickListener(this);
        refreshList();
    }

    /**
     * Returns an empty list when listFiles gives null, which it does for a non-directory or an I/O
     * error. Otherwise the list holds one enabled entry per listed subfolder, keyed by its name
     * and sorted with FileEntry's own ordering.
     */
    public PagedList<FileEntry> listSubFolders(File dir) {
        PagedList<FileEntry> dirList = new PagedList<FileEntry>();

        File[] files = dir.listFiles();
        if (null == files)
            return dirList;

        for (File file : files) {
            if (file.isDirectory()) {
                String fullpath = file.toString();
                // The name is the text after the last "/". For example, "/sdcard/DCIM" gives
                // "DCIM".
                int startIndex = fullpath.lastIndexOf("/") + 1;
                String toastMsg = fullpath.substring(startIndex);

                // Skipped folders are hidden ones starting with ".", "lost.dir", "android" and
                // "dcim" in any case, "downloaded_rom" only in exact case, and any folder the app
                // cannot write to. That is why every listed folder is writable.
                if (toastMsg.toLowerCase(locale).startsWith(".") || toastMsg.toLowerCase(locale).equals("lost.dir")
                        || toastMsg.toLowerCase(locale).equals("android") || toastMsg.toLowerCase(locale).equals("dcim")
                        || toastMsg.equals("downloaded_rom")
                        || !file.canWrite())
                    continue;

                FileEntry folder = new FileEntry();
                folder.sortKey = toastMsg;
                folder.enabled = true;
                folder.local = false;
                folder.file = file;

                dirList.add(folder);
            }
        }
        Collections.sort(dirList);
        return dirList;
    }

    private void createFolder(final String folderName) {
        try {
            // Only folders already in the adapter's list are checked. A folder that listSubFolders
            // hides is not reported as existing.
            boolean dirExists = false;
            for (final FileEntry folder : adapter.getOrCreateList()) {
                // The loop does not stop at a match. It shows one toast for each matching entry,
                // and any match blocks creation.
                if (folder.file.getCanonicalPath().equals(currentDir.getCanonicalFile() + "/" + folderName)) {
                    ToastUtils2.show("此文件夹已存在，命名失败");
                    dirExists = true;
                }
            }
            if (!dirExists) {
                // After the folder is made, refreshList lists it again from disk so it appears in
                // the folder list.
                File dir = new File(currentDir.getCanonicalFile() + "/" + folderName);
                dir.mkdirs();
                refreshList();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.menu_dir_new_folder:
                showNewFolderDialog();
                break;

            case R.id.menu_dir_cancel_btn:
                FragmentNavigator.popFragment(getActivity());
                break;

            case R.id.menu_dir_up:
                // At the filesystem root there is no parent, so the click does nothing.
                if (currentDir.getParentFile() == null) {
                    break;
                }

                try {
                    currentDir = currentDir.getParentFile();
                    dirPathView.setText(currentDir.getCanonicalPath());
                    refreshList();

                    // The up arrow is hidden at the root and shown again only when a subfolder is
                    // tapped in onItemClick.
                    if (currentDir.getParentFile() == null)
                        upView.setVisibility(View.GONE);

                    // refreshList can only show the new-folder control, so it is hidden here when
                    // the parent is not writable.
                    if (!currentDir.canWrite())
                        newFolderView.setVisibility(View.GONE);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                break;

            case R.id.menu_dir_sure_btn:
                if (dirPathView.getText() == null) {
                    return;
                }
                String selectDir = dirPathView.getText().toString();
                // Writability is checked again at confirm time. An unwritable path is not saved, a
                // toast is shown, and the fragment stays open.
                if (new File(selectDir).canWrite()) {
                    // The chosen path is stored under "key_custom_download_path". LoadAck is then
                    // posted so subscribers can react before the fragment is popped.
                    PrefUtils.putString("key_custom_download_path", selectDir);
                    ToastUtils2.show("成功设置" + selectDir + "为下载路径");
                    EventBus.getDefault().post(new AckEvents.LoadAck());
                    FragmentNavigator.popFragment(getActivity());
                } else {
                    ToastUtils2.show("无法保存至此文件夹，请重设！");
                }
                break;
            default:
                break;

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A null item means there is no entry at that position, so currentDir stays unchanged.
        if (adapter.getItem(position) == null) {
            return;
        }
        currentDir = ((FileEntry) adapter.getItem(position)).file;
        try {
            dirPathView.setText(currentDir.getCanonicalPath());
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Going into a subfolder means a parent always exists, so the up arrow is shown again
        // here.
        upView.setVisibility(View.VISIBLE);
        refreshList();
    }

    private final void refreshList() {
        PagedList<FileEntry> presentDir = listSubFolders(currentDir);
        adapter.setItems(presentDir);
        // This only ever sets the new-folder control to visible. Hiding it happens in the
        // up-button case.
        if (currentDir.canWrite())
            newFolderView.setVisibility(View.VISIBLE);
    }

    // Sets the dialog's internal showing flag, which decides whether a button click closes it
    private void setDialogShowing(DialogInterface mDialog, boolean shown) {
        try {
            // Looks up the "mShowing" field on the dialog's superclass by reflection. If the
            // lookup or the set fails, the stack trace is printed and the dialog's normal close
            // behaviour stays as it is.
            Field field = mDialog.getClass().getSuperclass()
                    .getDeclaredField("mShowing");
            field.setAccessible(true);

            field.set(mDialog, shown);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showNewFolderDialog() {
        final FragmentActivity activity = getActivity();
        final Resources res = activity.getResources();

        final EditText input = new EditText(activity);
        // The default name is pre-filled and fully selected on focus, so typing replaces it.
        input.setText(res.getString(R.string.menu_dirset_new_folder));
        input.setSelectAllOnFocus(true);
        input.requestFocus();
        AlertDialog.Builder ab = new AlertDialog.Builder(activity);
        // Names are limited to 14 characters as they are typed.
        input.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(14)
        });

        ab.setTitle(res.getString(R.string.menu_dirset_new_folder))
                .setView(input)
                .setNegativeButton(res.getString(R.string.menu_dirset_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        DateTextUtils.hideKeyboard(activity, input);
                        // Setting the flag back to true lets the cancel button close the dialog as
                        // usual.
                        setDialogShowing(dialog, true);

                    }
                });
        ab.setPositiveButton(res.getString(R.string.menu_dirset_sure),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        String fileName = input.getText().toString();

                        // An empty name or a name with a space sets the flag to false, so the
                        // dialog stays open for another try. Any other name restores the flag,
                        // closes the dialog and creates the folder.
                        if (null == fileName || fileName.equals("")) {
                            ToastUtils2.show("请输入文件夹名称");
                            setDialogShowing(dialog, false);
                        } else if (fileName.contains(" ")) {
                            ToastUtils2.show("请选择存放的文件夹");
                            setDialogShowing(dialog, false);
                        } else {
                            DateTextUtils.hideKeyboard(activity, input);
                            setDialogShowing(dialog, true);
                            createFolder(fileName);
                        }
                    }
                });
        ab.show();
    }

    @Override
    protected String getTitle() {
        return "下载路径设置";
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }
}
