package com.melnodex.child.story.lyric;

import android.text.TextUtils;

import java.util.List;

/**
 * 基本的歌词数据。
 */
public class LrcLyric implements LyricSource {

	/// 歌词信息。
	private String title = null;      // id
	private String album = null;      // source, 专辑名 
	private String artist = null;     // name, 歌手名
	@SuppressWarnings("unused")
	private String creator = null;    // path, 编辑者
	private long offset = 0;          // 延迟时间，毫秒。
	
	private List<String> lines = null;     // 行内容
	private List<Integer> times = null;    // 行时间标记
	
	private int currentIndex = 0;     // 上一次检查的行索引
	private Integer currentTime;     // 当前行的起始时间，用于判断是否还停留在当前行
	private Integer nextTime = currentTime = Integer.MAX_VALUE;     // 下一行的起始时间(即当前行的结束时间)，用于判断是否进入下一行
	
	/**
	 * 安全的取得一行的时间。
	 * @param i 需要得到时间的歌词行
	 * @return 如果该行时间已定义，返回时间，否则返回一个最大值
	 */
	private Integer timeAt(int i) {
		// Any index past the last line yields MAX_VALUE, so the last line is treated as never
		// ending.
		if ((i >= 0) && (i < times.size()))
			return times.get(i);
		
		return Integer.MAX_VALUE;
	}
	
	@Override
	public boolean fillPosition(long lPls, Lyrics.LyricProgress posn) {
		// The tag offset shifts the clock, e.g. offset 500 and player position 1800 give lPos
		// 1300.
		long lPos = lPls - offset;
		if (posn == null) return false;
		
		// Positions under 300 ms count as not started and leave the cached window untouched.
		if (lPos < 300L) {
			posn.lineIndex = 0;
			posn.percent = 0;
			return false;
		}
		
		if (lPos >= currentTime) {
			if (lPos < nextTime) {
				posn.lineIndex = currentIndex;
				// Two lines with equal start times have zero width, so the line is reported
				// complete and the division is skipped.
				if (nextTime - currentTime == 0)
					posn.percent = 100;
				else
					posn.percent = (int)(100.0f * (lPos - currentTime) / (nextTime - currentTime) + 0.5f);
				return true;
			}
			
			// The position is past the cached line's end, so the scan resumes at the following
			// line.
			currentIndex ++;
		} else {
			if (currentIndex == 0) {
				posn.lineIndex = 0;
				posn.percent = 0;
				return false;
			} else {
				currentIndex = 0;
			}
		}
		
		for (int i = currentIndex; i < times.size(); ++ i) {
			nextTime = times.get(i);
			if (lPos < nextTime) {
				if (i == 0) {
					currentTime = nextTime;
					nextTime = timeAt(i + 1);
					posn.lineIndex = currentIndex;
					posn.percent = 0;
					return false;
				}
				
				currentIndex = i - 1;
				currentTime = times.get(i - 1);
				posn.lineIndex = currentIndex;
				if (nextTime - currentTime == 0)
					posn.percent = 100;
				else
					posn.percent = (int)(100.0f * (lPos - currentTime) / (nextTime - currentTime) + 0.5f);
				return true;
			}
		}
		
		// No start time lies beyond lPos, so the last line is current.
		currentIndex = times.size() - 1;
		currentTime = times.get(currentIndex);
		nextTime = timeAt(currentIndex + 1);
		posn.lineIndex = currentIndex;
		// nextTime is MAX_VALUE here, so the percent stays near 0; 3000 ms into the last line
		// gives 3000/(MAX_VALUE - start), which rounds to 0.
		if (nextTime - currentTime == 0)
			posn.percent = 100;
		else
			posn.percent = (int)(100.0f * (lPos - currentTime) / (nextTime - currentTime) + 0.5f);
		return true;
	}
	
	/**
	 * 为歌词设置基本的标签信息。这些数据来自于LRC文件。
	 * 
	 * LRC文件的标签格式是：[key:value]
	 * 
	 * @param key 标签名
	 * @param val 标签值
	 */
	void setTag(String key, String val) {
		if (TextUtils.isEmpty(key)) return;
		if (TextUtils.isEmpty(val)) return;
		
		// Only ti, al, ar, by and offset are kept; other keys are ignored.
		if (key.equals("ti")) {
			title = val;
		} else if (key.equals("al")) {
			album = val;
		} else if (key.equals("ar")) {
			artist = val;
		} else if (key.equals("by")) {
			creator = val;
		} else if (key.equals("offset")) {
			try {
				// A non-numeric offset falls back to 0.
				offset = Long.valueOf(val);
			} catch (NumberFormatException ex) {
				ex.printStackTrace();
				offset = 0;
			}
		}
	}
	
	/**
	 * 为歌词设置数据。两个歌词各行的数据文件保存在数组中，而且必须一一对应。
	 * @param lnDat 歌词内容列表
	 * @param lnTimes 歌词时间列表
	 */
	public void setData(List<String> lnDat, List<Integer> lnTimes) {
		// The forward scan in fillPosition relies on lnTimes being in ascending order.
		currentIndex = 0;
		
		if ((lnDat == null) || (lnTimes == null)) {
			lines = null;
			times = null;
			currentTime = nextTime = Integer.MAX_VALUE;
			return;
		}
		
		// The lists are kept as given, not copied.
		lines = lnDat;
		times = lnTimes;
		
		if (times.isEmpty()) {
			currentTime = nextTime = Integer.MAX_VALUE;
		} else {
			currentTime = times.get(currentIndex);
			nextTime = timeAt(currentIndex + 1);
		}
	}
	
	@Override
	public String getId() {
		return title;
	}
	
	@Override
	public String getName() {
		return artist;
	}
	
	@Override
	public String getPath() {
		return creator;
	}
	
	@Override
	public List<Integer> getTimeTags() {
		return times;
	}
	
	@Override
	public String getSource() {
		return album;
	}
	
	@Override
	public List<String> getLines() {
		return lines;
	}
	
	@Override
	public Lyrics.LyricFormat getType() {
		return Lyrics.LyricFormat.LRC;
	}

	@Override
	public void seekTo(long lPos) {
		currentIndex = 0;
		currentTime = ((times == null) || times.isEmpty()) ? Integer.MAX_VALUE : times.get(0);
		nextTime = (times == null) ? Integer.MAX_VALUE : timeAt(1);
	}
}
