/*
 * Holds the video quality levels, listed from standard definition up to 1080p.
 */
package com.melnodex.child.story.media.data;

public class VideoDefinition {
	public static enum Type {
		;
	}

	public static enum Mode {
		;
	}

	public static enum Quality {
		// 标清
		STANDARD,
		// 高清
		HEIGHT,
		// 超清
		SUPER,
		// 1080p
		P1080
	}

}
