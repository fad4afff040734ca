package com.melnodex.child.story.media.data;

/**
 * States of the player engine, in playback order roughly.
 */
public enum PlayerState {
	ADSHOW, // 片头广告或暂停广告
	STOPPED, // 停止
	PAUSED, // 暂停
	PLAYING, // 播放
	BUFFERING,// 缓冲
	PREPAREING,// 准备中
	PREPARED,// 已准备,
	TRACKEND,// 播放结束
	SEEKING,// 拖拽
	DLOADCOMPELETE,// 下载完成
	ERROR,// 播放错误
	COMPLETED// 视频播放完成后的状态（一个中间状态）
}
