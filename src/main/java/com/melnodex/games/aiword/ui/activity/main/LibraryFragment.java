/*
 * Shows textbook categories as tabs over a ViewPager, with one page fragment per category loaded
 * from the server. The first visibility callback, onFirstShow or setUserVisibleHint, starts the
 * request; hasLoaded makes sure only one of them does. A successful response stores the tabs,
 * attaches the base URL to each and calls setupTabs, which builds the pager and styled tab views
 * and then applies any selection requested early through selectTab. Page 0 is always the
 * picture-book page; other pages are a collection or a book list depending on each tab's islib
 * flag.
 */
package com.melnodex.games.aiword.ui.activity.main;

import android.os.Bundle;
import android.text.TextPaint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.melnodex.games.aiword.R;
import com.melnodex.games.aiword.http.ApiClient;
import com.melnodex.games.aiword.http.ApiService;
import com.melnodex.games.aiword.ui.base.BaseViewFragment;
import com.melnodex.games.aiword.ui.model.ApiResult;
import com.melnodex.games.aiword.ui.model.BookTab;
import com.melnodex.games.aiword.utils.ShareHelper;
import com.melnodex.games.aiword.utils.SoundPlayer;
import com.google.android.material.tabs.TabLayout;

import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 教材
 */
public class LibraryFragment extends BaseViewFragment {

    /**
     * Looked up in onActivityCreated; setupTabs runs only after a network response, by which point
     * these are set.
     */
    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Stays null until a successful response; the pager adapter and page listener read it, and
     * selectTab uses null to mean the tabs are not ready.
     */
    private List<BookTab> bookTabs = null;
    /**
     * Set before or right after the request starts and never reset, so a failed load is not
     * requested again by these visibility callbacks.
     */
    private boolean hasLoaded = false;
    /**
     * The value -1 means no pending selection. It is not cleared after use, so the last requested
     * id is applied again whenever setupTabs runs.
     */
    private int pendingTabId = -1;

