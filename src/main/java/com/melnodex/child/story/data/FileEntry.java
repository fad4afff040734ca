/*
 * Pairs a File with a sort key and two flags. Entries are ordered by sort key.
 */
package com.melnodex.child.story.data;

import com.melnodex.core.utils.StringUtils;

import java.io.File;

public class FileEntry implements Comparable<FileEntry> {
	public File file;
	public String sortKey;

	public boolean enabled;
	public boolean local;

	/**
	 * Names starting with a dot are skipped. A null root, or a root that cannot be listed, gives
	 * false.
	 */
	public static boolean hasSubDirectory(File rootFile) {
		if (null == rootFile)
			return false;

		File[] files = rootFile.listFiles();
		if (null == files)
			return false;

		for (File file : files) {
			if (!file.getName().startsWith(".")) {
				if (file.isDirectory())
					return true;
			}
		}

		return false;
	}

	/**
	 * Entries whose sort key is null or empty sort before keyed entries and compare equal to each
	 * other. Keyed entries compare by String order.
	 */
	@Override
	public int compareTo(FileEntry another) {
		if (!StringUtils.isEmpty(sortKey)) {
			return StringUtils.isEmpty(another.sortKey) ? 1 : sortKey.compareTo(another.sortKey);
		}

		return StringUtils.isEmpty(another.sortKey) ? 0 : -1;
	}
}
