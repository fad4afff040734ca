/*
 * Tracks the current lyric line like the plain LRC class and adds a percent measured by per-word
 * timing. updateLine finds the line and updates the cached window of currentLine, currentTime and
 * nextTime. fillPosition calls it first and then overwrites posn.percent with a value derived from
 * that line's word list. setData takes a third list holding one word list per line, indexed by
 * line number, alongside the line texts and start times.
 */
package com.melnodex.child.story.lyric;

import android.text.TextUtils;

import java.util.List;

/**
 * 实现了具有逐字处理功能的歌词数据。
 */
public final class LrcxLyric implements LyricSource {
	
	/// 歌词信息。
	private String title = null;      // id
	private String album = null;      // source, 专辑名 
	private String artist = null;     // name, 歌手名
	@SuppressWarnings("unused")
	private String creator = null;    // path, 编辑者
	private long offset = 0;          // 延迟时间，毫秒。
	
	private List<String> lines = null;     // 行内容
	private List<Integer> times = null;    // 行时间标记
	private List<List<Lyrics.LyricTimes>> wordTimes = null;    // 行内词时间标记
	
	private int currentLine = 0;     // 上一次检查的行索引
	private Integer currentTime;     // 当前行的起始时间，用于判断是否还停留在当前行
	private Integer nextTime = currentTime = Integer.MAX_VALUE;     // 下一行的起始时间(即当前行的结束时间)，用于判断是否进入下一行
	
	/**
	 * 安全的取得一行的时间。
	 * @param i 需要得到时间的歌词行
	 * @return 如果该行时间已定义，返回时间，否则返回一个最大值
	 */
	private Integer timeAt(int i) {
		if ((i >= 0) && (i < times.size()))
			return times.get(i);
		
		return Integer.MAX_VALUE;
	}
	
