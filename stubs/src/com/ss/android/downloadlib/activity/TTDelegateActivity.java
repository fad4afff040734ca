// Stand-in for parts of the Pangle ad SDK download library (com.ss.android.downloadlib / socialbase), which no registry serves.
package com.ss.android.downloadlib.activity;

import android.app.Activity;
import android.os.Bundle;

/** Invisible activity that does one job from its intent, in {@link #handleIntent()}, when created. */
public abstract class TTDelegateActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent();
    }

    protected abstract void handleIntent();
}
