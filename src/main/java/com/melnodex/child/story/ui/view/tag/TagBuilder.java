/*
 * Builds the ordered list of TagType badges for one item and hands it to a TagView. NEW and REC
 * come from bits in the type mask, while VIP and PAY are added when the PayUtils limits for the
 * bean equal 0. The insertion order NEW, REC, VIP, PAY becomes the left-to-right drawing order in
 * TagView.
 */
package com.melnodex.child.story.ui.view.tag;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.pay.PayUtils;

import java.util.ArrayList;
import java.util.List;

public class TagBuilder {

	private static List<TagType> buildTags(int type, CommonBean bean) {
		List<TagType> tags = new ArrayList<>();
		if (TagType.contains(type, TagType.NEW)) {
			tags.add(TagType.NEW);
		}
		if (TagType.contains(type, TagType.REC)) {
			tags.add(TagType.REC);
		}
		if (PayUtils.getTagLimit(bean) == 0) {
			tags.add(TagType.VIP);
		}
		if (PayUtils.getPriceLimit(bean) == 0) {
			tags.add(TagType.PAY);
		}
		return tags;
	}

	private static List<TagType> buildTagsFromFlags(int type, boolean vip) {
		List<TagType> tags = new ArrayList<>();
		if (TagType.contains(type, TagType.NEW)) {
			tags.add(TagType.NEW);
		}
		if (TagType.contains(type, TagType.REC)) {
			tags.add(TagType.REC);
		}
		if (vip) {
			tags.add(TagType.VIP);
		}
		return tags;
	}

	/**
	 * A null view returns at once, without building tags.
	 */
	public static void applyTags(TagView iv, int type, CommonBean bean) {
		if (iv == null) {
			return;
		}
		iv.setTags(buildTags(type, bean));
	}

	public static void resetTags(TagView iv, CommonBean bean) {
	}
}
