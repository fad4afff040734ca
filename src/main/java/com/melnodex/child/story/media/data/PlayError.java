/*
 * Enumerates the causes a media playback attempt can fail with.
 */
package com.melnodex.child.story.media.data;

public enum PlayError {
	File_NotFound, // 文件不存在
	FileType_NotSupported, // 文件格式不支持
	Retry_Error, // 重试次数用完
	MediaPlayer_Error, // 播放引擎错误
	Network_Error, SD_Error, Not_Enough_Space;

}
