/*
 * Recycler page that shows exactly one UserIntroAdapter item built from an empty CommonBean, with
 * no network request; reloadData fills it and restores a pending scroll.
 */
package com.melnodex.child.story.ui.frg.user;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.ui.adapter.HeaderFooterAdapter;
import com.melnodex.child.story.ui.adapter.user.UserIntroAdapter;
import com.melnodex.child.story.ui.widgets.DuoRecycleView;

public class UserWorkFragment extends BaseRecyclerFragment {

    public static UserWorkFragment newInstance() {
        return newInstance(0, 0);
    }

    /**
     * Paddings are stored on the base fragment for its recycler view.
     */
    public static UserWorkFragment newInstance(int paddingTop, int paddingBottom) {
        UserWorkFragment frm = new UserWorkFragment();
        frm.paddingTop = paddingTop;
        frm.paddingBottom = paddingBottom;
        return frm;
    }

    /**
     * Offset and page are ignored because the content is a single fixed item.
     */
    @Override
    public void setOffset(int offset) {

    }

    @Override
    public void setCurrentPage(int page) {

    }

    @Override
    protected boolean isPreloadEnabled() {
        return true;
    }

    @Override
    protected void reloadData() {
        // The single empty CommonBean makes the adapter render one intro item.
        PagedList<CommonBean> beans = new PagedList<>();
        CommonBean bean = new CommonBean();
        beans.add(bean);
        adapter.setDataList(beans);
        // The pending scroll is applied after layout and then zeroed, so it happens only once.
        if(pendingScrollY != 0) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    recyclerView.scrollBy(0, pendingScrollY);
                    pendingScrollY = 0;
                }
            });
        }
        setStateIfAllowed(STATE_CONTENT);
    }

    @Override
    protected HeaderFooterAdapter createAdapter(DuoRecycleView recyclerView, int pageIndex, int requestId) {
        return new UserIntroAdapter(getHostActivity());
    }
}
