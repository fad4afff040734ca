/*
 * Turns LRC lyric text into a LrcLyric of time-sorted lines and info tags. parse splits the input
 * on newlines and hands each line to parseLine. parseLine either expands a timed line into one
 * entry per time tag through parseTime and addLine, or records a ver/ti/ar/al/by/offset tag. The
 * collected entries are sorted by time and copied into parallel text and time lists. The working
 * fields are shared between these methods, so one parse call must finish before another starts on
 * the same instance.
 */
package com.melnodex.child.story.lyric;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * LRC歌词解析器。
 *
 * LRC歌词的格式为：[时间1][时间2]...文字。
 * 在时间格式中，分钟必须位于秒前，两者之间用冒号分隔；秒以下的部分可以使用1-4位，用小数点与秒隔开。
 */
public final class LrcParser implements LyricParser {
	
	/**
	 * 歌词行，用于排序。
	 */
	private class LrcLine implements Comparable<LrcLine> {
		Integer time;
		String text;

		/**
		 * Orders entries by time only; Collections.sort is stable, so lines with equal times keep
		 * their input order.
		 */
		public int compareTo(LrcLine another) {
			return time.compareTo(another.time);
		}
	}
	
	/// 正在解析中的歌词。
	private LrcLyric lyric = null;

	/// 正在解析的歌词行原文。
	private List<String> lines = null;

	/// 正在解析的歌词时间。
	private List<Integer> times = null;

	/// 用于排序的歌词对。
	private List<LrcLine> lineList = null;

	/// 时间标记。
	private String timeTag = null;

	/// 歌词文本。
	private String text = null;

	/**
	 * 歌词行解析完成后的操作。
	 * @param time 行时间
	 * @param text 行文字
	 */
	private void addLine(Integer time, String text) {
		if (time == null) return;
		
		LrcLine line = new LrcLine();
		line.time = time;
		if (text == null)
			line.text = "";
		else
			line.text = text;
		lineList.add(line);
	}
	
	/**
	 * 歌词行解析。
	 * @param aLine 一行歌词
	 */
	private void parseLine(String aLine) {
		if (aLine == null) return;
		// A line shorter than six characters, such as a bare "[1:2]", is dropped before either
		// pattern is tried.
		if (aLine.length() < 6) return;
		
		// The greedy ".*" stretches group 1 from the first tag to the last digit-and-"]" pair, so
		// "[00:01][00:05]Hi" gives group 1 "[00:01][00:05]" and text "Hi".
		Matcher mLrcLine = Pattern.compile("(\\[\\d{1,2}:.*\\d{1,4}\\])\\s*(\\S+(?:\\s+\\S+)*)?\\s*").matcher(aLine);
		if (mLrcLine.find()) {
			timeTag = mLrcLine.group(1);

			text = mLrcLine.group(2);
			if (text == null) text = "";

			Matcher mTimeTag = Pattern.compile("\\[(\\d{1,2}):(\\d{1,2})(?:\\.(\\d{1,4}))?\\]").matcher(timeTag);
			while (mTimeTag.find()) {
				// Each tag in group 1 adds its own entry with the same text, so one source line
				// can show at several times.
				addLine(parseTime(mTimeTag.group(1), mTimeTag.group(2), mTimeTag.group(3)), text);
			}
		} else {
			// A line with no time tag is kept only if it is one of these info tags; anything else
			// is ignored.
			Matcher mLrcInfo = Pattern.compile("\\[(ver|ti|ar|al|by|offset):\\s*(\\S+(?:\\s+\\S+)*)\\s*\\]").matcher(aLine);
			if (mLrcInfo.find()) {
				lyric.setTag(mLrcInfo.group(1), mLrcInfo.group(2));
			}
		}
	}
	
	/**
	 * 时间标签解析。
	 * @param am 分钟数，字符串形式
	 * @param as 秒数，字符串形式
	 * @param at 秒以下的部分（1-4位小数），字符串形式
	 * @return 相应的毫秒数
	 */
	@SuppressWarnings("boxing")
	private int parseTime(String am, String as, String at) {
		Integer ms = Integer.parseInt(am) * 60 * 1000;  // 分
		ms += Integer.parseInt(as) * 1000;              // 秒

		int calc = 0;
		if (at != null)
			calc = Integer.parseInt((at + "000").substring(0, 3));
		ms += calc;                                     // 毫秒
		
		return ms;
	}

	@Override
	public LyricSource parse(String strLyric) {
		if (TextUtils.isEmpty(strLyric)) return null;
		
		// Null or empty input returns null; otherwise all working state is rebuilt here and
		// cleared after use, leaving only the returned lyric.
		lyric = new LrcLyric();
		lines = new ArrayList<String>();
		times = new ArrayList<Integer>();
		lineList = new LinkedList<LrcLine>();
		timeTag = null;
		text = null;
		
		String[] aLyric = strLyric.split("\\n");
		for (String aLine: aLyric) {
			parseLine(aLine);
		}
		
		Collections.sort(lineList);
		for (LrcLine aLine: lineList) {
			times.add(aLine.time);
			lines.add(aLine.text);
		}
		lyric.setData(lines, times);
		
		lines = null;
		times = null;
		lineList = null;
		timeTag = null;
		text = null;
		return lyric;
	}
}
