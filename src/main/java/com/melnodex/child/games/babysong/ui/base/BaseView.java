package com.melnodex.child.games.babysong.ui.base;

/**
 * The view side shared by the page contracts: the presenters show the loading view before a
 * request and hide it when the answer (or an error) arrives.
 */
public interface BaseView {
    void showLoadingView();

    /**
     * Must also be called on an error, or the loading view stays up.
     */
    void hideLoadingView();
}
