/*
 * Fragment base class that takes its context once the host activity is created. It reports pause
 * and resume to the Umeng analytics agent unless a subclass turns that reporting off.
 */
package com.melnodex.child.games.babysong.ui.base;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.umeng.analytics.MobclickAgent;

/**
 * UI基类
 * 1. 承载context
 * 2. 接管统计
 */
public class BaseFragment extends Fragment {
    protected Context context;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // context stays null until this runs, and the onPause/onResume analytics calls pass this
        // field to MobclickAgent.
        context = getContext();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (enableAnalytics()) {
            MobclickAgent.onPause(context);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (enableAnalytics()) {
            MobclickAgent.onResume(context);
        }
    }

    /**
     * A subclass returns false here to skip both MobclickAgent calls.
     */
    protected boolean enableAnalytics() {
        return true;
    }


}
