/*
 * Lets the user browse writable folders and pick one as the download directory. It starts at the
 * given path, or at a default path when that is empty or not a valid directory. It shows the
 * current canonical path and lists the visible, writable subfolders; tapping one descends and the
 * up button climbs to the parent. Confirming saves the shown path to preferences only if it is
 * writable, posts DownloadPathChanged on EventBus and closes the screen. A dialog creates new
 * subfolders and stays open on invalid names by changing the dialog's internal showing flag.
 */
package com.melnodex.child.story.ui.frg;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.melnodex.base.io.FileUtil;
import com.melnodex.base.utils.InputUtils;
import com.melnodex.base.utils.PrefUtils;
import com.melnodex.base.utils.ToastUtil;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.FolderItem;
import com.melnodex.child.story.data.mgr.DownloadPathConfig;
import com.melnodex.child.story.messagemgr.events.EventMessages;
import com.melnodex.child.story.ui.adapter.FolderAdapter;
import com.melnodex.child.story.ui.util.FragmentNavigator;
import com.melnodex.core.utils.StringUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Locale;

public class DlPathFragment extends BaseTitleFrg implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private Button sureButton;
    private Button cancelButton;
    private TextView upButton;
    private TextView newFolderButton;
    private TextView pathView;
    /**
     * The folder being browsed; each navigation step replaces it, then calls refreshList.
     */
    private File currentDir;
    /**
     * the ListView display the Sub-Dir
     */
    private FolderAdapter dirAdapter = new FolderAdapter(getHostActivity());
    private Locale locale = Locale.getDefault();
    /**
     * Maximum number of characters accepted in the new-folder name field.
     */
    private static final int MAX_NAME_LENGTH = 14;

    public static DlPathFragment newInstance(String path) {
        DlPathFragment frg = new DlPathFragment();
        // The path is also stored in the arguments so initViews can rebuild currentDir when the
        // fragment is recreated without this factory.
        if (StringUtils.isEmpty(path) || !FileUtil.isValidDir(path)) {
            path = DownloadPathConfig.getDefaultPath(2);
        }
        frg.currentDir = new File(path);
        Bundle args = new Bundle();
        args.putString("path", path);
        frg.setArguments(args);
        return frg;
    }

    @Override
    protected String getTitleText() {
        return "下载路径设置";
    }

    private void initViews(final View parent_view) {
        sureButton = parent_view.findViewById(R.id.menu_dir_sure_btn);
        sureButton.setOnClickListener(this);
        cancelButton = parent_view.findViewById(R.id.menu_dir_cancel_btn);
        cancelButton.setOnClickListener(this);
        upButton = parent_view.findViewById(R.id.menu_dir_up);
        upButton.setOnClickListener(this);
        pathView = parent_view.findViewById(R.id.menu_dir);
        if (currentDir == null) {
            currentDir = new File(getArguments().getString("path"));
        }

        try {
            // getCanonicalPath resolves relative parts and links; on IOException the path label
            // stays unset.
            pathView.setText(currentDir.getCanonicalPath());
        } catch (IOException e) {
            e.printStackTrace();
        }
        newFolderButton = parent_view.findViewById(R.id.menu_dir_new_folder);
        newFolderButton.setOnClickListener(this);

        ListView listView = parent_view.findViewById(R.id.menu_dir_lv);
        listView.setAdapter(dirAdapter);
        listView.setOnItemClickListener(this);

        refreshList();

    }

    /**
     * This is the only place that shows the new-folder button; the up handler hides it when it
     * reaches a parent that cannot be written.
     */
    private final void refreshList() {
        PagedList<FolderItem> dirItems = listSubDirs(currentDir);
        dirAdapter.setItems(dirItems);
        if (currentDir.canWrite()) {
            newFolderButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * List all the sub-Dir in the specified directory
     *
     * @return the sub-Dir items
     */
    public final PagedList<FolderItem> listSubDirs(File dir) {
        // Returns an empty list when listFiles gives null, as it does for a directory that cannot
        // be read.
        PagedList<FolderItem> dirs = new PagedList<>();
        File[] files = dir.listFiles();
        if (files == null) {
            return dirs;
        }

        for (File file : files) {
            if (!file.isDirectory()) {
                continue;
            }

            String fullPath = file.toString();
            // The name is the part after the last slash, so /storage/emulated/0/Music gives Music.
            String title = fullPath.substring(fullPath.lastIndexOf("/") + 1);
            // Skips hidden names and lost.dir, android and dcim in any letter case, downloaded_rom
            // only in exact lowercase, and any folder that cannot be written.
            if (title.toLowerCase(locale).startsWith(".")
                    || title.toLowerCase(locale).equals("lost.dir")
                    || title.toLowerCase(locale).equals("android") || title.toLowerCase(locale).equals("dcim")
                    || title.equals("downloaded_rom") || !file.canWrite()) {
                continue;
            } else {
                FolderItem item = new FolderItem();
                item.name = title;
                item.enabled = true;
                item.selected = false;
                item.file = file;
                dirs.add(item);
            }
        }

        // Sorted by FolderItem's natural ordering, which requires FolderItem to be Comparable.
        Collections.sort(dirs);
        return dirs;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu_dir_sure_btn:
                // The saved value is the label text, the canonical path last shown, rather than
                // currentDir itself.
                if (pathView.getText() == null) {
                    return;
                }
                String path = pathView.getText().toString();
                File dirFile = new File(path);
                // canWrite is checked because the up button can reach and display a folder that
                // cannot be written.
                if (dirFile.canWrite()) {
                    PrefUtils.putString("key_custom_download_path", path);
                    ToastUtil.show("成功设置" + path + "为下载路径");
                    EventBus.getDefault().post(new EventMessages.DownloadPathChanged());
                    FragmentNavigator.close();
                } else {
                    ToastUtil.show("无法保存至此文件夹，请重设！");
                }
                break;

            case R.id.menu_dir_cancel_btn:
                FragmentNavigator.close();
                break;

            case R.id.menu_dir_new_folder:
                showNewFolderDialog();
                break;

            case R.id.menu_dir_up:
                // getParentFile is null at the file-system root, so the up button is hidden there;
                // onItemClick shows it again.
                if (currentDir.getParentFile() != null) {
                    try {
                        currentDir = currentDir.getParentFile();
                        pathView.setText(currentDir.getCanonicalPath());
                        refreshList();
                        if (currentDir.getParentFile() == null) {
                            upButton.setVisibility(View.GONE);
                        }
                        if (!currentDir.canWrite()) {
                            newFolderButton.setVisibility(View.GONE);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int location, long id) {
        if (dirAdapter.getItem(location) == null) {
            return;
        }
        // Items hold their File, so descending needs no path join.
        currentDir = ((FolderItem) dirAdapter.getItem(location)).file;
        try {
            pathView.setText(currentDir.getCanonicalPath());
        } catch (IOException e) {
            e.printStackTrace();
        }
        upButton.setVisibility(View.VISIBLE);
        refreshList();
    }

    @Override
    protected View createContentView(ViewGroup parent) {
        View view = getInflater().inflate(R.layout.menu_download_dirsetting_fragment, parent,
                false);
        initViews(view);
        return view;
    }

    private void showNewFolderDialog() {
        final FragmentActivity activity = getActivity();
        final Resources r = activity.getResources();

        final EditText editText = new EditText(activity);
        // Prefilled with the default name and selected in full on focus, so typing replaces it.
        editText.setText(r.getString(R.string.menu_dirset_new_folder));
        editText.setSelectAllOnFocus(true);
        editText.requestFocus();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        editText.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(MAX_NAME_LENGTH)
        });
        builder.setTitle(r.getString(R.string.menu_dirset_new_folder)).setView(editText)
                .setNegativeButton(r.getString(R.string.menu_dirset_cancel),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                InputUtils.hideSoftInput(activity, editText);
                                // Resets the flag to true because an earlier rejected name may
                                // have left it false, which would stop the dialog from closing.
                                setDialogShowing(dialog, true);
                            }
                        });
        builder.setPositiveButton(r.getString(R.string.menu_dirset_sure),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String foldername = editText.getText().toString();
                        // An empty name or one with a space keeps the dialog open and shows a
                        // toast; a valid name closes the dialog and creates the folder.
                        if (null == foldername || "".equals(foldername)) {
                            ToastUtil.show("请输入文件夹名称");
                            setDialogShowing(dialog, false);

                        } else if (foldername.contains(" ")) {
                            ToastUtil.show("请选择存放的文件夹");
                            setDialogShowing(dialog, false);
                        } else {
                            InputUtils.hideSoftInput(activity, editText);
                            setDialogShowing(dialog, true);
                            createFolder(foldername);
                        }
                    }

                });
        builder.show();
    }

    // keeps the dialog open (false) or lets it close (true) after a button click
    private void setDialogShowing(DialogInterface dialog, boolean shown) {
        try {
            // Reads the private mShowing field declared in the superclass of the dialog's class;
            // any reflection failure is only logged.
            Field field = dialog.getClass().getSuperclass()
                    .getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(dialog, shown);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void createFolder(String name) {
        boolean isExist = false;
        try {
            for (FolderItem dirItem : dirAdapter.getItems()) {
                // Checks only the listed folders. For example, currentDir /sdcard and name Songs
                // is checked against /sdcard/Songs; on a match a toast is shown and nothing is
                // created.
                if (dirItem.file.getCanonicalPath().equals(
                        currentDir.getCanonicalFile() + "/" + name)) {
                    ToastUtil.show("此文件夹已存在，命名失败");
                    isExist = true;
                }
            }
            if (!isExist) {
                // mkdirs also creates any missing parents, and the list is refreshed so the new
                // folder appears.
                new File(currentDir.getCanonicalFile() + "/" + name).mkdirs();
                refreshList();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

}
