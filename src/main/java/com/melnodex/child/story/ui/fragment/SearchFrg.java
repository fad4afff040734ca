/*
 * Search screen with a text box, a list of keyword suggestions from the server and a child
 * SearchResultFragment2 that runs the searches. Typing passes an RxTextView filter that updates
 * the clear button and drops empty or program-set text. It is then sampled every 300 ms before
 * requestKeyTips fetches suggestions, which parseKeyTips puts into the list under a hint line.
 * needRequestTips is a one-shot flag: setInputTextSilently clears it before setText, so the next
 * change is skipped and the flag restored. Submitting from the keyboard, the right button or a
 * suggestion calls resultFragment.search with a source code. Certain typed words instead insert
 * device ids or set a test-ad flag.
 */
package com.melnodex.child.story.ui.fragment;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.base.log.Logger;
import com.melnodex.base.utils.ToastUtils2;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.App;
import com.melnodex.child.story.AppEnvironment;
import com.melnodex.child.story.base.http.HttpResult;
import com.melnodex.child.story.base.network.JsonRequestFactory;
import com.melnodex.child.story.base.network.NetworkCallbacks;
import com.melnodex.child.story.base.network.RequestParams;
import com.melnodex.child.story.base.network.ServerApi;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.gson.GsonHelper;
import com.melnodex.child.story.ui.util.FragmentNavigator;
import com.melnodex.child.story.util.NetworkStateUtil;
import com.melnodex.child.story.util.AppConstants;
import com.melnodex.ui.utils.ViewFinder;
import com.google.gson.reflect.TypeToken;
import com.jakewharton.rxbinding2.widget.RxTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import org.json.JSONException;
import org.json.JSONObject;

import app.codec.DateTextUtils;

public class SearchFrg extends BaseTitleFragment implements View.OnClickListener {
    /**
     * Also used as the log tag by InputWatcher.
     */
    static final String TAG = SearchFrg.class.getSimpleName();

    /**
     * Trimmed keyword of the last tips response shown; TipAdapter reads it.
     */
    private String lastKeyword;

    /**
     * Given to the result fragment: a search started there detaches the dropdown adapter and puts
     * its word in the box without requesting tips.
     */
    private SearchResultFragment2.SearchStateListener resultCallback = new SearchResultFragment2.SearchStateListener() {
        @Override
        public void onSearch(String s) {
            searchInput.setAdapter(null);
            setInputTextSilently(s);
        }

        @Override
        public void onHotVisibilityChanged(boolean isHot) {
            actionText.setText(isHot ? "搜索" : "取消");
        }
    };

