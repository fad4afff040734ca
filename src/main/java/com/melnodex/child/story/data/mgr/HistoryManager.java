/*
 * Remembers play lists by collection id, both in a map and as one JSON file each in a playlist
 * folder under the cache directory. A marker file holds the id of the list played last. save
 * updates memory and disk together. load reads the marker lazily on its first call, and load by id
 * checks the current list, then the map, then the file, caching whatever it reads. Methods that
 * touch the shared map or current are synchronized on the single enum instance, and write rewrites
 * the marker only when the list it writes is the current one.
 */
package com.melnodex.child.story.data.mgr;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.parser.CommonBeanParser;
import com.melnodex.child.story.media.data.PlayList;
import com.melnodex.child.story.media.data.PlayMode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * 播放列表历史：按专辑（列表所属书籍的 tableId）保存最近一次的播放列表和播放位置，并记住最后播放的列表。
 * Lists are kept in memory and written as JSON files under DataPathManager's cache directory,
 * so they survive a restart.
 */
public enum HistoryManager {
    Ins;

    private static final String DIR_NAME = "playlist";
    private static final String CURRENT_FILE = "current";

    /**
     * Keyed by collection id and filled by saves and successful reads, so each id's file is read
     * at most once; a failed read is not cached and is tried again next time.
     */
    private final HashMap<Integer, PlayList> lists = new HashMap<>();
    private PlayList current;
    /**
     * Set once the marker has been tried, even when it was missing or bad, so load reads the
     * marker file at most once per process.
     */
    private boolean currentLoaded;

    /**
     * 保存播放列表并设为最后播放的列表
     */
    public synchronized void save(PlayList playList) {
        if (playList == null) {
            return;
        }
        current = playList;
        // Marking the list as loaded keeps a later load from replacing it with the list the old
        // marker file pointed to.
        currentLoaded = true;
        lists.put(playList.getCollectionId(), playList);
        // Because current is already this list, the write also rewrites the marker to its id.
        write(playList);
    }

    public void save(CommonBean book, int index, PagedList<CommonBean> list) {
        save(new PlayList(book, list, index));
    }

    /**
     * 更新最后播放列表的播放位置
     */
    public synchronized void updateIndex(int index) {
        // Only the last played list is updated, and its whole file is rewritten, not just the
        // index.
        PlayList playList = load();
        if (playList == null) {
            return;
        }
        playList.setCurIndex(index);
        write(playList);
    }

    /**
     * @return 最后播放的列表，没有时为null
     */
    public synchronized PlayList load() {
        if (!currentLoaded) {
            currentLoaded = true;
            String id = readText(new File(getDir(), CURRENT_FILE));
            if (id != null) {
                try {
                    // The marker holds only the id as text, for example "42", which is then
                    // resolved through load(42).
                    current = load(Integer.parseInt(id.trim()));
                } catch (NumberFormatException e) {
                    current = null;
                }
            }
        }
        return current;
    }

    /**
     * @param collectionId 专辑id
     * @return 该专辑保存的播放列表，没有时为null
     */
    public synchronized PlayList load(int collectionId) {
        // The current list is checked before the map and the files.
        if (current != null && current.getCollectionId() == collectionId) {
            return current;
        }
        PlayList playList = lists.get(collectionId);
        if (playList == null) {
            playList = read(collectionId);
            if (playList != null) {
                lists.put(collectionId, playList);
            }
        }
        return playList;
    }

    /**
     * @return 最后播放列表的副本，改动它不影响保存的历史
     */
    public synchronized PlayList readOnly() {
        PlayList playList = load();
        if (playList == null) {
            return null;
        }
        // The copy gets the book, items and position of the list, and the lines after it copy the
        // play mode and local flag.
        PlayList copy = new PlayList(playList.mParentBook, playList, playList.getCurIndex());
        copy.setPlayMode(playList.getPlayMode(null));
        copy.setLocal(playList.isLocalList());
        return copy;
    }

    /**
     * @return 专辑上次播放到的节目 tableId，没有记录时为0
     */
    public static int getAlbumLastPlayedRid(int albumId) {
        PlayList playList = Ins.load(albumId);
        // 0 means no history, both when nothing is stored and when the stored list has no data.
        if (playList == null || !playList.isDataAvaliable()) {
            return 0;
        }
        return playList.getPlayingRid();
    }

    private static File getDir() {
        // Resolved on each call, so the folder is created again if it was deleted.
        File dir = new File(DataPathManager.getPath(DataPathManager.CACHE), DIR_NAME);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    private void write(PlayList playList) {
        CommonBeanParser parser = CommonBeanParser.getInstance();
        try {
            JSONObject json = new JSONObject();
            if (playList.mParentBook != null) {
                json.put("book", parser.serialize(playList.mParentBook));
            }
            json.put("index", playList.getCurIndex());
            // The mode is stored by its enum name, which read turns back with valueOf.
            json.put("mode", playList.getPlayMode(null).name());
            json.put("local", playList.isLocalList());
            json.put("hasmore", playList.HasMore());
            JSONArray array = new JSONArray();
            for (CommonBean bean : playList) {
                array.put(parser.serialize(bean));
            }
            json.put("list", array);
            int id = playList.getCollectionId();
            writeText(new File(getDir(), String.valueOf(id)), json.toString());
            // A list that is not the current one only gets its own file written.
            if (playList == current) {
                writeText(new File(getDir(), CURRENT_FILE), String.valueOf(id));
            }
        } catch (JSONException | IOException e) {
            // Serialization and disk errors are printed and dropped, so the lists in memory can be
            // ahead of the files.
            e.printStackTrace();
        }
    }

    private PlayList read(int collectionId) {
        String text = readText(new File(getDir(), String.valueOf(collectionId)));
        if (text == null) {
            return null;
        }
        CommonBeanParser parser = CommonBeanParser.getInstance();
        try {
            JSONObject json = new JSONObject(text);
            JSONObject book = json.optJSONObject("book");
            PagedList<CommonBean> items = new PagedList<>();
            JSONArray array = json.optJSONArray("list");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    // Items the parser returns as null are skipped, so the list can be shorter
                    // than the stored array while the index stays as stored.
                    CommonBean bean = parser.parse(array.getJSONObject(i));
                    if (bean != null) {
                        items.add(bean);
                    }
                }
            }
            items.setHasMore(json.optBoolean("hasmore", false));
            PlayList playList = new PlayList(book == null ? null : parser.parse(book), items,
                    json.optInt("index", 0));
            // An unknown mode name makes valueOf throw IllegalArgumentException, which the catch
            // below turns into null, so the whole list is dropped.
            playList.setPlayMode(PlayMode.valueOf(json.optString("mode", PlayMode.ORDER.name())));
            playList.setLocal(json.optBoolean("local", false));
            return playList;
        } catch (JSONException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String readText(File file) {
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            // Sized from the file length. If the stream ends early the loop stops, and only the
            // bytes actually read are decoded.
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
            return new String(data, 0, off, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    private static void writeText(File file, String text) throws IOException {
        // Replaces the whole file on each write.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }
}
