package com.melnodex.child.story.ad.data;

import android.view.View;

/**
 * One loaded native ad as an ad platform hands it out: what to show (platform name, title, image)
 * and the reports the platform needs back. Each platform's SDK wrapper supplies it; no ad SDK is
 * part of this build, so nothing loads one.
 */
public interface AdItem {

    /** Name of the ad platform, shown as the ad's title line. */
    String getPlatformName();

    /**
     * Besides being shown as text, this may hold the image address when getImageUrl is empty.
     */
    String getTitle();

    /** Image of the ad; may be empty, then the title is tried as the image address. */
    String getImageUrl();

    /**
     * True for an app-download ad: the click asks for confirmation first and the button reads
     * "点击下载"; other ads open their page ("查看详情").
     */
    boolean isValid();

    /** Reports to the platform that the ad was shown in view at the given slot position. */
    void reportShow(View view, int position);

    /** Reports to the platform that the ad was clicked (or the download confirmed). */
    void reportClick(View view, int position);
}
