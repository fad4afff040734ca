/*
 * Holds what is currently playing as static fields shared across the app: the chapter list and
 * index, the book and its details, plus a separate video list and index. Callers write the fields
 * directly or through setRecentBook and clearState, and read the current item through
 * bounds-checked getters. Nothing here synchronizes access.
 */
package com.melnodex.child.story.media;

import android.content.Context;

import com.melnodex.child.story.App;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DownloadInfo;
import com.melnodex.child.story.data.RecentBean;

import java.util.ArrayList;
import java.util.List;

public class PlaybackState {

	/**
	 * Application context, taken when the class is first loaded.
	 */
	public static Context mActivity = App.getInstance();

	// The id of book that is playing
	public static int mBookId = 0;

	/**
	 * Compared by isCurrentRid; setRecentBook sets it to the same value as mBookId.
	 */
	public static int mRid = 0;

	// The book that is playing
	public static CommonBean mCurBook = null;

	// The chapter list that is currently played
	public static List<CommonBean> mChapterList = null;

	// The index of chapter that is playing within the list
	public static int mIndex = -1;

	public static long mTotalCount = 0;

	public static String mDigest = "";

	// Book title and artist
	public static String mBookTitle;

	public static String mArtist;

	public static boolean mPlaying = false;

	public static int mPlayMode = 0;

	public static int mVideoPlayMode = 0;

	// The type of request that is currently played
	public static int mRequestType = 0;

	public static int mType = 0;

	public static int mVideoIndex;

	public static CommonBean mPictureStoryBean;

	public static CommonBean mPictureStoryParentBean;

	public static List<CommonBean> mVideoList;

	public static List<Integer> mErrorList = new ArrayList<>();

	public static CommonBean mVideoParentBean;

	/**
	 * Resets only the audio chapter fields; type, digest, play flags, the video fields and
	 * mErrorList keep their values.
	 */
	public static void clearState() {
		mChapterList = null;
		mRid = 0;
		mBookId = 0;
		mIndex = -1;
		mCurBook = null;
		mTotalCount = 0;
		mBookTitle = "";
		mArtist = "";
	}

	public static CommonBean getCurrentChapter() {
		// Returns null for an unset index (-1), a missing list or an index past the end, so
		// callers never read outside the list.
		if (mIndex < 0 || mChapterList == null || mIndex >= mChapterList.size()) {
			return null;
		}
		return mChapterList.get(mIndex);
	}

	public static CommonBean getCurrentVideo() {
		if (mVideoIndex < 0 || mVideoList == null || mVideoIndex >= mVideoList.size()) {
			return null;
		}
		return mVideoList.get(mVideoIndex);
	}


	/**
	 * Gives -1 when there is no current chapter.
	 */
	public static int getCurrentChapterId() {
		CommonBean chapter = getCurrentChapter();
		if (chapter == null) {
			return -1;
		}
		return chapter.tableId;
	}

	public static void setRecentBook(RecentBean sr) {
		if (sr == null) {
			return;
		}
		// The list is dropped because a recent record carries only the book and position;
		// recentIndex becomes both mRid and mBookId, and recentCount becomes the index.
		mChapterList = null;
		mRid = mBookId = sr.recentIndex;
		mIndex = sr.recentCount;
		mCurBook = sr;
		mType = sr.mediaType;
		mDigest = sr.sourceTag;
		mTotalCount = sr.playCount;
		mBookTitle = sr.title;
		mArtist = sr.artist;
	}

	public static String getIndexLabel() {
		// Uses mIndex unchanged, so index 0 is shown as 0.
		return "第" + mIndex + "回";
	}

	public static CommonBean getCurrentBook() {
		return mCurBook;
	}

	public static boolean isCurrentRid(int rid) {
		return mRid == rid;
	}

	/**
	 * Needs mCurBook to be set, since its display title is read without a null check; the book id
	 * and type come from the current state, the rest from b.
	 */
	public static DownloadInfo buildPlayRecord(CommonBean b) {
		return new DownloadInfo(mBookId, b.tableId,
				mCurBook.getDisplayTitle(), b.title, 0, 0, 0, "", 0, "",
				b.artist, b.count, mType);
	}

}
