/*
 * Declares a paged video screen with a current index, a full-screen animation of a content view at
 * a given aspect ratio, per-item loading updates, back handling and dismissal, and a factory for
 * VideoFeedController instances.
 */
package com.melnodex.child.story.ui.view.video;

import android.view.View;

import com.melnodex.child.story.data.SourceType;

public interface VideoPageView {
    int getCurrentIndex();

    void setCurrentIndex(int index);

    void animateTo(boolean fullscreen, boolean immediately, float contentRatio,
            View image);

    void next();

    void clearCache();

    void refresh();

    void updateItem(int position, boolean isLoading);

    void onBackPressed();

    void dismiss();

    void hideAll();

    boolean isShowing();

    VideoFeedController createFeedController(VideoPlayer player, SourceType type);
}
