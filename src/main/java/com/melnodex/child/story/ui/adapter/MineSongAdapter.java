/*
 * Fills a menu list of the user's sections, where each bean's method code picks the row icon, the
 * subtitle and, for code 35, a status badge. Row views are inflated once and cached in a holder
 * stored in the row's tag. For a fixed set of codes the subtitle is the bean's extraUrl; for the
 * rest it is a collection type name from getCategoryTitle, and an empty subtitle is hidden. Code
 * 35 rows ask DataManager to refresh on each bind and show an overflow or open badge from its
 * state.
 */
package com.melnodex.child.story.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.mgr.DataManager;
import com.melnodex.core.utils.StringUtils;

public class MineSongAdapter extends BaseListAdapter<CommonBean> {

    public MineSongAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.item_list_mine, parent, false);

            MineSongViewHolder viewHolder = new MineSongViewHolder();
            viewHolder.titleView = convertView.findViewById(R.id.song_name);
            viewHolder.artistView = convertView.findViewById(R.id.song_artist);
            viewHolder.coverView = convertView.findViewById(R.id.item_cover);
            viewHolder.markView = convertView.findViewById(R.id.mark_new);
            convertView.setTag(viewHolder);
        }

        MineSongViewHolder mineSongViewHolder = (MineSongViewHolder) convertView.getTag();
        if (dataList != null && dataList.size() != 0) {
            CommonBean song = getItem(position);
            mineSongViewHolder.titleView.setText(song.title);
            // getIconRes maps the method code to a drawable, with a favourite icon for unlisted
            // codes.
            mineSongViewHolder.coverView.setImageResource(getIconRes(song.method));

            // For the codes listed below, extraUrl text is used as the subtitle as it stands.
            String category = song.extraUrl;
            // 其他类型显示合集类型名称
            if (song.method != 10 &&
                    song.method != 11 &&
                    song.method != 17 &&
                    song.method != 20 &&
                    song.method != 9 &&
                    song.method != 34 &&
                    song.method != 35 &&
                    song.method != 36 &&
                    song.method != 37 &&
                    song.method != 38) {
                // e.g. method 1 gives 音频合集, while a code not handled in getCategoryTitle gives an
                // empty string and the subtitle is hidden.
                category = getCategoryTitle(song);
            }
            if (!StringUtils.isEmpty(category)) {
                mineSongViewHolder.artistView.setText(category);
                mineSongViewHolder.artistView.setVisibility(View.VISIBLE);
            } else {
                // GONE collapses the subtitle's space instead of leaving a blank line.
                mineSongViewHolder.artistView.setVisibility(View.GONE);
            }
            // Reset on every bind because rows are recycled; only code 35 can show the badge
            // again.
            mineSongViewHolder.markView.setVisibility(View.GONE);
            if (song.method == 35) {
                // Refreshed on each bind of that row before its state is read.
                DataManager.getInstance().refresh();
                // Overflow is checked first, so it wins when both states hold.
                if (DataManager.getInstance().isOverflow())  {
                    mineSongViewHolder.markView.setImageResource(R.drawable.icon_flow_pkg_overflow);
                    mineSongViewHolder.markView.setVisibility(View.VISIBLE);
                } else if (DataManager.getInstance().isOpen()) {
                    mineSongViewHolder.markView.setImageResource(R.drawable.icon_flow_pkg_open);
                    mineSongViewHolder.markView.setVisibility(View.VISIBLE);
                } else {
                    mineSongViewHolder.markView.setVisibility(View.GONE);
                }
            }
        }
        return convertView;
    }


    /**
     * e.g. 10, 11 and 17 share the download icon, and any code not listed, including 20 and 37,
     * gets the favourite icon.
     */
    private int getIconRes(int method) {
        switch (method) {
            case 9:
                return R.drawable.icon_mine_history;
            case 10:
            case 11:
            case 17:
                return R.drawable.icon_mine_download;
            case 34:
                return R.drawable.icon_mine_music_album;
            case 35:
                return R.drawable.icon_mine_flow_package;
            case 36:
                return R.drawable.my_media_work;
            case 38:
                return R.drawable.icon_mine_attention;
            default:
                return R.drawable.icon_mine_fav;
        }
    }

    /**
     * Only codes 1, 29, 15 and 18 have names; a null bean or any other code yields an empty
     * string.
     */
    private String getCategoryTitle(CommonBean song) {
        if (song == null) {
            return "";
        }
        switch (song.method) {
            case 1:
                return  "音频合集";
            case 29:
                return "课件合集";
            case 15:
                return "视频合集";
            case 18:
                return "绘本合集";
        }
        return "";
    }


    /**
     * Caches the row's child views so lookups run once per inflated row.
     */
    private static class MineSongViewHolder {
        private ImageView markView;
        private TextView titleView;
        private TextView artistView;
        private ImageView coverView;
    }
}
