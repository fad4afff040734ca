/*
 * Abstract holder for one native ad built on the older formats.NativeAd.Image type, carrying
 * display text, icon, images, media and AdChoices views, a VideoController, an untyped media
 * content object and an extras Bundle. Setters store values and getters return them unchanged,
 * with no checks. The impression, tracking and destroy hooks are empty, and the video duration and
 * time getters return 0, so a subclass must override them to get any behaviour. The video flag is
 * read through isVideoContent rather than hasVideoContent.
 */
package ads;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.Map;

public abstract class NativeFormatAd {


    private String headline;
    /**
     * Raw List; setImages stores a list of formats.NativeAd.Image and getImages returns that
     * reference under the same element type.
     */
    private List images;
    private String body;
    private com.google.android.gms.ads.formats.NativeAd.Image icon;
    private String callToAction;
    private String advertiser;
    private Double starRating;
    private String store;
    private String price;
    private boolean overrideImpressionRecording;
    private View mediaView;
    private boolean overrideClickHandling;
    private View adChoicesView;
    /**
     * Null until setVideoController is called; the getter returns it as stored even though it is
     * marked non-null.
     */
    private com.google.android.gms.ads.VideoController videoController;
    /**
     * Stays 0 unless setMediaAspectRatio is called.
     */
    private float mediaAspectRatio;
    /**
     * Typed Object, so any value is accepted and callers must cast what getMediaContent returns.
     */
    private Object mediaContent;
    /**
     * Begins as an empty Bundle, so getExtras is usable before setExtras.
     */
    private Bundle extras = new Bundle();
    private boolean videoContent;


    /**
     * Empty hook; trackViews, untrackView and destroy are empty as well, so these calls do nothing
     * in this class.
     */
    public void recordImpression(@NonNull View ad) {}

    public void trackViews(
            @NonNull View ad,
            @NonNull Map<String, View> nonClickableAssets,
            @NonNull Map<String, View> clickableAssets) {}

    public void untrackView(@NonNull View ad) {}

    public void destroy() {}

    /**
     * Final accessors like this one fix storage for subclasses; setMediaView, the AdChoices pair,
     * the video flag pair, the aspect-ratio pair and the video time getters can still be
     * overridden.
     */
    public final void setOverrideImpressionRecording(boolean b) {
        overrideImpressionRecording = b;
    }

    public final boolean isOverrideImpressionRecording() {
        return overrideImpressionRecording;
    }

    public final void setOverrideClickHandling(boolean b) {
        overrideClickHandling = b;
    }

    public final boolean getOverrideClickHandling() {
        return overrideClickHandling;
    }

    /**
     * Returns whatever setMediaView stored, which is null before the first call.
     */
    @NonNull
    public final View getMediaView() {
        return mediaView;
    }

    public void setMediaView(@NonNull View mediaView) {
        this.mediaView = mediaView;
    }

    public void setAdChoicesView(@NonNull View adChoicesView) {
        this.adChoicesView = adChoicesView;
    }

    @NonNull
    public View getAdChoicesView() {
        return adChoicesView;
    }

    public final void setAdvertiser(@NonNull String advertiser) {
        this.advertiser = advertiser;
    }

    @NonNull
    public final String getAdvertiser() {
        return advertiser;
    }

    public final void setOverlayRenderingBody(@NonNull String body) {
        this.body = body;
    }

    @NonNull
    public final String getBody() {
        return body;
    }

    public final void setOverlayRenderingCallToAction(@NonNull String callToAction) {
        this.callToAction = callToAction;
    }

    @NonNull
    public final String getCallToAction() {
        return callToAction;
    }

    public final void setHeadline(@NonNull String headline) {
        this.headline = headline;
    }

    @NonNull
    public final String getHeadline() {
        return headline;
    }

    public final void setIcon(@NonNull com.google.android.gms.ads.formats.NativeAd.Image icon) {
        this.icon = icon;
    }

    @NonNull
    public final com.google.android.gms.ads.formats.NativeAd.Image getIcon() {
        return icon;
    }

    /**
     * The list is kept by reference, so the caller's later edits appear through getImages.
     */
    public final void setImages(@NonNull List<com.google.android.gms.ads.formats.NativeAd.Image> images) {
        this.images = images;
    }

    @NonNull
    public final List<com.google.android.gms.ads.formats.NativeAd.Image> getImages() {
        return images;
    }

    public void setVideoContent(boolean videoContent) {
        this.videoContent = videoContent;
    }

    /**
     * Returns only what setVideoContent last stored, false by default; it does not consult the
     * video controller or media content.
     */
    public boolean isVideoContent() {
        return videoContent;
    }

    /**
     * Fixed at 0 here, as is getVideoCurrentTime, regardless of the video flag or controller.
     */
    public float getVideoDuration() {
        return 0;
    }

    public float getVideoCurrentTime() {
        return 0;
    }

    public final void setOverlayRenderingPrice(@NonNull String price) {
        this.price = price;
    }

    @NonNull
    public final String getPrice() {
        return price;
    }

    public final void setOverlayRenderingStarRating(@NonNull Double starRating) {
        this.starRating = starRating;
    }

    @NonNull
    public final Double getStarRating() {
        return starRating;
    }

    public final void setStore(@NonNull String store) {
        this.store = store;
    }

    @NonNull
    public final String getStore() {
        return store;
    }

    public void setMediaAspectRatio(float mediaAspectRatio) {
        this.mediaAspectRatio = mediaAspectRatio;
    }

    public float getMediaAspectRatio() {
        return mediaAspectRatio;
    }

    @NonNull
    public final com.google.android.gms.ads.VideoController getVideoController() {
        return videoController;
    }

    public final void setVideoController(@NonNull com.google.android.gms.ads.VideoController videoController) {
        this.videoController = videoController;
    }

    /**
     * Swaps in the given bundle wholesale; the default empty bundle is discarded, not merged.
     */
    public final void setExtras(@NonNull Bundle extras) {
        this.extras = extras;
    }

    @NonNull
    public final Bundle getExtras() {
        return extras;
    }

    @NonNull
    public final Object getMediaContent() {
        return mediaContent;
    }

    /**
     * No type check, so whatever object is passed is returned by getMediaContent.
     */
    public final void setMediaContent(@NonNull Object object) {
        mediaContent = object;
    }
}
