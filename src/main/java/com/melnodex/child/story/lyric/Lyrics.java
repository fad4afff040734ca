/*
 * Groups the enums and small holders shared by the lyric code. FetchState is the provider's
 * progress, which DrawLyricView reads to choose between the searching text, the empty text and the
 * lyric lines. LyricProgress is the pair that LyricSource.fillPosition writes for a playback time.
 */
package com.melnodex.child.story.lyric;

public final class Lyrics {
	public static final String LOG_TAG = "LyricsMgr";

	public static enum SearchState {
		BEGIN, SUCCESS, FAILED, NONE,
	}

	public static enum DisplayMode {
		LIST,
		CONTENT,
		NONE,
	}

	public static enum FetchState {
		INITIALIZATION,
		SEARCHING,
		SUCCESS,
		FAIL,
		CANCEL,
	}

	public static enum PicType {
		HEADPIC, BACKGROUNDPIC;
		public String getString() {
			if (this.equals(HEADPIC))
				return "HeadPic";
			if (this.equals(BACKGROUNDPIC))
				return "BackgroundPic";
			return "";
		}
	}

	public static enum LyricFormat {
		LRC, LRCX;

		public boolean isLRCX() {
			return this.equals(LRCX);
		}
	}

	public static class LyricInfo {
		public String title;
		public String artist;
		public String album;

		public LyricInfo(String title2, String artist2, String album2) {
			this.title = title2;
			this.artist = artist2;
			this.album = album2;
		}
	}

	public static class LyricFile {
		boolean valid;

		String path;

		LyricFormat format;
	}

	public static class LyricBytes {
		byte[] data;
		boolean compressed;
	}

	/**
	 * DrawLyricView treats a lineIndex of -1 as no current line and holds the scroll at rest; it
	 * uses percent as percent * textWidth / 100 to split the highlight.
	 */
	public static class LyricProgress {
        public int lineIndex;
		public int percent;
	}

	public static class LyricTimes {
        Integer start;
        Integer middle;
        Integer end;
	}
}
