/*
 * Shows album titles from a PagedList as a single-selection RecyclerView list and highlights the
 * selected row. A tap on a row calls selectPosition. That method redraws the previous and the new
 * row, and it calls the OnAlbumSelectedListener only when the selection actually changes. A
 * selectedPosition of -1 means no row is selected. When listType is "mine", each row also shows an
 * icon chosen by its position.
 */
package com.melnodex.child.story.ui.tablet.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.core.utils.StringUtils;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder> {
    private PagedList<CommonBean> items;
    private Context context;
    /**
     * Index of the highlighted row, or -1 when none; onBindViewHolder compares each row against it
     * to pick colors.
     */
    private int selectedPosition;
    /**
     * Only the exact value "mine" turns on the row icons; null, empty or any other value hides
     * them.
     */
    private String listType;

    public AlbumAdapter(@NonNull PagedList<CommonBean> items, @NonNull Context context, String type) {
        this.items = items;
        this.context = context;
        this.listType = type;
        this.selectedPosition = -1;
    }

    public interface OnAlbumSelectedListener {
        void onItemSelected(int position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The default returns 0 for every position, so all rows share one layout.
        return super.getItemViewType(position);
    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(context).inflate(R.layout.tablet_item_module_album, parent, false);
        return new AlbumViewHolder(item);
    }

    @Override
    public void onBindViewHolder(final AlbumViewHolder holder, int position) {
        // Binds nothing for a position outside the list.
        if (position < 0 || position >= items.size()) {
            return;
        }
        holder.title.setText(items.get(position).title);
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the holder's position when the tap happens, not the position captured at
                // bind time, so a moved or recycled row selects what it shows now.
                selectPosition(holder.getLayoutPosition());
            }
        });
        // Both branches set the background and the text color, so a recycled holder never keeps
        // another row's highlight.
        if (position == selectedPosition) {
            holder.layout.setBackgroundColor(context.getResources().getColor(R.color.white));
            holder.title.setTextColor(context.getResources().getColor(R.color.tablet_album_text_color_selected));
        } else {
            holder.layout.setBackgroundColor(Color.TRANSPARENT);
            holder.title.setTextColor(context.getResources().getColor(R.color.tablet_album_text_color_normal));
        }
        if (StringUtils.isEmpty(listType) || !listType.equals("mine")) {
            holder.icon.setVisibility(View.GONE);
        }
        else {
            holder.icon.setVisibility(View.VISIBLE);
            // Row 0 gets the history icon, rows 1 to 3 the download icon, and row 4 onward the
            // favorite icon; for example position 5 falls to default.
            switch (position) {
                case 0 :
                    holder.icon.setImageResource(R.drawable.tablet_history);
                    break;
                case 1 :
                case 2 :
                case 3 :
                    holder.icon.setImageResource(R.drawable.tablet_download);
                    break;
                default:
                    holder.icon.setImageResource(R.drawable.tablet_favor);
                    break;
            }
        }
    }

    public void selectPosition(int position) {
        // With an empty list the call returns early and leaves selectedPosition untouched.
        if(items==null||items.size()==0){
            return;
        }
        int pre = selectedPosition;
        // Redraws the old row so that its highlight is cleared.
        if (pre != -1) {
            notifyItemChanged(pre);
        }
        // An out-of-range index such as -1 clears the selection: the old row is redrawn and the
        // listener is not called.
        if (position < 0 || position >= items.size()) {
            selectedPosition = -1;
        } else {
            selectedPosition = position;
            notifyItemChanged(position);
            // Choosing the already selected row redraws it but does not call the listener again.
            if (null != listener && pre != selectedPosition) {
                listener.onItemSelected(selectedPosition);
            }
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    class AlbumViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private ImageView icon;
        private LinearLayout layout;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.album_item_title);
            icon = itemView.findViewById(R.id.album_item_icon);
            layout = itemView.findViewById(R.id.album_item_layout);
        }
    }

    /**
     * One listener at a time; it may be null, and then selection changes are only drawn.
     */
    private OnAlbumSelectedListener listener;

    public void setListener(OnAlbumSelectedListener listener) {
        this.listener = listener;
    }

}
