/*
 * Shows CommonBean results in a header grid, limited to the first ten until the more button is
 * tapped, which then shows all of them. HeaderHolder keeps the full list in its own items and
 * gives the adapter either a ten-item copy or that full list. HeaderAdapter binds each cell and
 * sends taps, by bean.method, to playback, to the subclass's onContentSelected, or to a toast.
 * reset empties both lists and hides the more button.
 */
package com.melnodex.child.story.ui.tablet.fragment;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnodex.base.utils.ToastUtils2;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.media.mgr.MediaManager;
import com.melnodex.child.story.ui.util.loadImage.ImageLoaderManager;
import com.melnodex.child.story.ui.view.MyGridView;

public abstract class HeaderHolder implements View.OnClickListener {
    private MyGridView gridView;
    private TextView moreButton;
    abstract void onContentSelected(CommonBean bean);
    private Activity activity;

    /**
     * Full result list owned by the holder; the adapter shares this same instance when there are
     * ten or fewer items, and after the more button is tapped.
     */
    private PagedList<CommonBean> items = new PagedList<>();

    public HeaderHolder(View v, Activity activity) {
        this.activity = activity;
        // The adapter must exist before setAdapter below; its field is declared at the end of the
        // class.
        adapter = new HeaderAdapter();

        gridView = v.findViewById(R.id.content_header_grid_view);
        moreButton = v.findViewById(R.id.content_header_more_btn);

        gridView.setAdapter(adapter);
        moreButton.setOnClickListener(this);
    }

    public void reset() {
        items.clear();
        // The adapter gets the same list, now empty, so the grid clears on notifyDataSetChanged.
        adapter.setItems(items);
        if(moreButton.getVisibility() == View.VISIBLE){
            moreButton.setVisibility(View.GONE);
        }
    }

    public void setItems(PagedList<CommonBean> pagedList) {
        // Null or empty input leaves the previous contents and button state as they were, so
        // callers use reset to clear.
        if (pagedList == null || pagedList.size() == 0) {
            return;
        }

        items.clear();
        items.addAll(pagedList);

        //最多显示 10 个
        if (pagedList.size() > 10) {
            PagedList<CommonBean> tmpList = new PagedList<>();
            tmpList.addAll(pagedList.subList(0, 10));

            adapter.setItems(tmpList);
            if(moreButton.getVisibility() == View.GONE){
                moreButton.setVisibility(View.VISIBLE);
            }
        } else {
            adapter.setItems(items);
            if(moreButton.getVisibility() == View.VISIBLE){
                moreButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Hands the adapter the full list; when ten or fewer items were already shown, this
        // changes nothing visible.
        adapter.setItems(items);
        if(moreButton.getVisibility() == View.VISIBLE){
            moreButton.setVisibility(View.GONE);
        }
    }

    class HeaderAdapter extends BaseAdapter {
        /**
         * Starts empty and is replaced by reference in setItems, so it may be the holder's own
         * items list.
         */
        private PagedList<CommonBean> items = new PagedList<>();

        private void playItem(int pos) {
            CommonBean commonBean = items.get(pos);
            PagedList<CommonBean> playList = new PagedList<>();
            playList.add(commonBean);

            // Plays only the tapped item, as a one-element list starting at index 0.
            MediaManager.getController().playWithList(activity, commonBean, playList, 0);
        }

        public void setItems(PagedList<CommonBean> dst) {
            items = dst;
            notifyDataSetChanged();
        }
        @Override
        public int getCount() {
            return items.size();
        }
        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids do not follow items when the list changes.
            return position;
        }

        @Override
        public View getView(final int position, View v, ViewGroup parent) {
            HeaderItemHolder holder;
            View rootView;
            // Usual convertView reuse: the holder built on first inflation is stored as the view's
            // tag and read back when the row is recycled.
            if (v == null) {
                holder = new HeaderItemHolder();
                rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.tablet_search_header_item, parent, false);
                holder.coverView = rootView.findViewById(R.id.search_header_item_cover);
                holder.signView = rootView.findViewById(R.id.search_header_item_sign);
                holder.titleView = rootView.findViewById(R.id.search_header_item_title);
                holder.layoutView = rootView.findViewById(R.id.search_header_item_layout);

                rootView.setTag(holder);
            } else {
                rootView = v;
                holder = (HeaderItemHolder) rootView.getTag();
            }

            holder.titleView.setText(items.get(position).title);
            ImageLoaderManager.getInstance().displayImageDefault(holder.coverView, items.get(position).imageUrl);

            // Cells whose method is 15, the value that a tap sends to onContentSelected, show the
            // sign view.
            if (items.get(position).method == 15) {
                holder.signView.setVisibility(View.VISIBLE);
            } else {
                holder.signView.setVisibility(View.GONE);
            }

            // A new listener is set on every bind so that it captures this position; the bean is
            // read again from the adapter's current list at tap time.
            holder.layoutView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CommonBean bean = items.get(position);

                    if (bean != null) {
                        switch (bean.method) {
                            case 16:
                                playItem(position);
                                break;

                            case 15:
                                onContentSelected(bean);
                                break;

                            case 19:
                                ToastUtils2.show("绘本");
                                openPictureBook(position);
                                break;
                                // Any other method value only shows a toast with the number.
                                default:
                                    ToastUtils2.show("" + bean.method);
                        }
                    }
                }
            });

            return rootView;
        }

        class HeaderItemHolder {
            ImageView coverView;
            ImageView signView;
            TextView titleView;
            LinearLayout layoutView;
        }


        private void openPictureBook(int position) {
        }
    }

    private HeaderAdapter adapter;
}
