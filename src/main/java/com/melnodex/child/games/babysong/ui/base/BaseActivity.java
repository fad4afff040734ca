package com.melnodex.child.games.babysong.ui.base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's activities (S and B screens alike): an AppCompat activity, so that
 * fragments, toolbars and options menus behave the same on every screen.
 */
public class BaseActivity extends AppCompatActivity {
}