    public static LibraryFragment newInstance() {
        return new LibraryFragment();
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_library, container, false);
    }

    @Override
    protected void onFirstShow() {
        hideError();
        // The flag is raised before the request, so a setUserVisibleHint call arriving during
        // loading does not send a second one.
        if (!hasLoaded) {
            hasLoaded = true;
            loadBookTabs();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        tabLayout = getView().findViewById(R.id.tab_layout);
        viewPager = getView().findViewById(R.id.view_pager);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Same guard as onFirstShow; whichever callback comes first loads, and the other sees
        // hasLoaded already true.
        if (isVisibleToUser && !hasLoaded) {
            loadBookTabs();
            hasLoaded = true;
        }
    }

    /**
     * 选中指定标签（可在 tabs 加载前调用，会在加载完成后自动处理）
     */
    public void selectTab(int bookTabId) {
        // The id is stored first so that, if the tabs are still loading, setupTabs can apply it
        // once they arrive.
        pendingTabId = bookTabId;
        if (bookTabs != null) {
            selectPendingTab();
        }
    }

    private void setupTabs() {

        for (int i=0; i<bookTabs.size(); i++) {
            tabLayout.addTab(tabLayout.newTab());
        }

        tabLayout.setupWithViewPager(viewPager, false);

        viewPager.setAdapter(new LibraryPagerAdapter(getChildFragmentManager()));

        // Keeps every page alive once created. With one tab the value is 0, which ViewPager treats
        // as its minimum of 1.
        viewPager.setOffscreenPageLimit(bookTabs.size() - 1);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each tab's audio plays on page change; the initial page 0 plays nothing because
                // no change happens.
                SoundPlayer.getInstance().play(bookTabs.get(position).audio);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Replaces each tab's look with the view_works_tab layout; any exception is swallowed, so
        // a tab that cannot be restyled keeps its default view.
        for (int i=0; i<bookTabs.size(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);

            try {
                LinearLayout layout = (LinearLayout) ShareHelper.getTabView(tab);

                layout.setPadding(0, 0, 0, 0);
                View customTabItem = LayoutInflater.from(context).inflate(R.layout.view_works_tab, null);
                final TextView mShopcar = customTabItem.findViewById(R.id.tv_tab);
                customTabItem.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                mShopcar.setText(bookTabs.get(i).title);

                ImageView ivTabSelected = customTabItem.findViewById(R.id.iv_tab_selected);

                tab.setCustomView(customTabItem);

                // Tab 0 is drawn selected here because the pager starts on page 0, and the
                // selection listener below only fires on later changes.
                if (i == 0) {
                    mShopcar.setTextSize(20);
                    mShopcar.setTextColor(getResources().getColor(R.color.c_00aaff));
                    TextPaint tp = mShopcar.getPaint();
                    tp.setFakeBoldText(true);
                    ivTabSelected.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {

            }
        }

        // Selected tabs get 20 sp blue bold text and the indicator image, and unselected tabs
        // revert to 16 sp grey normal text with no indicator; both handlers swallow errors the way
        // the setup loop does.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(@NonNull TabLayout.Tab tab) {
                try {

                    LinearLayout layout = (LinearLayout) ShareHelper.getTabView(tab);

                    layout.setPadding(0, 0, 0, 0);

                    View customTabItem = tab.getCustomView();
                    final TextView mShopcar = customTabItem.findViewById(R.id.tv_tab);

                    mShopcar.setTextSize(20);
                    mShopcar.setTextColor(getResources().getColor(R.color.c_00aaff));
                    TextPaint tp = mShopcar.getPaint();
                    tp.setFakeBoldText(true);

                    ImageView ivTabSelected = customTabItem.findViewById(R.id.iv_tab_selected);

                    ivTabSelected.setVisibility(View.VISIBLE);
                } catch (Exception e) {

                }
            }

            @Override
            public void onTabUnselected(@NonNull TabLayout.Tab tab) {
                try {

                    LinearLayout layout = (LinearLayout) ShareHelper.getTabView(tab);

                    layout.setPadding(0, 0, 0, 0);

                    View customTabItem = tab.getCustomView();
                    final TextView mShopcar = customTabItem.findViewById(R.id.tv_tab);

                    mShopcar.setTextSize(16);
                    mShopcar.setTextColor(getResources().getColor(R.color.c_5c5f66));
                    TextPaint tp = mShopcar.getPaint();
                    tp.setFakeBoldText(false);

                    ImageView ivTabSelected = customTabItem.findViewById(R.id.iv_tab_selected);
                    ivTabSelected.setVisibility(View.GONE);
                } catch (Exception e) {

                }
            }

            @Override
            public void onTabReselected(@NonNull TabLayout.Tab tab) {
            }
        });

        // 处理延迟的 selectTab 请求
        selectPendingTab();
    }

    /**
     * 选中 pending 的标签
     */
    private void selectPendingTab() {
        // Nothing to do when no id is pending or the tabs are not loaded or empty.
        if (pendingTabId == -1 || bookTabs == null || bookTabs.size() == 0) {
            return;
        }
        // id 为 1 时直接选第0个 tab
        if (pendingTabId == 1) {
            viewPager.setCurrentItem(0);
            return;
        }
        // 根据 bookTabId 在列表中查找对应 tab 的位置
        for (int i = 0; i < bookTabs.size(); i++) {
            // The first tab with a matching id is shown; an id that matches no tab leaves the
            // current page unchanged.
            if (bookTabs.get(i).id == pendingTabId) {
                viewPager.setCurrentItem(i);
                return;
            }
        }
    }

    /**
     * 获取教材tab信息
     */
    private void loadBookTabs() {
        // Both onFirstShow and setUserVisibleHint call this. hasLoaded guards both paths.
        showLoading();
        // 获取请求参数
        Map<String, Object> params = ApiClient.getCommonParams();
        // 创建接口服务
        ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);
        // The request runs asynchronously, and Retrofit on Android delivers these callbacks on the
        // main thread, so they can touch views directly.
        apiService.getBookTabs(params).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.i("onFailure", String.valueOf(t.getMessage()));
                dismissLoading();
                showError();
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The loading view is dismissed before parsing, so every outcome below, success or
                // error, starts without it.
                dismissLoading();
                try {
                    if (response.body() != null) {
                        String result = response.body().string();
                        Log.i("onResponse", result);

                        // A malformed body makes fastjson throw, which lands in the catch and
                        // shows the error view.
                        ApiResult<BookTab> tabApiResult = JSON.parseObject(result, new TypeReference<ApiResult<BookTab>>() {});

                        // Only status code 0 counts as success; any other code shows the error
                        // view without touching bookTabs.
                        if (tabApiResult.status.code == 0) {

                            bookTabs = tabApiResult.list;

                            for (int i=0; i<tabApiResult.list.size(); i++) {
                                bookTabs.get(i).addBaseUrl(tabApiResult.baseUrl);
                            }

                            // Tabs and pager are built only on success, after every tab has its
                            // base URL, because the pages receive these tab objects.
                            setupTabs();
                        } else {
                            showError();
                        }
                    } else {
                        showError();
                    }
                } catch (Exception e) {
                    showError();
                }
            }
        });
    }

    /**
     * FragmentPagerAdapter caches created page fragments, so getItem runs only for a position that
     * has no fragment yet.
     */
    private class LibraryPagerAdapter extends FragmentPagerAdapter {

        public LibraryPagerAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {

            // Pages after the first choose their fragment by islib: library tabs get the whole
            // BookTab, and others get only its id as a string plus the delay and collect flags.
            if (position != 0) {
                BookTab bookTab = bookTabs.get(position);
                if (bookTab.islib) {
                    Fragment fragment = BookCollectFragment.newInstance();
                    Bundle args = new Bundle();
                    args.putSerializable("book_tab", bookTabs.get(position));
                    fragment.setArguments(args);
                    return fragment;
                } else {
                    Fragment fragment = BookListFragment.newInstance();
                    Bundle args = new Bundle();
                    args.putString("book_type_id_key", "" + bookTab.id);
                    args.putBoolean("is_delay", true);
                    args.putBoolean("for_collect_key", true);
                    fragment.setArguments(args);
                    return fragment;
                }
            } else {
                // Position 0 is always the picture-book page, whatever that tab's islib value is.
                Fragment fragment = PictureBookLeyuanFragment.newInstance();
                Bundle args = new Bundle();
                args.putSerializable("book_tab", bookTabs.get(position));
                fragment.setArguments(args);
                return fragment;
            }

        }

        @Override
        public int getCount() {
            // Called only after setupTabs sets the adapter, so bookTabs is non-null here.
            return bookTabs.size();
        }
    }
}
