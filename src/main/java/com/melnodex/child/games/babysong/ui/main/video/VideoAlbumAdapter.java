/*
 * Binds VideoAlbum items into a recycler list, inflating item_video_album for each row and filling
 * the cover, name, track count and history badge in the holder's setData. An adapter-wide showMark
 * switch decides whether an album's mark image is loaded, and that choice also moves the name's
 * top margin. Glide loads each cover with a default placeholder.
 */
package com.melnodex.child.games.babysong.ui.main.video;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.games.babysong.model.VideoAlbum;
import app.display.DensityUtils;
import com.melnodex.child.story.ui.view.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.melnodex.child.story.ui.view.easyrecyclerview.adapter.BaseViewHolder;

import java.util.List;

public class VideoAlbumAdapter extends RecyclerArrayAdapter<VideoAlbum> {
    /**
     * Off by default; it applies to rows bound after setShowMark is called, and rows already on
     * screen keep their look until they are bound again.
     */
    private boolean showMark = false;


    public VideoAlbumAdapter(Context context, List<VideoAlbum> mList) {
        super(context, mList);
    }


    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(getContext()).inflate(R.layout.item_video_album,parent,false);
        return new VideoAlbumViewHolder(root);
    }

    public void setShowMark(boolean showMark) {
        this.showMark = showMark;
    }

    /**
     * Non-static, so setData can read the enclosing adapter's showMark.
     */
    public class VideoAlbumViewHolder extends BaseViewHolder<VideoAlbum>{

        ImageView picView;
        TextView nameView;

        TextView label1View;
        TextView label2View;

        LinearLayout labelLayout;
        TextView tracksView;
        ImageView hisView;
        ImageView markView;

        public VideoAlbumViewHolder(View view) {
            super(view);
            picView = (ImageView)findView(R.id.iv_video_album);
            nameView = (TextView)findView(R.id.tv_album_name);
            label1View = (TextView)findView(R.id.label1);
            label2View = (TextView)findView(R.id.label2);
            labelLayout = (LinearLayout)findView(R.id.ll_label);
            tracksView = (TextView)findView(R.id.tv_tracks);
            hisView = (ImageView)findView(R.id.iv_his);
            markView = (ImageView)findView(R.id.ic_mark);
        }

        @Override
        public void setData(VideoAlbum video) {
            super.setData(video);
            // album_tracks is used as a format string with the album's tracks as its single
            // argument.
            tracksView.setText(String.format(getContext().getString((R.string.album_tracks)),video.tracks));
            hisView.setVisibility(video.isHis?View.VISIBLE:View.GONE);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)nameView.getLayoutParams();
            // The label row is hidden on every bind, whatever the mark state.
            labelLayout.setVisibility(View.GONE);
            // A mark shows only when the adapter enables marks and the album has a non-empty mark;
            // the name is then 18dp from the top instead of 8dp.
            if(showMark && !TextUtils.isEmpty(video.mark)){
                markView.setVisibility(View.VISIBLE);
                Glide.with(getContext()).load(video.mark).into(markView);
                labelLayout.setVisibility(View.GONE);
                // The margin is changed only when the name's layout params are present.
                if(layoutParams != null)
                    layoutParams.topMargin = DensityUtils.dpToPx(getContext(),18);
            }
            else {
                // Hiding the mark on every bind matters because a recycled holder may still show
                // the mark of an earlier album.
                markView.setVisibility(View.GONE);
                if(layoutParams != null)
                    layoutParams.topMargin = DensityUtils.dpToPx(getContext(),8);
            }
            Glide.with(getContext()).load(video.pic).apply(new RequestOptions().placeholder(R.drawable.default_story)).into(picView);
            nameView.setText(video.name);
        }
    }
}
