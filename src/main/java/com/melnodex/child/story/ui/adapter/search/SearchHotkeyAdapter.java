/*
 * Binds the hot-search list, which mixes section titles, video cards and audio cards. The
 * constructor maps each SearchHotItem type to a layout, convert routes each item to its bind
 * method by type, and onAttachedToRecyclerView gives the types different span widths in a grid.
 * Video and audio binds set the title, load the cover, attach tags and set row padding. They also
 * record the lowest layout position seen for their type.
 */
package com.melnodex.child.story.ui.adapter.search;

import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.util.loadImage.ImageLoaderManager;
import com.melnodex.child.story.ui.view.tag.TagBuilder;
import com.melnodex.child.story.ui.view.tag.TagView;
import app.display.DensityUtils;

import java.util.List;

public class SearchHotkeyAdapter extends BaseMultiItemQuickAdapter<SearchHotItem,BaseViewHolder> {

    /**
     * The lowest layout position bound so far for each type; it is -1 until a bind of that type
     * happens, and after that it only decreases.
     */
    private int audioMinPos;
    private int videoMinPos;
    private final int titleMinPos = -1;

    public SearchHotkeyAdapter(List<SearchHotItem> list) {
        super(list);
        videoMinPos = audioMinPos = -1;
        addItemType(SearchHotItem.SEARCH_TYPE_TITLE, R.layout.item_search_hot_title);
        addItemType(SearchHotItem.SEARCH_TYPE_VIDEO, R.layout.item_search_hot_video);
        addItemType(SearchHotItem.SEARCH_TYPE_AUDIO,R.layout.item_search_hot_audio);
    }

    @Override
    protected void convert(BaseViewHolder helper, SearchHotItem item) {
        // A type outside the three codes falls through with nothing bound.
        switch (item.getItemType()){
            case SearchHotItem.SEARCH_TYPE_TITLE:
                bindTitleItem(helper, item.getContent());
                break;
            case SearchHotItem.SEARCH_TYPE_AUDIO:
                bindAudioItem(helper, item.getContent());
                break;
            case SearchHotItem.SEARCH_TYPE_VIDEO:
                bindVideoItem(helper, item.getContent());
                break;
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView){
        super.onAttachedToRecyclerView(recyclerView);
        final RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // The lookup is installed only if the RecyclerView already has a GridLayoutManager when
        // the adapter is attached; other managers keep their own sizing.
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // With a span count of 6, a title fills a whole row, videos sit two to a row
                    // (3 spans each) and audio cards three to a row (2 spans each). Any other view
                    // type takes the full 6.
                    if (getItemViewType(position) == SearchHotItem.SEARCH_TYPE_TITLE) {
                        return 6;
                    }else if(getItemViewType(position) == SearchHotItem.SEARCH_TYPE_VIDEO){
                        return 3;
                    }else if(getItemViewType(position) == SearchHotItem.SEARCH_TYPE_AUDIO){
                        return 2;
                    }else{
                        return 6;
                    }
                }
            });
        }
    }

    private void bindTitleItem(BaseViewHolder holder, CommonBean video) {
        holder.setText(R.id.tv, video.title);
    }

    private void bindAudioItem(BaseViewHolder holder, CommonBean audio) {
        holder.addOnClickListener(R.id.v_container);
        holder.setText(R.id.tv, audio.title);
        ImageView img = holder.getView(R.id.iv_cover);
        ImageLoaderManager.getInstance().displayImage2(img, audio.imageUrl,
                ImageLoaderManager.createOptions(
                        R.drawable.ic_audio_rec_default, 5));

        int layoutPos = holder.getLayoutPosition();

        // -1 means unset, so the first audio bind always stores its position.
        if (audioMinPos == -1 || layoutPos < audioMinPos) {
            audioMinPos = layoutPos;
        }
        // Padding is set on every bind because holders are recycled; audio cards always get 15dp
        // top and 10dp right.
        holder.itemView.setPadding(DensityUtils.dpToPx(0), DensityUtils.dpToPx(15), DensityUtils.dpToPx(10), DensityUtils.dpToPx(0));
        TagView tagView = holder.getView(R.id.v_tag);
        TagBuilder.applyTags(tagView, audio.tags, audio);
    }

    private void bindVideoItem(BaseViewHolder holder, CommonBean video) {
        holder.addOnClickListener(R.id.v_container);
        holder.setText(R.id.tv, video.title);
        ImageView img = holder.getView(R.id.iv_cover);
        ImageLoaderManager.getInstance().displayImage2(img, video.imageUrl,
                ImageLoaderManager.createOptions(
                        R.drawable.default_story, 5));

        int layoutPos = holder.getLayoutPosition();

        if (videoMinPos == -1 || layoutPos < videoMinPos) {
            videoMinPos = layoutPos;
        }
        // Layout position counts header views, so subtracting getHeaderLayoutCount gives the index
        // in getData(). With one header and 10 items, the last item at layout position 10 gives
        // pos 9, equal to count - 1, so it gets 20dp bottom padding instead of 5dp. The count
        // covers all item types, so the extra padding goes only to a video that is the last item
        // of the whole list.
        int pos = layoutPos - getHeaderLayoutCount();
        int count = getData().size();
        if (pos == count - 1) {
            holder.itemView.setPadding(DensityUtils.dpToPx(0), DensityUtils.dpToPx(15), DensityUtils.dpToPx(10), DensityUtils.dpToPx(20));
        } else {
            holder.itemView.setPadding(DensityUtils.dpToPx(0), DensityUtils.dpToPx(15), DensityUtils.dpToPx(10), DensityUtils.dpToPx(5));
        }
        TagView tagView = holder.getView(R.id.v_tag);
        TagBuilder.applyTags(tagView, video.tags, video);
    }
}
