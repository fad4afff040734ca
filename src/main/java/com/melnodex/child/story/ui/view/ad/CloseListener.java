package com.melnodex.child.story.ui.view.ad;

/**
 * Told when the close button of a feed ad view is tapped; the listener decides what closing means.
 */
public interface CloseListener {
    /**
     * The ad view leaves hiding or removing itself to this callback.
     */
    void onClose();
}
