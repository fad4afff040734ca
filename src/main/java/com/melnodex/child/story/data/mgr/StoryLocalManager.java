/*
 * Keeps the user's saved media in memory and on disk. Five category header beans come first,
 * followed by saved collections, and there are separate lists for songs, stories, animations and
 * pictures. The lists are loaded once from the favorite table through LoadDbManager, and id maps
 * mark which items are saved and which are downloaded. Building the singleton loads the headers,
 * then the lists and the recent count, and then starts a background thread. That thread pops beans
 * from a shared stack, finds or downloads their files, and reports to a Handler on the main
 * looper. The add, record and remove methods keep lists, header counts and texts, database tables
 * and DatabaseManager helpers in step, then post EventBus events.
 */
package com.melnodex.child.story.data.mgr;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import app.support.AppGate;
import com.melnodex.base.utils.PrefUtils;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.AppEnvironment;
import com.melnodex.child.story.base.db.DatabaseManager;
import com.melnodex.child.story.base.db.LoadDbManager;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.download.DownloadPaths;
import com.melnodex.child.story.media.PlayDownloader;
import com.melnodex.child.story.messagemgr.events.BeanEventGroup;
import com.melnodex.child.story.messagemgr.events.BeanEvents;
import com.melnodex.child.story.ui.controller.PlayStateListener;
import com.melnodex.child.story.util.NetworkStateUtil;
import history.StoryRecord;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * 本地管理器
 */
public class StoryLocalManager
{
    /**
     * Single shared instance; getInstance builds a new one whenever this or storyDb is null.
     */
    private static StoryLocalManager instance;

    /**
     * Set by getInstance before the constructor runs, because every load method the constructor
     * calls queries through it.
     */
    private static LoadDbManager storyDb;

    /**
     * Keyed by tableId; the value is always 1 and only key presence is read, through containsKey
     * in isFavorite.
     */
    HashMap<Integer, Integer> favoriteIds = new HashMap<Integer, Integer>();// 已收藏的id

    /**
     * Same convention as favoriteIds: presence of a tableId means its file is in place, which
     * checkDownloaded copies into wordCount.
     */
    HashMap<Integer, Integer> downloadedIds = new HashMap<Integer, Integer>();// 已下载完成的id

    /**
     * Work stack for the download thread, so the most recently pushed bean is downloaded first.
     * recordPlay, recordPlayList and restoreFromParent push onto it, and removeActive takes beans
     * off it.
     */
    Stack<CommonBean> downloadQueue = new Stack<>();

    /**
     * Holds, per tableId, the exact bean instance that carries the play listener and is posted
     * when its download completes.
     */
    private HashMap<Integer, CommonBean> activeBeans = new HashMap<Integer, CommonBean>();// 临时播放队列

    /**
     * Indexes 0 to 4 are the header beans from loadCategories, matching getCategory; saved
     * collections follow from index 5.
     */
    PagedList<CommonBean> categoryList;

    PagedList<CommonBean> extraList;

    /**
     * Filled by loadSongs from rows with is_music=1; addFavorite appends beans whose totalPages is
     * 1.
     */
    PagedList<CommonBean> songs;

    /**
     * Filled by loadStories from rows with is_music=0; addFavorite appends beans whose totalPages
     * is 0.
     */
    PagedList<CommonBean> stories;

    /**
     * Filled by loadAnimations from rows with is_music=4; addFavorite appends beans whose
     * totalPages is 4.
     */
    PagedList<CommonBean> animations;

    /**
     * Filled by loadPictures from rows with is_music=5; addFavorite appends beans whose totalPages
     * is 5.
     */
    PagedList<CommonBean> pictures;

    /**
     * Target of every download-thread message. The thread reads this field per message, so
     * setHandler redirects later reports.
     */
    Handler handler;

    @SuppressLint("UseSparseArrays")
    private StoryLocalManager() {

        // The headers are built first so that each load method below can update its header bean.
        // The get calls fill the cached lists, and the copies they return are dropped.
        loadCategories();
        getSongs();
        getStories();
        getAnimations();
        getPictures();

        // Called only to set the recent header's count and text; the returned list is not kept.
        loadRecent();

        // The handler must exist before the thread starts, because the thread sends every result
        // to it.
        handler = new DownloadStateHandler();
        // Every construction starts its own thread, including a rebuild triggered by getInstance.
        startDownloadThread();

    }

    /**
     * Returns the cached list itself, not a copy, once loaded. On first load it marks each row
     * saved, records downloaded ids where wordCount is 1, and sets the animation header. Example:
     * three rows, two with wordCount 1, give childNum 3 and two downloadedIds entries.
     */
    private List<CommonBean> loadAnimations() {
        if (animations != null) {
            return animations;
        }

        animations = storyDb.queryBeans(
                "melnodex_story_favorite_table", "is_music=4");
        // A null query result becomes an empty list, so the size reads and appends elsewhere do
        // not hit null.
        if (animations == null) {
            animations = new PagedList<CommonBean>();
        }

        for (int i = 0; i < animations.size(); i++) {
            CommonBean bean = animations.get(i);
            bean.isChecked = true;
            favoriteIds.put(bean.tableId, 1);
            if (bean.wordCount == 1)
                downloadedIds.put(bean.tableId, 1);
        }
        // 更新父的字段
        CommonBean parent = getCategory(17);
        // extraUrl holds the header's display sentence, built from the list size.
        parent.extraUrl = "您收藏了" + animations.size() + "首动画";
        parent.childNum = animations.size();
        return animations;
    }

