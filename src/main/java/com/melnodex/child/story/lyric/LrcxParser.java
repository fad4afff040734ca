/*
 * Parses LRCX lyric text, where each timed line also carries per-word "<n,n>" markers, into a
 * LrcxLyric of sorted lines, times and word timings. parse feeds each newline-split line to
 * parseLine. For a timed line, the word markers are turned into LyricTimes by makeWordTime and
 * then stripped from the text. Each time tag then adds an entry through addLine, which also trims
 * overlapping words. A kuwo info tag sets the scale fields that makeWordTime divides by, so it
 * only affects lines that come after it. A bad kuwo tag clears valid, which ends the line loop
 * early.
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
 * LRCX歌词解析器。
 *
 * LRCX歌词的格式为：[时间1][时间2]...<数值,数值>词。
 * 在时间格式中，分钟必须位于秒前，两者之间用冒号分隔；秒以下的部分可以使用1-4位，用小数点与秒隔开。
 */
public final class LrcxParser implements LyricParser {
	
	/**
	 * 歌词行，用于排序。
	 */
	private class LrcxLine implements Comparable<LrcxLine> {
		Integer time;
		String text;
		/**
		 * Every entry made from one source line shares this same list, so changes made while
		 * trimming are seen by all of them.
		 */
		List<Lyrics.LyricTimes> words;

		public int compareTo(LrcxLine another) {
			return time.compareTo(another.time);
		}
	}
	
	/// 正在解析中的歌词。
	private LrcxLyric lyric = null;

	/// 正在解析的歌词行原文。
	private List<String> lines = null;

	/// 正在解析的歌词时间。
	private List<Integer> times = null;

	/// 正在解析的歌词时间(包括了中间点时间)。
	private List<List<Lyrics.LyricTimes>> wordTimes = null;

	/// 用于排序的歌词对。
	private List<LrcxLine> lineList = null;

	/// 时间标记。
	private String timeTag = null;

	/// 歌词文本。
	private String text = null;

	/// kuwo标签里的时间系数，高位。
	private int scaleHigh = 0;
	
	/// kuwo标签里的时间系数，低位。
	private int scaleLow = 0;
	
	/// 解析的结果是否可用。
	private boolean valid = true;

	/**
	 * 歌词行解析完成后的操作。
	 * @param time 行时间
	 * @param text 行文字
	 * @param words 行内各字的时间
	 */
	private void addLine(Integer time, String text, List<Lyrics.LyricTimes> words) {
		if (time == null) return;
		
		LrcxLine line = new LrcxLine();
		line.time = time;
		if (text == null)
			line.text = "";
		else
			line.text = text;
		line.words = words;
		
		// 移除重叠的non-zero-length歌词
		if (words.size() < 2) {
			// A line with fewer than two words has no overlap to trim.
			lineList.add(line);
			return;
		}
		
		Lyrics.LyricTimes pre = words.get(0);
		for (int i = 1; i < words.size(); ++i) {
			Lyrics.LyricTimes curr = words.get(i);
			// If a word's middle comes before the previous word's end, the previous end is pulled
			// back to it, and that word's middle is raised to match. For example, pre (middle 100,
			// end 500) followed by curr (middle 300) leaves pre at middle 300, end 300.
			if (curr.middle < pre.end) {
				pre.end = curr.middle;
				if (pre.middle < pre.end)
					pre.middle = pre.end;
			}
			pre = curr;
		}
		
		lineList.add(line);
	}
	
	/**
	 * 一个词的时间的解析。两个数值按kuwo标签的系数换算成字的时间。
	 * @param index 字索引
	 * @param mStart 第一个数值
	 * @param mMiddle 第二个数值
	 * @return 字的时间
	 */
	private Lyrics.LyricTimes makeWordTime(int index, String mStart, String mMiddle) {
		Integer indexStart = Integer.valueOf(mStart);
		Integer indexPeak = Integer.valueOf(mMiddle);
		// With a = mStart and b = mMiddle, middle is (a+b)/(2·scaleHigh) and end is middle +
		// (a−b)/(2·scaleLow). With both scales at 1, a=1000 and b=200 give middle 600 and end
		// 1000.
		indexStart = (indexStart + indexPeak) / (scaleHigh * 2);
		indexPeak = indexStart + (Integer.valueOf(mStart) - indexPeak) / (scaleLow * 2);
		Lyrics.LyricTimes lt = new Lyrics.LyricTimes();
		lt.start = index;
		lt.middle = indexStart;
		lt.end = indexPeak;
		return lt;
	}
	
