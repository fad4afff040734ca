/*
 * Binds a list of the user's video works: cover image, numbered name, duration, and delete,
 * publish and share buttons. Each of the three buttons sends taps to the shared itemClickListener
 * with the row position in its tag, so the handler tells them apart by the view and tag. The
 * VideoWorksParser instance is handed to BaseHolderAdapter at construction.
 */
package com.melnodex.child.story.ui.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.melnodex.child.story.data.VideoItem;
import com.melnodex.child.story.ui.util.loadImage.ImageLoaderManager;

import app.codec.DateTextUtils;
import com.melnodex.child.story.ui.adapter.ViewParser.Impl.VideoWorksParser;

public class MediaWorkAdapter extends BaseHolderAdapter<VideoWorksParser, VideoItem> {

    public MediaWorkAdapter(Context context) {
        super(context, new VideoWorksParser());
    }


    @Override
    public void bindItem(VideoWorksParser parser, VideoItem videoItem, int position) {
        // With no image path the cover view is left as it is.
        if (!TextUtils.isEmpty(videoItem.image)) {
            // 本地生成的封面路径包含包名
            if (videoItem.image.contains(context.getPackageName())) {
                // The local path is loaded with no extra options.
                ImageLoaderManager.getInstance().displayLocalImage(parser.cover, videoItem.image, null);
            } else {
                ImageLoaderManager.getInstance().displayImageDefault(parser.cover, videoItem.image);
            }
        }
        // e.g. position 0 and name "Sea" give "1.Sea".
        parser.title.setText((position + 1) + "." + videoItem.name);
        // duration is in milliseconds and is divided down to whole seconds, dropping the
        // remainder, e.g. 125900 becomes 125.
        String time = DateTextUtils.formatMinutesSeconds(videoItem.duration/1000);
        parser.time.setText(time);
        parser.deleteButton.setOnClickListener(itemClickListener);
        parser.deleteButton.setTag(position);

        // Any nonzero status counts as published.
        if (videoItem.status != 0) {
            parser.uploadButton.setText("已发布");
        } else {
            parser.uploadButton.setText("发布");
        }

        parser.uploadButton.setOnClickListener(itemClickListener);
        parser.uploadButton.setTag(position);
        parser.shareButton.setOnClickListener(itemClickListener);
        parser.shareButton.setTag(position);
    }
}