    public static synchronized StoryLocalManager getInstance() {
        // Both fields are checked, so a cleared storyDb also causes the database handle and the
        // whole instance to be rebuilt.
        if (instance == null || storyDb == null) {
            storyDb = LoadDbManager.getInstance();
            instance = new StoryLocalManager();
        }
        return instance;
    }

    // 从列表删除，removeFile 为 true 时同时删除已下载文件
    private void removeFromList(List<CommonBean> list, CommonBean bean,
                                boolean removeFile) {
        // Matches on tableId rather than reference and removes only the first match. downloadedIds
        // is cleared even when no entry matched. If the list is null, the exception is swallowed
        // before downloadedIds changes, but the file step still runs.
        try {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).tableId == bean.tableId) {
                    list.remove(i);
                    break;
                }
            }
            downloadedIds.remove(bean.tableId);
        } catch (Exception e) {

        }
        if (removeFile) {
            // The file key is tableId plus "-0", e.g. tableId 42 gives "42-0" with extension mp4.
            // It is the same final path the download thread renames finished files to.
            String filePath = DownloadPaths.getDownloadFilePath(bean.tableId + "-"
                    + 0, getMediaExtension(bean));

            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Loaded once like loadAnimations, from is_music=5 rows, updating the picture header at index
     * 3 of the lookup types (type 20).
     */
    private PagedList<CommonBean> loadPictures() {
        if (pictures != null) {
            return pictures;
        }

        pictures = storyDb.queryBeans(
                "melnodex_story_favorite_table", "is_music=5");
        if (pictures == null) {
            pictures = new PagedList<CommonBean>();
        }

        for (int i = 0; i < pictures.size(); i++) {
            CommonBean bean = pictures.get(i);
            bean.isChecked = true;
            favoriteIds.put(bean.tableId, 1);
            if (bean.wordCount == 1)
                downloadedIds.put(bean.tableId, 1);
        }
        // 更新父的字段
        CommonBean parent = getCategory(20);
        parent.extraUrl = "您收藏了" + pictures.size() + "本绘本";
        parent.childNum = pictures.size();
        return pictures;
    }

    // 收藏
    public boolean addFavorite(Context context, CommonBean bean, CommonBean parent) {
        // Returns false without touching any list or table when AppGate rejects the bean.
        if (!AppGate.isBeanNotNull(bean, context, "fav")) {
            return false;
        }

        // Methods 1, 15, 18 and 29 are collections. Each gets a fixed totalPages value and joins
        // categoryList after the headers. Its row is written here and replaced again below with
        // the same content.
        if (bean.method == 1) {
            bean.totalPages = 3;
            storyDb.replaceBean("melnodex_story_favorite_table", bean);
            categoryList.add(bean);
        } else if (bean.method == 15) {
            bean.totalPages = 6;
            storyDb.replaceBean("melnodex_story_favorite_table", bean);
            categoryList.add(bean);
        } else if (bean.method == 18) {
            bean.totalPages = 7;
            storyDb.replaceBean("melnodex_story_favorite_table", bean);
            categoryList.add(bean);
        } else if (bean.method == 29) {
            bean.totalPages = 8;
            storyDb.replaceBean("melnodex_story_favorite_table", bean);
            categoryList.add(bean);
        } else {
            // For any other method, totalPages picks the list: 1 songs, 4 animations, 5 pictures,
            // 0 stories. Any other value joins no list but is still saved and marked. Nothing
            // checks for an existing entry, so the callers shown test isFavorite first.
            if (bean.totalPages == 1) {
                CommonBean parentBean = getCategory(10);
                songs.add(bean);
                parentBean.extraUrl = AppEnvironment.getStringRes(R.string.just_download_song)
                        + bean.title;
                parentBean.childNum = songs.size();

                // With a parent, guid becomes the parent's id as text, e.g. parent 700 gives
                // "700", which restoreFromParent later parses as the collection id.
                if (parent == null) {
                    bean.guid = bean.guid;
                } else {
                    bean.guid = parent.tableId + "";// 设置上级guid
                }

            } else if (bean.totalPages == 4) {
                CommonBean parentBean = getCategory(17);
                animations.add(bean);
                parentBean.extraUrl = AppEnvironment.getStringRes(R.string.just_download_ani)
                        + bean.title;
                parentBean.childNum = animations.size();

                if (parent == null) {
                    bean.guid = bean.guid;
                } else {
                    bean.guid = parent.tableId + "";// 设置上级guid
                }
            } else if (bean.totalPages == 5) {
                // Pictures keep their incoming guid; only the header is updated.
                CommonBean parentBean = getCategory(20);
                pictures.add(bean);
                parentBean.extraUrl = AppEnvironment.getStringRes(R.string.just_download_picture)
                        + bean.title;
                parentBean.childNum = pictures.size();
            } else if (bean.totalPages == 0) {
                CommonBean parentBean = getCategory(11);
                stories.add(bean);
                parentBean.extraUrl = AppEnvironment.getStringRes(R.string.just_download_story)
                        + bean.title;
                parentBean.childNum = stories.size();

                if (parent == null) {
                    bean.guid = bean.guid;
                } else {
                    bean.guid = parent.tableId + "";// 设置上级guid
                }
            }
        }
        // The id is marked saved before the database write, so it stays marked even if that write
        // fails.
        favoriteIds.put(bean.tableId, 1);

        boolean result = storyDb.replaceBean("melnodex_story_favorite_table", bean);
        // The event is posted only when the row was stored.
        if (result)
            EventBus.getDefault().post(
                    new BeanEventGroup.SecondaryBeanEvent(bean));
        return result;
    }

    // 插入最近收听
    public boolean addRecent(CommonBean bean) {
        // 如果直接是从最近收听列表的操作，则不操作
        if ("最近收听".equals(bean.guid)) {
            // A bean whose guid already carries the recent marker came from the recent list, so
            // nothing is stored and false is returned.
            return false;
        }

        CommonBean parentBean = getCategory(9);
        // The count grows on every stored call, even when replaceBean overwrites an existing row;
        // loadRecent recounts from the rows.
        parentBean.childNum++;
        parentBean.extraUrl = AppEnvironment.getStringRes(R.string.recent) + ":"
                + bean.title;

        // Tags the bean with the marker that the check above looks for next time.
        bean.guid = "最近收听";
        return storyDb.replaceBean("melnodex_story_recent_table", bean);
    }

    public boolean isDownloaded(int id) {
        // True only when a history record exists for the id, its kind equals the id, and its level
        // is 1. DownloadStateHandler sets level 1 when a file completes.
        StoryRecord record = DatabaseManager.getInstance().getHistoryHelper()
                .getByRid(id);
        return record != null && record.getKind() == id
                && record.getLevel() == 1;
    }

    public boolean checkDownloaded(CommonBean bean) {
        // Writes the map's answer into wordCount, the flag the load methods and the download
        // thread treat as file present.
        if (downloadedIds.containsKey(bean.tableId))
            bean.wordCount = 1;
        else
            bean.wordCount = 0;

        return (bean.wordCount == 1);
    }

    public boolean canShowFeedback() {
        // Sums the childNum of headers 1 to 4, skipping recent at index 0, and adds one per saved
        // collection. Example: songs 4, stories 3, animations 1, pictures 0 with seven entries
        // gives 8 + 2 = 10, so true.
        if (categoryList == null)
            loadCategories();
        boolean result = false;
        if (categoryList == null || categoryList.size() < 5)
            result = false;
        else {
            int count = 0;

            for (int i = 1; i < 5; i++) {
                count += categoryList.get(i).childNum;
            }
            count += (categoryList.size() - 5);
            result = count >= 10;
        }
        return result;
    }

    public PagedList<CommonBean> getSongs() {
        // Returns a fresh copy, so callers can change it without altering the cached list that the
        // other methods count.
        PagedList<CommonBean> arr = new PagedList<CommonBean>();
        arr.addAll(loadSongs());
        return arr;
    }

    public PagedList<CommonBean> getPictures() {
        PagedList<CommonBean> arr = new PagedList<CommonBean>();
        arr.addAll(loadPictures());
        return arr;
    }

    public PagedList<CommonBean> getStories() {
        PagedList<CommonBean> arr = new PagedList<CommonBean>();
        arr.addAll(loadStories());
        return arr;
    }

    public PagedList<CommonBean> getAnimations() {
        PagedList<CommonBean> arr = new PagedList<CommonBean>();
        arr.addAll(loadAnimations());
        return arr;
    }

    public PagedList<CommonBean> loadRecent() {
        // Queried on every call, not cached. A null result returns null and leaves the recent
        // header untouched.
        PagedList<CommonBean> list = storyDb.queryBeans(
                "melnodex_story_recent_table", "is_music=1 or is_music=0");

        if (list == null) {
            return null;
        }
        CommonBean category = getCategory(9);
        category.childNum = list.size();
        // The text is the recent string, then the count, then the shou string.
        category.extraUrl = AppEnvironment.getStringRes(R.string.recent) + category.childNum
                + AppEnvironment.getStringRes(R.string.shou);
        return list;
    }

    public void clearActiveControllers() {

        // Detaches the listener from every active bean while leaving the beans in the map and on
        // the stack.
        Iterator<HashMap.Entry<Integer, CommonBean>> it = activeBeans
                .entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry<Integer, CommonBean> entry = it.next();
            CommonBean bean = entry.getValue();
            if (bean != null) {
                bean.mediaSource = null;
            }
        }

    }

    public void setPlayStateListener(CommonBean bean, PlayStateListener l) {


        // Acts only on beans already active. It copies position and the listener onto the stored
        // instance, which may be a different object from the argument.
        if (activeBeans.get(bean.tableId) != null) {
            CommonBean tmpBean = activeBeans.get(bean.tableId);
            tmpBean.position = bean.position;
            tmpBean.mediaSource = l;
        }
    }

    public void recordPlay(Context context, CommonBean bean, CommonBean parent) {
        // 如果属于收藏
        if (isFavorite(bean)) {
            StoryRecord favRecord = DatabaseManager.getInstance().getHistoryHelper().getByRid(bean.tableId);
            if (favRecord != null && !TextUtils.isEmpty(favRecord.getName())) {
                restoreFromParent(StoryRecord.toCommonBean(favRecord), null);
            }

        } else {
            if (parent == null) {
                // With no parent the bean acts as its own parent, so the pid below ends in "_1";
                // e.g. id 42 gives "42_1".
                parent = CommonBean.copy(bean);
            }
            Map<String, String> params = new HashMap<String, String>();
            params.put("id", bean.tableId + "");
            params.put("name", bean.title);
            params.put("pid", parent.tableId + "_" + (parent.tableId == bean.tableId ?
                    "1" : "0"));
            // guid must be set before insertBean so that the history row carries the parent id.
            bean.guid = parent.tableId + "";
            DatabaseManager.getInstance().getHistoryHelper().insertBean(bean);
            DatabaseManager.getInstance().getDownloadHelper().addChildToCollection(parent, bean);

            if (bean.method != 16)
                DatabaseManager.getInstance().getDownloadHelper().markDownloaded(bean);

            EventBus.getDefault().post(
                    new BeanEvents.BeanEvent(bean));
            // The push makes this bean the next one downloaded, since the stack is last in, first
            // out. The map entry lets events and listeners find this instance.
            downloadQueue.push(bean);
            activeBeans.put(bean.tableId, bean);
            if (bean.mediaSource != null) {
                bean.mediaSource.onBeanChange(0, 0, bean);
            }
        }
    }

    public void recordPlayList(Context context, List<CommonBean> beans, CommonBean parent) {
        // Null or empty input is ignored, and a single bean goes through recordPlay unchanged.
        if (beans == null || beans.size() == 0)
            return;

        if (beans.size() == 1) {
            recordPlay(context, beans.get(0), parent);
            return;
        }

        // Without a parent, each bean is recorded separately and becomes its own parent in
        // recordPlay.
        if (parent == null) {
            for (CommonBean bean : beans) {
                recordPlay(context, bean, parent);
            }
        } else {
            Map<String, String> params = new HashMap<String, String>();
            params.put("list_id", parent.tableId + "");
            params.put("list_name", parent.title);
            params.put("list_size", beans.size() + "");

            // Unsaved beans are saved first, and then guid is set for every bean, including
            // pictures, which addFavorite leaves alone. Pushing in order A, B, C downloads C
            // first.
            for (CommonBean bean : beans) {
                if (!isFavorite(bean)) {
                    addFavorite(context, bean, parent);
                }
                bean.guid = parent.tableId + "";
                downloadQueue.push(bean);
                activeBeans.put(bean.tableId, bean);
                if (bean.mediaSource != null) {
                    bean.mediaSource.onBeanChange(0, 0, bean);
                }
            }

            // History and collection are written once for the whole list, and a single event with
            // a null bean announces the change.
            DatabaseManager.getInstance().getHistoryHelper().saveDownloads(beans);
            DatabaseManager.getInstance().getDownloadHelper().addChildrenToCollection(parent, beans);
            EventBus.getDefault().post(
                    new BeanEvents.BeanEvent(null));

        }
    }

    public void removeActive(List<CommonBean> beans) {
        if (beans == null || beans.size() == 0)
            return;

        for (CommonBean bean : beans) {
            // Removes the stored instance from the map and then from the stack. Stack.remove drops
            // only the first equal element, so a bean pushed twice leaves one copy behind.
            if (activeBeans.containsKey(bean.tableId)) {
                CommonBean fbean = activeBeans.remove(bean.tableId);
                downloadQueue.remove(fbean);
            }
        }
    }

    public void restoreFromParent(CommonBean bean, PlayStateListener callbacks) {

        // Needs a guid that parses to a positive id. Non-numeric text, such as the recent marker,
        // parses to 0 and stops here.
        if (bean == null || TextUtils.isEmpty(bean.guid)) {
            return;
        }

        int pid = 0;
        try {
            pid = Integer.parseInt(bean.guid);
        } catch (Exception e) {
        }

        if (pid <= 0) {
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("id", bean.tableId + "");
        params.put("name", bean.title);
        params.put("pid", bean.guid);

        // Nothing is queued unless the download helper accepts the id under that collection.
        boolean ret = DatabaseManager.getInstance().getDownloadHelper().addId(pid, bean.tableId);
        if (!ret)
            return;
        downloadQueue.push(bean);
        activeBeans.put(bean.tableId, bean);

        // The listener is attached and told of the bean only when one is given.
        if (callbacks != null) {
            bean.mediaSource = callbacks;
            callbacks.onBeanChange(0, 0, bean);
        }

    }

    public boolean clearRecent() {
        // The header is reset before the table is cleared and stays reset whatever clearRecent
        // returns.
        CommonBean category = getCategory(9);
        category.childNum = 0;
        category.extraUrl = AppEnvironment.getStringRes(R.string.just_cleared);
        boolean ret = storyDb.clearRecent();
        return ret;
    }

    /*
	 * 批量删除收藏，并刷新分类计数
	 */
    @SuppressWarnings("rawtypes")
    public boolean removeFavorites(List<CommonBean> beans, int mediaType) {
        // Each bean is treated as a collection: its children are found in history by parent id and
        // dropped from the lists and table. Counts are refreshed once after the loop.
        if (beans == null || beans.size() == 0)
            return false;

        for (CommonBean bean : beans) {
            if (bean != null) {
                List<StoryRecord> items = DatabaseManager.getInstance().getHistoryHelper().getByParentId(bean.tableId);
                removeFromCategories(items, mediaType);
            }
        }

        refreshCategoryCount(mediaType);
        DatabaseManager.getInstance().getDownloadHelper().removeBeans(beans);
        EventBus.getDefault().post(new BeanEvents.RefreshBeanEvent());
        return true;
    }

    /*
    * 批量删除一组收藏
    */
    @SuppressWarnings("rawtypes")
    public boolean removeFavoritesGroup(List<CommonBean> items, boolean fromHistory, CommonBean parent,

                                        int mediaType) {
        // Removes the items from memory and the table, then from history, before changing the
        // collection record.
        if (items == null || items.size() == 0)
            return false;

        removeFromCategories(items, mediaType);
        refreshCategoryCount(mediaType);
        DatabaseManager.getInstance().getHistoryHelper().deleteByRids(items);

        if (fromHistory) {
            // Uses only the first item's guid as the collection id, parsed as an integer.
            // Non-numeric text throws NumberFormatException here.
            DatabaseManager.getInstance().getDownloadHelper().deleteByRid(Integer.parseInt(items.get(0).guid));
        } else {
            // Otherwise the parent's count is lowered by the item count, e.g. three items give -3.
            DatabaseManager.getInstance().getDownloadHelper().updateCount(parent, -items.size(), mediaType);
        }

        EventBus.getDefault().post(new BeanEvents.RefreshBeanEvent());

        return true;
    }

    /****
     * 从收藏删除，更新相应的分类信息，并删除已下载文件.
     *
     * @param bean
     * @return
     */
    public boolean removeFavorite(CommonBean bean) {
        // The bean is removed from categoryList without deleting its file, then from its type list
        // with the file deleted. A totalPages value outside 0, 1, 4 and 5 touches only
        // categoryList.
        removeFromList(categoryList, bean, false); // 从分类列表删除

        if (bean.totalPages == 1) {
            CommonBean category = getCategory(10);
            removeAndDeleteFile(songs, bean);
            category.childNum = songs.size();
            category.extraUrl = "您下载了" + category.childNum + "首儿歌";
        } else if (bean.totalPages == 0) {
            CommonBean category = getCategory(11);
            removeAndDeleteFile(stories, bean);
            category.childNum = stories.size();
            category.extraUrl = "您下载了" + category.childNum + "首故事";
        } else if (bean.totalPages == 4) {
            CommonBean category = getCategory(17);
            removeAndDeleteFile(animations, bean);
            category.childNum = animations.size();
            category.extraUrl = "您下载了" + category.childNum + "首动画";
        } else if (bean.totalPages == 5) {
            CommonBean c = getCategory(20);
            removeAndDeleteFile(pictures, bean);
            c.childNum = pictures.size();
            c.extraUrl = "您收藏了" + c.childNum + "本绘本";
        }

        // The id is unmarked and the event posted before the row is deleted, so both happen even
        // if the delete fails.
        favoriteIds.remove(bean.tableId);
        EventBus.getDefault().post(
                new BeanEventGroup.PrimaryBeanEvent(bean));
        return storyDb.deleteById("melnodex_story_favorite_table", bean.tableId);
    }

    // 删除某个组下所有下载
    public boolean clearDownloads(boolean isSong) {
        // 删除歌曲所有文件
        ArrayList<CommonBean> list = new ArrayList<CommonBean>();
        if (isSong) {

            // Each bean is passed with the empty local list, so nothing is removed from songs
            // while it is being iterated. downloadedIds is still cleared and the file deleted, and
            // songs is then cleared in one step.
            if (songs != null && songs.size() > 0) {

                for (CommonBean bean : songs) {
                    removeAndDeleteFile(list, bean);
                    favoriteIds.remove(bean.tableId);
                }
                songs.clear();
                CommonBean f = getCategory(10);
                f.childNum = 0;
                f.extraUrl = "您下载了" + 0 + "首儿歌";
            }

        } else { // delete story
            // Same pattern for stories: file and id cleanup per bean, then a single clear,
            // avoiding a change to the list during the for-each loop.
            if (stories != null && stories.size() > 0) {
                for (CommonBean t : stories) {
                    removeAndDeleteFile(list, t);
                    favoriteIds.remove(t.tableId);
                }
                stories.clear();
                CommonBean f = getCategory(11);
                f.childNum = 0;
                f.extraUrl = "您下载了" + 0 + "首故事";
            }
        }
        // Rows are deleted by is_music 1 or 0 even when the in-memory list was already empty.
        return storyDb.deleteWhere("melnodex_story_favorite_table", "is_music="
                + (isSong ? "1" : "0"));
    }

    // 从最近删除
    public boolean removeRecent(CommonBean bean) {
        CommonBean category = getCategory(9);
        // Lowered by one per call; loadRecent recomputes the true count from the rows.
        category.childNum--;
        category.extraUrl = AppEnvironment.getStringRes(R.string.recent) + category.childNum
                + AppEnvironment.getStringRes(R.string.shou);
        return storyDb.deleteById("melnodex_story_recent_table", bean.tableId);
    }

    @SuppressWarnings("rawtypes")
    public void removeFromCategories(List items, int mediaType) {
        // Accepts StoryRecord and CommonBean elements mixed together. Any other element is skipped
        // and leaves its slot in ids null.
        if (items != null && items.size() > 0) {
            String[] ids = new String[items.size()];
            for (int i = 0; i < items.size(); i++) {
                CommonBean bean;
                if (items.get(i) instanceof StoryRecord)
                    bean = StoryRecord.toCommonBean((StoryRecord) items.get(i));
                else if (items.get(i) instanceof CommonBean)
                    bean = (CommonBean) items.get(i);
                else
                    continue;

                activeBeans.remove(bean.tableId);

                // Type 2 removes from animations with the file. Type 3 removes from songs with the
                // file and from stories without it. Other types only leave the active map and the
                // table.
                if (mediaType == 2)
                    removeFromList(animations, bean, true);
                else if (mediaType == 3) {
                    removeFromList(songs, bean, true);
                    removeFromList(stories, bean, false);
                }
                ids[i] = bean.tableId + "";
            }
            // All collected ids are deleted from the favorite table in one call.
            storyDb.deleteByIds("melnodex_story_favorite_table", ids);
        }
    }

    public void refreshCategoryCount(int mediaType) {
        // Recomputes header counts from the current list sizes: type 2 updates animations, type 3
        // updates stories and songs, and other types change nothing.
        if (mediaType == 2) {
            CommonBean p = getCategory(17);
            p.childNum = animations.size();
            p.extraUrl = "您收藏了" + p.childNum + "首动画";
        } else if (mediaType == 3) {
            CommonBean p = getCategory(11);
            p.childNum = stories.size();
            p.extraUrl = "您收藏了" + p.childNum + "首故事";

            p = getCategory(10);
            p.childNum = songs.size();
            p.extraUrl = "您收藏了" + p.childNum + "首儿歌";
        }
    }

    public void startDownloadThread() {
        Thread downloadThread = new Thread() {
            private CommonBean enqueueUnfinished() {
                if (!NetworkStateUtil.isConnectedCached()) {
                    return null;
                }
                for (int i = 0; i < songs.size(); i++) {
                    CommonBean bean = songs.get(i);
                    if (bean.wordCount == 0) {
                        downloadQueue.push(bean);
                        activeBeans.put(bean.tableId, bean);
                    }
                }
                for (int i = 0; i < stories.size(); i++) {
                    CommonBean bean = stories.get(i);
                    if (bean.wordCount == 0) {
                        downloadQueue.push(bean);
                        activeBeans.put(bean.tableId, bean);
                    }
                }
                for (int i = 0; i < animations.size(); i++) {
                    CommonBean bean = animations.get(i);
                    if (bean.wordCount == 0) {
                        bean.progress = 1;
                        downloadQueue.push(bean);
                        activeBeans.put(bean.tableId, bean);
                    }
                }

                return null;
            }

            private void renameFile(String from, String to) {
                // Failures are ignored, including a false result from renameTo.
                try {
                    File f = new File(from);
                    f.renameTo(new File(to));
                } catch (Exception e) {
                }
            }

            @Override
            public void run() {

                try {
                    // Waits ten seconds before the first pop; an interrupt only shortens the wait.
                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                }

                while (true) {
                    try {// 队列为空时等待
                        // Polls every 300 ms while the stack is empty, and also pauses 300 ms
                        // before each pop.
                        if (downloadQueue.empty()) {
                            Thread.sleep(300);
                            continue;
                        }
                        Thread.sleep(300);

                        CommonBean bean = downloadQueue.pop();
                        String extension = getMediaExtension(bean);

                        // Cleared while this attempt runs and set again only on failure below.
                        bean.isRecommend = false;

                        // All three paths share the key tableId plus "-0": a temp file for
                        // writing, the final file, and a fallback location.
                        String tmpFile = DownloadPaths.getTempFilePath(bean.tableId + "-" + 0,
                                extension);
                        String filePath = DownloadPaths.getDownloadFilePath(bean.tableId + "-"
                                + 0, extension);
                        String jsonName = DownloadPaths.getDownloadPathOrDefault(bean.tableId + "-" + 0,
                                extension);
                        File file = new File(filePath);
                        // A final file already in place counts as done: the flag is saved and
                        // completion is reported without any download.
                        if (file.exists()) {
                            downloadedIds.put(bean.tableId, 1);
                            bean.wordCount = 1;
                            storyDb.replaceBean(
                                    "melnodex_story_favorite_table", bean);
                            handler.sendMessage(handler.obtainMessage(
                                    134217737, 0, bean.tableId));
                            continue;
                        }
                        file = new File(jsonName);
                        // A file at the fallback path counts only for totalPages 4; it is renamed
                        // into the final path.
                        if (file.exists() && bean.totalPages == 4) {
                            renameFile(jsonName, filePath);
                            downloadedIds.put(bean.tableId, 1);
                            bean.wordCount = 1;
                            storyDb.replaceBean(
                                    "melnodex_story_favorite_table", bean);
                            handler.sendMessage(handler.obtainMessage(
                                    134217737, 0, bean.tableId));
                            continue;
                        }

                        // Beans with chapters also check the fallback path keyed by the chapter
                        // count, e.g. id 42 with 3 chapters gives "42-3".
                        if (bean.totalChapters > 0) {
                            jsonName = DownloadPaths.getDownloadPathOrDefault(bean.tableId + "-"
                                    + bean.totalChapters, extension);
                            file = new File(jsonName);
                            if (file.exists() && bean.totalPages == 4) {
                                renameFile(jsonName, filePath);
                                downloadedIds.put(bean.tableId, 1);
                                bean.wordCount = 1;
                                storyDb.replaceBean(
                                        "melnodex_story_favorite_table", bean);
                                handler.sendMessage(handler.obtainMessage(
                                        134217737, 0, bean.tableId));
                                continue;
                            }
                        }

                        // The downloader writes to the temp file and reports through the handler.
                        // A failed attempt is retried once, only when the network is up and the
                        // URL was refreshed.
                        PlayDownloader downloader = new PlayDownloader(tmpFile,
                                handler, bean, true);
                        boolean finished = downloader.doDownload2();
                        if (!finished
                                && NetworkStateUtil.isConnected2()
                                && downloader.refreshUrlIfNeeded()) {
                            finished = downloader.doDownload2();
                        }

                        if (finished) {
                            downloadedIds.put(bean.tableId, 1);
                            bean.wordCount = 1;
                            // its list in memory is told too, as after a restart (loadSongs...),
                            // on the main thread that reads those lists
                            handler.post(() -> {
                                if (!isFavorite(bean)) {
                                    addFavorite(null, bean, null);
                                }
                            });
                            // wordCount 1 is stored before the temp file is moved to the final
                            // path, then completion is reported.
                            storyDb.replaceBean(
                                    "melnodex_story_favorite_table", bean);
                            renameFile(tmpFile, filePath);
                            handler.sendMessage(handler.obtainMessage(
                                    134217737, 0, bean.tableId));
                        } else if (!finished) { // 下载失败，发送失败消息
                            // A failed bean is not pushed back; it is attempted again only if
                            // something queues it.
                            bean.isRecommend = true;
                            handler.sendMessage(handler.obtainMessage(
                                    134217731, 0, bean.tableId));
                        }
                    } catch (Exception ex) {
                        // Any exception is printed and the loop goes on, so the thread keeps
                        // running for the life of the process.
                        ex.printStackTrace();
                    }
                }
            }
        };

        downloadThread.start();
    }

    /**
     * Types 9, 10, 11, 17 and 20 map to indexes 0 to 4, e.g. 17 returns the animation header at
     * index 3. Any other type returns null.
     */
    public CommonBean getCategory(int type) {
        if (categoryList == null) {
            loadCategories();
        }
        // 最近，就返回最近
        if (type == 9) {
            return categoryList.get(0);
        }
        // 儿歌，就返回儿歌
        if (type == 10) {
            return categoryList.get(1);
        }
        // 故事下载
        if (type == 11) {
            return categoryList.get(2);
        }
        // 动画
        if (type == 17) {
            return categoryList.get(3);
        }
        // 绘本
        if (type == 20) {
            return categoryList.get(4);
        }
        return null;
    }

    public CommonBean getActiveBean(int id) {
        // Returns null for ids not currently active.
        if (activeBeans.containsKey(id)) {
            return activeBeans.get(id);
        }
        return null;
    }

    public List<CommonBean> loadCategories() {
        // Built only once; the headers are added in the order getCategory's indexes expect.
        if (categoryList != null) {
            return categoryList;
        }
        categoryList = new PagedList<CommonBean>();
		/*
		 * 获取所有分类，下标与 getCategory 对应
		 */
        CommonBean category = new CommonBean();
        category.title = AppEnvironment.getStringRes(R.string.recent);
        category.method = 9;
        categoryList.add(category);

        category = new CommonBean();
        category.title = AppEnvironment.getStringRes(R.string.download_song);
        category.method = 10;
        categoryList.add(category);

        category = new CommonBean();
        category.title = AppEnvironment.getStringRes(R.string.download_story);
        category.method = 11;
        categoryList.add(category);

        category = new CommonBean();
        category.title = AppEnvironment.getStringRes(R.string.download_ani);
        category.method = 17;
        categoryList.add(category);

        category = new CommonBean();
        category.title = AppEnvironment.getStringRes(R.string.download_picture);
        category.method = 20;
        categoryList.add(category);

        // 加载收藏数据，归入相应目录
        List<CommonBean> results = storyDb.queryBeans(
                "melnodex_story_favorite_table", "is_music=3 or is_music=6 or is_music=7 or is_music=8");
        if (results != null) {
            categoryList.addAll(results);
            for (int i = 0; i < results.size(); i++) {
                results.get(i).isChecked = true;// 设置收藏过了，放到收藏列表里
                favoriteIds.put(results.get(i).tableId, 1);
            }
        }
        return categoryList;
    }

    public boolean shouldShowGradeHint() {
        // False while the preference is true, and true when it is unset. Otherwise true if any
        // list has more than three beans or at least one collection is saved.
        if (PrefUtils.getBoolean(
                "grade_first_show", true))
            return false;
        return songs.size() > 3 || stories.size() > 3 || categoryList.size() > 5
                || animations.size() > 3 || pictures.size() > 3;
    }

    /**
     * Loaded once from is_music=1 rows, with the same marking and header update as the other load
     * methods.
     */
    public List<CommonBean> loadSongs() {
        if (songs != null) {
            return songs;
        }

        songs = storyDb.queryBeans(
                "melnodex_story_favorite_table", "is_music=1");
        if (songs == null) {
            songs = new PagedList<CommonBean>();
        }

        for (int i = 0; i < songs.size(); i++) {
            CommonBean bean = songs.get(i);
            bean.isChecked = true;// 设置收藏过了，放到收藏列表里
            favoriteIds.put(bean.tableId, 1);
            if (bean.wordCount == 1)
                downloadedIds.put(bean.tableId, 1);
        }
        CommonBean category = getCategory(10);
        category.extraUrl = "您收藏了" + songs.size() + "首儿歌";
        category.childNum = songs.size();
        return songs;
    }

    /**
     * Loaded once from is_music=0 rows, updating the story header.
     */
    public List<CommonBean> loadStories() {
        if (stories != null) {
            return stories;
        }

        stories = storyDb.queryBeans(
                "melnodex_story_favorite_table", "is_music=0");
        if (stories == null) {
            stories = new PagedList<CommonBean>();
        }

        for (int i = 0; i < stories.size(); i++) {
            CommonBean bean = stories.get(i);
            bean.isChecked = true;// 设置收藏过了，放到收藏列表里
            favoriteIds.put(bean.tableId, 1);
            if (bean.wordCount == 1)
                downloadedIds.put(bean.tableId, 1);
        }
        // 更新父的字段
        CommonBean parent = getCategory(11);
        parent.extraUrl = "您收藏了" + stories.size() + "首故事";
        parent.childNum = stories.size();
        return stories;
    }

    private void removeAndDeleteFile(List<CommonBean> list, CommonBean bean) {
        removeFromList(list, bean, true);
    }

    public boolean addFavoriteDefault(Context context, CommonBean bean) {
        return addFavorite(context, bean, null);
    }

    public boolean isActive(int id) {
        return activeBeans.containsKey(id);
    }

    public boolean isFavorite(CommonBean bean) {
        // Also writes the answer into isChecked, so calling it changes the bean.
        boolean ret = false;
        ret = favoriteIds.containsKey(bean.tableId);
        bean.isChecked = ret;
        return ret;
    }

    public void setHandler(Handler h) {
        // After this, the download thread's reports go to the new handler and no longer reach
        // DownloadStateHandler.
        handler = h;
    }

    public String getMediaExtension(CommonBean bean) {
        // Always mp4 whatever the bean, so the temp, final and fallback paths for one id always
        // agree.
        return "mp4";
    }

    /**
     * Receives the download thread's messages on the main thread (arg2 is the bean's id). When a
     * file is complete (134217737) its DOWN_DATA record is marked done (level 1), which the
     * download lists and isDownloaded read, and counted for its album; progress and failure
     * messages change nothing stored.
     */
    private class DownloadStateHandler extends Handler {
        DownloadStateHandler() {
            // Bound to the main looper, so handleMessage and the runnables the thread posts run on
            // the main thread whatever thread built it.
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            // Only the completion message is acted on; all others return at once.
            if (msg.what != 134217737) {
                return;
            }
            StoryRecord record = DatabaseManager.getInstance().getHistoryHelper().getByRid(msg.arg2);
            if (record.getKind() == msg.arg2) {
                record.setLevel(1);
                DatabaseManager.getInstance().getHistoryHelper().insertList(Collections.singletonList(record));
                // a video (method 16) counts for its album only now (recordPlay leaves it pending)
                DatabaseManager.getInstance().getDownloadHelper().markDownloaded(StoryRecord.toCommonBean(record));
            }
            // Posts the active instance for the id, or null when that bean is not active.
            EventBus.getDefault().post(new BeanEvents.BeanEvent(activeBeans.get(msg.arg2)));
        }
    }
}
