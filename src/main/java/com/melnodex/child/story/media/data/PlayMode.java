package com.melnodex.child.story.media.data;

/**
 * Order in which the list advances after an item.
 */
public enum PlayMode {
	ORDER, // 顺序播放
	CIRCLE, // 循环播放
	SINGLE, // 单曲循环
}
