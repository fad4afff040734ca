package com.melnodex.child.story.ui.activity;

/**
 * A plain web page (user agreement, privacy policy): BuyWebViewActivity with the page title in
 * the "adTitle" extra and the address in "adUrl"; back with no page history left closes it.
 */
public class WebViewActivity extends BuyWebViewActivity {

    @Override
    protected void closeWindow() {
        // Closing this page just finishes the activity, returning to the screen below.
        finish();
    }
}
