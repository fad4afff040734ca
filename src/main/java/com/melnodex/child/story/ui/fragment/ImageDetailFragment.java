/*
 * Hosts one LargeImageView from frg_detail_home and, on demand, loads an image URL into it through
 * ImageLoader2 using the host activity.
 */
package com.melnodex.child.story.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.ui.view.image.ImageLoader2;
import com.melnodex.child.story.ui.view.image.LargeImageView;

public class ImageDetailFragment extends InputMethodFragment {
    private LargeImageView imageView;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.frg_detail_home, container, false);
        imageView = contentView.findViewById(R.id.iv);
        return contentView;
    }

    public static ImageDetailFragment newInstance() {
        return new ImageDetailFragment();
    }

    /**
     * imageView is assigned in onCreateView, so this should be called only after the view has been
     * created.
     */
    public void loadImage(String url) {
        ImageLoader2.load(getHostActivity(), url, imageView);
    }
}