	/**
	 * 歌词行解析。
	 * @param aLine 一行歌词
	 */
	private void parseLine(String aLine) {
		if (aLine == null) return;
		// A line under six characters is skipped before either pattern is tried.
		if (aLine.length() < 6) return;
		
		Matcher mLrcLine = Pattern.compile("(\\[\\d{1,2}:.*\\d{1,4}\\])\\s*(\\S+(?:\\s+\\S+)*)?\\s*").matcher(aLine);
		if (mLrcLine.find()) {
			timeTag = mLrcLine.group(1);
			
			text = mLrcLine.group(2);
			if (text == null) text = "";
			
			// text包含字的时间...
			
			Matcher mWordTime = Pattern.compile("<(-?\\d+),(-?\\d+)>").matcher(text);
			// Markers are read before they are stripped from the text; start is set to the word's
			// position in the line, counting from 0.
			List<Lyrics.LyricTimes> words = new ArrayList<Lyrics.LyricTimes>();
			while (mWordTime.find()) {
				words.add(makeWordTime(words.size(), mWordTime.group(1), mWordTime.group(2)));
			}
			// 去除掉字的时间记号
			text = text.replaceAll("<-?\\d+,-?\\d+>", "");

			Matcher mTimeTag = Pattern.compile("\\[(\\d{1,2}):(\\d{1,2})(?:\\.(\\d{1,4}))?\\]").matcher(timeTag);
			while (mTimeTag.find()) {
				// The same words list is passed for every time tag, so the trimming in addLine
				// acts on shared LyricTimes objects; repeating it changes nothing further.
				addLine(parseTime(mTimeTag.group(1), mTimeTag.group(2), mTimeTag.group(3)), text, words);
			}
		} else {
			Matcher mLrcInfo = Pattern.compile("\\[(ver|ti|ar|al|by|kuwo|offset):\\s*(\\S+(?:\\s+\\S+)*)\\s*\\]").matcher(aLine);
			if (mLrcInfo.find()) {
				if (mLrcInfo.group(1).equals("kuwo")) {
					try{
						// The value is read as octal, then split into its decimal tens and units:
						// "15" is 13, giving scaleHigh 1 and scaleLow 3.
						Integer mTag = Integer.valueOf(mLrcInfo.group(2), 8);
						scaleHigh = mTag / 10;
						scaleLow = mTag % 10;
						// A zero scale would make makeWordTime divide by zero, and the parse loop
						// stops before the next line is read.
						if ((scaleHigh == 0) || (scaleLow == 0)) {
							// 系数为0时无法换算字的时间
                            valid = false;
						}
					} catch (NumberFormatException ex) {
						ex.printStackTrace();
						valid = false;
					}
				} else {
					lyric.setTag(mLrcInfo.group(1), mLrcInfo.group(2));
				}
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
			calc = Integer.parseInt((at + "00").substring(0, 3));
		ms += calc;                                     // 毫秒
		
		return ms;
	}

	@Override
	public LyricSource parse(String strLyric) {
		if (TextUtils.isEmpty(strLyric)) return null;
		
		lyric = new LrcxLyric();
		lines = new ArrayList<String>();
		times = new ArrayList<Integer>();
		wordTimes = new ArrayList<List<Lyrics.LyricTimes>>();
		lineList = new LinkedList<LrcxLine>();
		timeTag = null;
		text = null;
		
		// Scales start at 1, so word times read before any kuwo tag use plain halving.
		scaleHigh = 1;
		scaleLow = 1;
		String[] aLyric = strLyric.split("\\n");
		valid = true;
		for (String aLine: aLyric) {
			// After an invalid kuwo tag the remaining lines are skipped, but the entries already
			// gathered are still sorted and returned.
			if (!valid) break;
			parseLine(aLine);
		}
		
		Collections.sort(lineList);
		for (LrcxLine aLine: lineList) {
			times.add(aLine.time);
			lines.add(aLine.text);
			wordTimes.add(aLine.words);
		}
		lyric.setData(lines, times, wordTimes);
		
		lines = null;
		times = null;
		wordTimes = null;
		lineList = null;
		timeTag = null;
		text = null;
		return lyric;
	}
}
