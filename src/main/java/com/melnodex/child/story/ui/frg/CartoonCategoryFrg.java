/*
 * Category page that lists items in a grid, with a favourite button in each cell. Tapping an item
 * opens a CartoonlistFrgN whose bundle carries the category's source and source id. The title
 * comes from the content bean in the arguments.
 */
package com.melnodex.child.story.ui.frg;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.adapter.BaseListAdapter;
import com.melnodex.child.story.ui.adapter.StoryGridAdapter;
import com.melnodex.child.story.ui.controller.ClickActionHelper;
import com.melnodex.child.story.ui.util.FragmentNavigator;
import com.melnodex.core.utils.StringUtils;

public class CartoonCategoryFrg extends DuoHomeListViewFrg {
    private StoryGridAdapter adapter2;

    /**
     * Child views hold their position as a tag, and the tag's text is parsed as an int. A missing
     * view or tag gives -1, and a tag that is not a number throws NumberFormatException.
     */
    private int getTagPosition(View view) {
        int position = -1;
        if (view == null || view.getTag() == null) {
            return position;
        }
        Object p = view.getTag();
        position = Integer.parseInt(p.toString());
        return position;
    }

    @Override
    protected BaseListAdapter<CommonBean> createAdapter() {
        // The adapter is created once and kept, so every call returns the instance that onClick
        // and onItemClick read from.
        if (adapter2 == null) {
            adapter2 = new StoryGridAdapter(getHostActivity());
        }
        return adapter2;
    }

    @Override
    protected boolean isDataLoaded() {
        return false;
    }

    @Override
    protected String getTitleText() {
        return contentBean == null ? "未知分类" : contentBean.name;
    }

    @Override
    public void onClick(final View v) {
        // Only the favourite button is handled, and only when the tagged position yields an item.
        final int position = getTagPosition(v);
        CommonBean item = adapter2.getItem(position);
        if (item != null) {
            switch (v.getId()) {
                case R.id.fav_btn:
                    ClickActionHelper.handleFavorite(adapter2, v, contentBean, listView, getHostActivity());
                    break;
            }

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CommonBean item = adapter2.getItem(position);
        if (item == null) {
            return;
        }

        CartoonlistFrgN frg = new CartoonlistFrgN();
        // The source name falls back to "nav" when the category has no source, and the source id
        // falls back to 0 when there is no content bean.
        String dataName = contentBean != null && !StringUtils.isEmpty(contentBean.source) ? contentBean.source : "nav";
        Bundle bundle = item.toBundle(dataName, contentBean == null ? 0 : contentBean.sourceId);
        frg.setArguments(bundle);
        FragmentNavigator.open(frg, "");
    }
}
