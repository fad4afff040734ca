/*
 * Shows a user's intro as a single card in a scrolling sub-page list, with no network request.
 * loadRemote fills the adapter with one placeholder bean and replays any scroll offset saved
 * before the list was populated.
 */
package com.melnodex.child.story.ui.frg.user;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.ui.adapter.RecyclerHeaderFooterAdapter;
import com.melnodex.child.story.ui.adapter.user.UserIntroAdapter;
import com.melnodex.child.story.ui.widgets.DuoRecycleView;

public class UserIntroFrg extends UserScrollSubFrg {

    public static UserIntroFrg newInstance(int headerCount, int footerCount) {
        UserIntroFrg frg = new UserIntroFrg();
        frg.headerCount = headerCount;
        frg.footerCount = footerCount;
        return frg;
    }

    public static UserIntroFrg newInstanceDefault() {
        return newInstance(0, 0);
    }

    @Override
    protected void loadRemote() {
        PagedList<CommonBean> cards = new PagedList<>();
        // A single empty bean makes the list exactly one item long.
        cards.add(new CommonBean());
        adapter.setDataList(cards);
        // The saved offset is replayed after layout through post and reset to zero so it applies
        // only once.
        if (pendingScrollY != 0) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    recyclerView.scrollBy(0, pendingScrollY);
                    pendingScrollY = 0;
                }
            });
        }
        updateState(2);
    }

    @Override
    protected boolean isDataLoaded() {
        return true;
    }

    @Override
    protected RecyclerHeaderFooterAdapter createAdapter(DuoRecycleView recyclerView, int headerCount, int footerCount) {
        return new UserIntroAdapter(getHostActivity());
    }

    /**
     * Empty override: header count changes are ignored, matching createAdapter, which does not use
     * the counts.
     */
    @Override
    public void setHeaderCount(int headerCount) {
    }

    @Override
    public void setScrollOverHeight(int height) {
    }
}
