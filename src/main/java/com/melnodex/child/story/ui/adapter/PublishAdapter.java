/*
 * Binds a list of the user's audio works: row number, name, duration, and delete and publish
 * buttons. Both buttons send taps to the shared itemClickListener with the row position in their
 * tag. The upload button's label shows 已发布 for any nonzero status and 发布 otherwise.
 */
package com.melnodex.child.story.ui.adapter;

import android.content.Context;

import com.melnodex.child.story.data.AudioItem;

import java.util.Locale;

import app.codec.DateTextUtils;
import com.melnodex.child.story.ui.adapter.ViewParser.Impl.MyAudioWorksParser;

public class PublishAdapter extends BaseHolderAdapter<MyAudioWorksParser, AudioItem> {

    public PublishAdapter(Context context) {
        super(context, new MyAudioWorksParser());
    }

    @Override
    public void bindItem(MyAudioWorksParser holder, AudioItem audioItem, int position) {
        // Numbering starts at 1, e.g. position 0 shows "1".
        holder.index.setText(String.format(Locale.getDefault(), "%d", position+1));
        holder.title.setText(audioItem.name);
        // duration is in milliseconds and is divided down to whole seconds, e.g. 61500 becomes 61.
        String time = DateTextUtils.formatMinutesSeconds(audioItem.duration/1000);
        holder.time.setText(time);
        holder.deleteButton.setOnClickListener(itemClickListener);
        holder.deleteButton.setTag(position);
        holder.uploadButton.setOnClickListener(itemClickListener);
        holder.uploadButton.setTag(position);

        if (audioItem.status != 0) {
            holder.uploadButton.setText("已发布");
        } else {
            holder.uploadButton.setText("发布");
        }
    }
}
