/*
 * Singleton that supplies a parsed LyricSource for a song. loadLyric does nothing if that song
 * already loaded with state SUCCESS. Otherwise it tries a cached .lrc or .lrcx file in the
 * directory from DataPathManager.getPath(4), and if that returns false it starts a thread that
 * downloads the lyric, parses it and writes it to the same cache. The lyric, songId and state
 * fields are written by whichever path ran and read back through getLyric and getState. The parser
 * is picked by an lrcx prefix, file suffix or URL suffix.
 */
package com.melnodex.child.story.lyric;

import android.net.ParseException;
import android.text.TextUtils;

import com.melnodex.base.log.Logger;
import com.melnodex.child.story.base.network.ServerApi;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.mgr.DataPathManager;
import com.melnodex.child.story.media.PlaybackState;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public final class LyricLoader implements LyricProvider {
	private static final String TAG = "LyricsMgrImpl";

	/**
	 * Created eagerly; callers reach it through getInstance.
	 */
	private static LyricLoader INSTANCE = new LyricLoader();

	private LyricSource lyric = null;
	private int songId;

	private Lyrics.FetchState state = Lyrics.FetchState.INITIALIZATION;

	private LyricParser lrcParser = new LrcParser();

	private LyricParser lrcxParser = new LrcxParser();

	private LyricLoader() {
	}

	/**
	 * Returns false only when neither cache file exists or an exception is thrown. A parse that
	 * yields null sets FAIL but still returns true, so no download follows.
	 */
	private boolean loadLocal(CommonBean song) {
		try {
			File mFile = new File(new File(
					DataPathManager.getPath(4)), song.tableId
					+ ".lrc");
			File diskLRCFileX = new File(new File(
					DataPathManager.getPath(4)), song.tableId
					+ ".lrcx");

			if (!mFile.exists() && !diskLRCFileX.exists()) {
				return false;
			}
			// When both files exist the .lrc file is used.
			if (!mFile.exists()) {
				mFile = diskLRCFileX;
			}

			// The file is read into a buffer sized by its length and decoded with the platform
			// default charset.
			byte[] by = new byte[(int) mFile.length()];
			FileInputStream fin = new FileInputStream(mFile);
			fin.read(by, 0, (int) mFile.length());
			fin.close();
			String lrcContent = new String(by);

			if (lrcContent.startsWith("lrcx")
					|| mFile.getName().endsWith("lrcx")) {
				lyric = lrcxParser.parse(lrcContent);
			} else {
				lyric = lrcParser.parse(lrcContent);
			}

			if (lyric == null) {
				setState(Lyrics.FetchState.FAIL);
			} else {
				setState(Lyrics.FetchState.SUCCESS);
				// songId is recorded only on success, so loadLyric tries again for this song after
				// a failure.
				songId = song.tableId;
			}
		} catch (Exception e) {
			setState(Lyrics.FetchState.FAIL);
			return false;
		}

		return true;
	}

	/**
	 * Replaces any cached file for the song; if writing throws IOException, the partial file is
	 * deleted.
	 */
	private void saveLyric(CommonBean song, String strLyric,
			String fileExtend) {
		if (song == null) {
			return;
		}
		File dir = new File(DataPathManager.getPath(4));
		if (!dir.exists()) {
			dir.mkdir();
		}
		File f = new File(dir, song.tableId + fileExtend);
		if (f.exists()) {
			f.delete();
		}
		try {
			f.createNewFile();
			f.setLastModified(System.currentTimeMillis());
			FileOutputStream fos = new FileOutputStream(f);
			// Encoded with the default charset, matching the decoding in loadLocal.
			byte[] bytes = strLyric.getBytes();
			fos.write(bytes);
			fos.close();
		} catch (IOException ex) {
			f.delete();
		}
	}

	@Override
	public void setState(Lyrics.FetchState state) {
		this.state = state;
	}

	/**
	 * Does nothing; lyrics arrive only through loadLyric.
	 */
	@Override
	public void bindLyric(Lyrics.SearchState sort, LyricSource lyric, boolean force) {
	}

	@Override
	public Lyrics.FetchState getState() {
		return state;
	}

	@Override
	public void loadLyric(final CommonBean song) {
		// Work is done when the song differs from the loaded one, the last state is not SUCCESS,
		// or no lyric is held.
		if (song != null
				&& (song.tableId != songId || getState() != Lyrics.FetchState.SUCCESS || lyric == null)) {
			// When PlaybackState.mIndex is outside the chapter list, the state becomes FAIL and
			// nothing is loaded.
			if (PlaybackState.mIndex < PlaybackState.mChapterList.size()) {
				setState(Lyrics.FetchState.SEARCHING);
				if (!loadLocal(song)) {
					downloadLyric(song);
				}
			} else {
				setState(Lyrics.FetchState.FAIL);
			}
		}
	}

	public void downloadLyric(final CommonBean song) {
		Thread task = new Thread() {
			// Returns the body decoded as UTF-8 for status 200, and null for any other status or a
			// read error.
			private String fetch(String url) throws Exception {
				HttpGet httpRequest = new HttpGet(url);
				HttpClient httpclient = new DefaultHttpClient();
				HttpResponse httpResponse = httpclient.execute(httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					try {
						return EntityUtils.toString(httpResponse.getEntity(),
								"UTF-8");
					} catch (IOException | ParseException e) {
						return null;
					}
				}
				return null;
			}

			@Override
			public void run() {
				try {
					String url = ServerApi.BASE_HOST
							+ "/baby/v1/bb.php?type=lyric&rid=" + song.tableId;
					Logger.d(TAG, "歌词url：" + url);
					// The first response holds the address of the lyric file, and the second
					// request fetches its content. An empty address leads to an empty string being
					// parsed.
					String lrcUrl = fetch(url);
					Logger.d(TAG, "歌词下载url：" + lrcUrl);
					String content = TextUtils.isEmpty(lrcUrl) ? "" : fetch(lrcUrl);
					String filetype = ".lrc";
					if (lrcUrl != null && lrcUrl.endsWith("lrcx")) {
						filetype = ".lrcx";
						lyric = lrcxParser.parse(content);
					} else {
						lyric = lrcParser.parse(content);
					}
					if (lyric == null) {
						setState(Lyrics.FetchState.FAIL);
					} else {
						// The file is saved before SUCCESS is set, so the cache already exists by
						// the time success is reported.
						saveLyric(song, content, filetype);
						setState(Lyrics.FetchState.SUCCESS);
						songId = song.tableId;
					}
				} catch (Exception e) {
					e.printStackTrace();
					setState(Lyrics.FetchState.FAIL);
				}
			}
		};
		task.start();

	}

	@Override
	public void preload(CommonBean song) {

	}

	@Override
	public LyricSource getLyric() {
		return this.lyric;
	}

	@Override
	public void init() {
	}

	public void release() {
	}

	public static LyricLoader getInstance() {
		return INSTANCE;
	}

}