	@Override
	public boolean fillPosition(long lPls, Lyrics.LyricProgress posn) {
		// updateLine sets posn.lineIndex and currentTime, which the word pass below depends on.
		// Lines with no entry in wordTimes keep the line-based percent.
		if (!updateLine(lPls, posn)) return false;

		//posn.lineIndex里代表当前行号
		if (posn.lineIndex >= wordTimes.size()) return true;
		
		// The position is made relative to the current line's start, e.g. a line starting at 4000
		// with the position at 4600 and offset 0 gives 600.
		long lPos = lPls - offset - currentTime;
		//根据lPos和posn.lineIndex判断，是否处于某一字上
		List<Lyrics.LyricTimes> wordList = wordTimes.get(posn.lineIndex);
		for (Lyrics.LyricTimes aWordTime: wordList) {
			// The position is before this word's middle, so the percent uses start alone; start 2
			// in a four-word list gives round(100*2/4) = 50.
			if (lPos < aWordTime.middle) {
				// 还没到这个字呢。
				posn.percent = (int) (100.0f * aWordTime.start / wordList.size() + 0.5f);
				return true;
			}
			
			// Already past this word's end, so the next word is checked.
			if (lPos > aWordTime.end) continue;
			
			// Between middle and end the percent is interpolated: start 1, middle 200, end 600,
			// lPos 400 and four words give (100 + 200*100/400)/4 = 37.5, rounded to 38. Zero width
			// counts as start + 1.
			if (aWordTime.end - aWordTime.middle == 0)
				posn.percent = (int) (100.0f * (aWordTime.start + 1) / wordList.size() + 0.5f);
			else {
				// 在下一个字之前
				posn.percent = (int) ((aWordTime.start * 100 + (lPos - aWordTime.middle) * 100.0f / (aWordTime.end - aWordTime.middle)) / wordList.size() + 0.5f);
			}
			return true;
		}
		
		// 已过该行所有字
		posn.percent = 100;
		// The position is past every word's end, so the line is reported as fully sung.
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
				offset = Long.valueOf(val);
			} catch (NumberFormatException ex) {
				ex.printStackTrace();
				offset = 0;
			}
		}
	}
	
	/**
	 * 按时间戳获取并检查当前歌词行。
	 * @param lPls 当前播放位置
	 * @param posn 出口参数，歌词行号及行内进度
	 * @return 当前位置落在某一行内时返回true；位置早于歌词开始或参数为空时返回false
	 */
	public boolean updateLine(long lPls, Lyrics.LyricProgress posn) {
		long lPos = lPls - offset;
		if (posn == null) return false;
		
		// Unlike the plain LRC class, only negative positions count as not started.
		if (lPos < 0) {
			posn.lineIndex = 0;
			posn.percent = 0;
			return false;
		}
		
		// Fast path inside the cached window; the line-based percent here is later replaced by
		// fillPosition.
		if (lPos >= currentTime) {
			if (lPos < nextTime) {
				posn.lineIndex = currentLine;
				if (nextTime - currentTime == 0)
					posn.percent = 100;
				else
					posn.percent = (int)(100.0f * (lPos - currentTime) / (nextTime - currentTime) + 0.5f);
				return true;
			}
			
			currentLine ++;
		} else {
			if (currentLine == 0) {
				posn.lineIndex = 0;
				posn.percent = 0;
				return false;
			} else {
				currentLine = 0;
			}
		}
		
		// Finds the first start time greater than lPos and takes the line before it as current.
		for (int i = currentLine; i < times.size(); ++ i) {
			nextTime = times.get(i);
			if (lPos < nextTime) {
				// Before the first line this returns false with percent 100, and fillPosition
				// passes that on unchanged.
				if (i == 0) {
					currentTime = nextTime;
					nextTime = timeAt(i + 1);
					posn.lineIndex = currentLine;
					posn.percent = 100;
					return false;
				}
				
				currentLine = i - 1;
				currentTime = times.get(i - 1);
				posn.lineIndex = currentLine;
				if (nextTime - currentTime == 0)
					posn.percent = 100;
				else
					posn.percent = (int)(100.0f * (lPos - currentTime) / (nextTime - currentTime) + 0.5f);
				return true;
			}
		}
		
		// No later start time exists, so the last line is current and nextTime becomes MAX_VALUE.
		currentLine = times.size() - 1;
		currentTime = times.get(currentLine);
		nextTime = timeAt(currentLine + 1);
		posn.lineIndex = currentLine;
		if (nextTime - currentTime == 0)
			posn.percent = 100;
		else
			posn.percent = (int)(100.0f * (lPos - currentTime) / (nextTime - currentTime) + 0.5f);
		return true;
	}
	
	/**
	 * 为歌词设置数据。两个歌词各行的数据文件保存在数组中，而且必须一一对应。
	 * @param lnDat 歌词内容列表
	 * @param lnTimes 歌词时间列表
	 * @param wordTime 歌词中个字的时间列表
	 */
	public void setData(List<String> lnDat, List<Integer> lnTimes, List<List<Lyrics.LyricTimes>> wordTime) {
		currentLine = 0;
		
		// If any of the three lists is null, all three are cleared and the window is reset.
		if ((lnDat == null) || (lnTimes == null) || (wordTime == null)) {
			lines = null;
			times = null;
			wordTimes = null;
			currentTime = nextTime = Integer.MAX_VALUE;
			return;
		}
		
		lines = lnDat;
		times = lnTimes;
		// wordTime is indexed like lnTimes: entry i holds the words of line i.
		wordTimes = wordTime;
		
		if (times.isEmpty()) {
			currentTime = nextTime = Integer.MAX_VALUE;
		} else {
			currentTime = times.get(currentLine);
			nextTime = timeAt(currentLine + 1);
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
		return Lyrics.LyricFormat.LRCX;
	}

	@Override
	public void seekTo(long lPos) {
		currentLine = 0;
		currentTime = ((times == null) || times.isEmpty()) ? Integer.MAX_VALUE : times.get(0);
		nextTime = (times == null) ? Integer.MAX_VALUE : timeAt(1);
	}
}