    /**
     * The soft keyboard is hidden whenever the box loses focus.
     */
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                DateTextUtils.hideKeyboard(getActivity(), v);
            }
        }
    };

    private TextView actionText;
    private AutoCompleteTextView searchInput = null;
    /**
     * Package-visible, like tipsView, needRequestTips, updateClearVisibility and requestKeyTips,
     * because InputWatcher uses them.
     */
    ImageView clearButton;
    private boolean firstLoad = true;
    /**
     * Created once with this fragment and reused by every showResultFragment call.
     */
    private SearchResultFragment2 resultFragment = SearchResultFragment2.newInstance();
    View tipsView;
    private TextView searchHint;

    /**
     * Compares the whole box text ignoring case, so "DeviceID" matches too but "deviceid " with a
     * trailing space does not; true means the submit was consumed.
     */
    private boolean handleIdQuery() {
        if (searchInput.getText() != null) {
            if ("deviceid".equalsIgnoreCase(searchInput.getText().toString())) {
                setInputTextSilently(AppEnvironment.DEVICE_ID);
                return true;
            } else if ("androidid".equalsIgnoreCase(searchInput.getText().toString())) {
                setInputTextSilently(AppEnvironment.ANDROID_ID);
                return true;
            }
        }
        return false;
    }

    private void setInputTextSilently(String query) {
        // Must come before setText: the change event it fires sees false, restores the flag and
        // skips the tips request.
        needRequestTips = false;
        searchInput.setText(query);
    }

    private RecyclerView keyTipsList;

    private ViewFinder viewFinder;

    /**
     * Hiding also refocuses the box and shows the keyboard, so whenever the text becomes empty the
     * user is ready to type again.
     */
    private void updateClearButton(boolean visible) {
        if (visible) {
            clearButton.setVisibility(View.VISIBLE);
            clearButton.setClickable(true);
        } else {
            clearButton.setVisibility(View.GONE);
            clearButton.setClickable(false);
            searchInput.requestFocus();
            DateTextUtils.showKeyboard(getHostActivity(), searchInput);
        }
    }

    private void showResultFragment() {
        FragmentTransaction mTransaction = getChildFragmentManager().beginTransaction();
        mTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        // When bean is set, its bundle built with "search" and 0 becomes the result fragment's
        // arguments.
        if (null != bean) {
            resultFragment.setArguments(bean.buildBundle("search", 0));
        }
        mTransaction.replace(R.id.fragment_container, resultFragment);
        // Commits even after state is saved, at the cost of this transaction being lost if state
        // is later restored.
        mTransaction.commitAllowingStateLoss();
        resultFragment.setStateListener(resultCallback);
    }

    private void showTipsHint(String keyword) {
        tipsView.setVisibility(View.VISIBLE);
        String hintString = String.format(App.getInstance().getResources().getString(R.string.search_tips_hint), keyword);
        SpannableString styledText = new SpannableString(hintString);
        // Colours keyword.length() characters from index 3: for keyword "cat" that is chars 3 to
        // 6, so the formatted hint must place the keyword at offset 3, and setSpan throws if
        // hintString is shorter than length + 3.
        styledText.setSpan(new ForegroundColorSpan(Color.parseColor("#00d3de")), 3, keyword.length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        searchHint.setText(styledText);
    }

    private void parseKeyTips(JSONObject json, String keyword) {
        // A late response is dropped if the box was emptied in the meantime; one for an older
        // keyword while text remains is still shown.
        if (searchInput == null || searchInput.getText() == null || searchInput.getText().toString().equals(""))
            return;
        showTipsHint(keyword);
        lastKeyword = keyword;
        try {
            if (json != null && json.has("list")) {
                String listJson = json.getString("list");
                // An empty list string returns after the hint is shown, leaving the earlier tips
                // in the list.
                if (TextUtils.isEmpty(listJson)) return;
                Logger.d(TAG, "搜到的keytips 结果是：" + listJson);
                ArrayList<String> list = new ArrayList<>();
                try {
                    // If Gson throws, list stays the empty list made above, so a bad payload
                    // clears the tips.
                    list = GsonHelper.getGson().fromJson(listJson, new TypeToken<List<String>>() {
                    }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                keyTips.clear();
                keyTips.addAll(list);
                tipAdapter.notifyDataSetChanged();
            }
        } catch (JSONException je) {
            je.printStackTrace();
        }
    }

    /**
     * Order matters: id shortcuts work offline, the network check comes before the empty-text
     * toast, and the test-ad key is checked before any search.
     */
    private void onSearchSubmit(View view) {
        DateTextUtils.hideKeyboard(getActivity(), view);
        if (handleIdQuery()) {
            return;
        }
        if (!NetworkStateUtil.isConnected2()) {
            ToastUtils2.show(AppConstants.TIP_SEARCH_NONETWORK);
            return;
        }
        if (null == searchInput.getText() || searchInput.getText().toString().equals("")) {
            ToastUtils2.show(AppConstants.TIP_SEARCH_TIP);
        } else {
            if (enableTestAds()) return;
            String words = searchInput.getText().toString().trim();
            // 32: 点击搜索按钮发起的搜索
            resultFragment.search(words, 32);
            tipsView.setVisibility(View.GONE);
        }
    }

    /**
     * The word is put in the box silently so no new tips request follows, then searched.
     */
    private void searchWithKeyword(String keyword) {
        DateTextUtils.hideKeyboard(getActivity(), searchInput);
        if (!NetworkStateUtil.isConnected2()) {
            ToastUtils2.show(AppConstants.TIP_SEARCH_NONETWORK);
        } else {
            setInputTextSilently(keyword);
            // 34: 点击联想词发起的搜索
            resultFragment.search(keyword, 34);
            tipsView.setVisibility(View.GONE);
        }
    }

    /**
     * The filter runs on every change, program-set ones included, so the clear button always
     * follows the text; only non-empty user text passes on.
     */
    private void bindInputWatcher() {
        RxTextView.textChanges(searchInput)
                .filter(new Predicate<CharSequence>() {
                    @Override
                    public boolean test(CharSequence charSequence) throws Exception {
                        if (clearButton != null) {
                            updateClearVisibility(charSequence);
                        }
                        String filterWord = charSequence.toString();
                        Logger.d(TAG, "filter: " + filterWord);
                        // 由于输入框被赋值后会变化，此时认为是程序本身原因，不处理，并重置
                        if (!SearchFrg.this.needRequestTips){
                            SearchFrg.this.needRequestTips = true;
                            return false;
                        }
                        if (TextUtils.isEmpty(filterWord)) {
                            tipsView.setVisibility(View.GONE);
                            return false;
                        } else {
                            return true;
                        }
                    }
                })
                .sample(300, TimeUnit.MILLISECONDS)
                .subscribe(new Consumer<CharSequence>() {
                    @Override
                    public void accept(CharSequence charSequence) throws Exception {
                        Logger.d(TAG, "rxbinding 搜索了" + charSequence + " mNeedRequestTips: " + SearchFrg.this.needRequestTips);
                        requestKeyTips(charSequence.toString());
                    }
                });
    }


    private ArrayList<String> keyTips = new ArrayList<>();
    private TipAdapter tipAdapter;
    /**
     * False only between setInputTextSilently and the next text change, which sets it back to
     * true.
     */
    boolean needRequestTips = true;

    private void initSearchInput() {
        searchInput = (AutoCompleteTextView) viewFinder.findView(R.id.search_input_edit);
        searchInput.setOnFocusChangeListener(focusListener);
        searchInput.setThreshold(0);
        searchInput.setOnClickListener(this);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    onSearchSubmit(v);
                    return true;
                }
                return false;
            }
        });
        clearButton = (ImageView) viewFinder.findView(R.id.search_clear_btn);
        clearButton.setOnClickListener(this);

        // A search opened from a push puts its word in the box without a tips request; frmPath
        // must be non-null whenever bean is set.
        if (null != bean && bean.frmPath.equals("push")) {
            setInputTextSilently(bean.name);
        } else if (firstLoad) {
            firstLoad = false;
        }
    }

    private void initTipsList() {
        tipsView = viewFinder.findView(R.id.v_tips);
        searchHint = (TextView) viewFinder.findView(R.id.tv_search_hint);
        keyTipsList = (RecyclerView) viewFinder.findView(R.id.rv_keytips);
        keyTipsList.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        tipAdapter = new TipAdapter(R.layout.item_search_tip, keyTips);
        tipAdapter.bindToRecyclerView(keyTipsList);

        tipAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Only taps on v_item_tip, registered in TipAdapter.convert, start a search.
                String keyword = keyTips.get(position);
                if (view.getId() == R.id.v_item_tip) {
                    searchWithKeyword(keyword);
                }
            }
        });
    }


    final void updateClearVisibility(CharSequence charSequence) {
        // For example "" gives false, hiding the button, and "a" gives true, showing it.
        boolean isLength = charSequence.length() > 0;
        updateClearButton(isLength);
    }

    private boolean enableTestAds() {
        String key = searchInput.getText().toString().trim();
        // An exact match of the trimmed text turns on AppEnvironment.TEST_AD and stops the submit
        // before searching.
        if (TextUtils.equals(key, "**********")) {
            AppEnvironment.TEST_AD = true;
            ToastUtils2.show("已开启");
            return true;
        }
        return false;
    }

    /**
     * Ignores null, empty or whitespace-only words; the trimmed word is both sent and handed to
     * parseKeyTips, so the hint and lastKeyword hold the trimmed form.
     */
    final void requestKeyTips(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        final String tite = keyword.trim();

        if (TextUtils.isEmpty(tite)) {
            return;
        }
        Logger.d(TAG, "真正搜索了");
        RequestParams param = ServerApi.getKeyTips(tite);
        JsonRequestFactory.createJsonObjectRequest().enqueueRemote(param, new NetworkCallbacks.EmptyRemoteListener<JSONObject>() {
            @Override
            public void onRemoteEmpty() {
            }

            @Override
            public void onRemote(JSONObject json) {
                parseKeyTips(json, tite);
            }
        }, new NetworkCallbacks.ErrorListener() {
            @Override
            public void onError(HttpResult httpResult) {
                // Failures are only logged; the earlier tips stay on screen.
                Logger.d(TAG, "HttpResult: " + httpResult.url + " ");
            }
        });
    }

    public class TipAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

        public TipAdapter(int layoutResId, @Nullable List<String> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            SpannableString styledText = new SpannableString(item);
            int end = TextUtils.isEmpty(lastKeyword) ? 0 : lastKeyword.length();
            helper.setText(R.id.tv_hint, styledText);
            // Registers the row view so the child-click listener set in initTipsList receives
            // taps.
            helper.addOnClickListener(R.id.v_item_tip);
        }
    }

    @Override
    protected View createContent(ViewGroup container) {
        View contentView = getInflater().inflate(R.layout.fragment_search, container, false);
        viewFinder = new ViewFinder(contentView);
        initSearchInput();
        actionText = (TextView) viewFinder.findView(R.id.iv_right_btn);
        viewFinder.findView(R.id.iv_left_btn).setOnClickListener(this);
        viewFinder.findView(R.id.iv_right_btn).setOnClickListener(this);
        viewFinder.findView(R.id.tv_search_hint).setOnClickListener(this);
        showResultFragment();
        // Must run before bindInputWatcher, whose filter hides tipsView on empty text.
        initTipsList();
        bindInputWatcher();
        return contentView;
    }

    @Override
    protected boolean shouldShowTopShadow() {
        return false;
    }

    @Override
    protected boolean shouldShowBottomShadow() {
        return false;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.iv_left_btn:
                // The back button first asks the result fragment to return to hot items; only when
                // it did not does the screen close.
                boolean showHot = resultFragment.resumeHotIfNeeded();
                if (!showHot) {
                    FragmentNavigator.popFragment(getHostActivity());
                }
                break;
            case R.id.iv_right_btn:
                // In the result fragment's hot mode the right button closes the screen; otherwise
                // it submits the box text.
                boolean isHotMode = resultFragment.canShowHot();
                if (isHotMode) {
                    FragmentNavigator.popFragment(getHostActivity());
                } else {
                    onSearchSubmit(v);
                }
                break;
            case R.id.search_clear_btn:
                // The change this fires hides the clear button, refocuses the box and shows the
                // keyboard, and, unless a silent set is pending, hides the tips view.
                searchInput.setText("");
                break;
        }
    }

    public static SearchFrg newInstance() {
        return new SearchFrg();
    }
}
