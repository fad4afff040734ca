/*
 * Watches a search box owned by a SearchFrg and forwards each change to it. After every edit it
 * refreshes the clear button and consumes the needRequestTips flag, so it skips one change after
 * the fragment sets the text itself. It hides the tips view for empty text and otherwise asks the
 * fragment to fetch keyword tips.
 */
package com.melnodex.child.story.ui.fragment;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.melnodex.base.log.Logger;

class InputWatcher implements TextWatcher {
    final SearchFrg searchFrg;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String filterWord = s.toString();
        if (searchFrg.clearButton != null) {
            searchFrg.updateClearVisibility(filterWord);
        }
        Logger.d(SearchFrg.TAG, "filter: " + filterWord);
        // 由于输入框被赋值后会变化，此时认为是程序本身原因，不处理，并重置
        if (!searchFrg.needRequestTips){
            searchFrg.needRequestTips = true;
            return;
        }
        if (TextUtils.isEmpty(filterWord)) {
            searchFrg.tipsView.setVisibility(View.GONE);
            return;
        }
        // Every user edit that leaves text reaches this request at once; nothing here delays or
        // samples them.
        searchFrg.requestKeyTips(filterWord);
    }

    InputWatcher(SearchFrg searchFrg) {
        this.searchFrg = searchFrg;
    }
}
