/*
 * Serializable record of one favorite: its id, description, user name, path and cover image path.
 */
package com.melnodex.child.story.data;

import java.io.Serializable;

public class FavoriteItem implements Serializable {
	public int id;
	public String desc;
	public String uname;
	public String path;
	public String coverImagePath;
}
