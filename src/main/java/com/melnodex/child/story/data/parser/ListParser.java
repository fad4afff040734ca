/*
 * Parses two server layouts of paged CommonBean lists. V1 reads an array under the key whose first
 * element is a paging header and whose other elements are items. V2 reads an object under the key
 * holding hasmore, curpage and a "list" array. Both parse items with the shared CommonBeanParser
 * (host reset to null), apply the optional filter and then the converter, and store curpage
 * zero-based. serialize returns null for both.
 */
package com.melnodex.child.story.data.parser;

import com.melnodex.child.story.data.Callbacks;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.core.utils.JsonUtils2;

import org.json.JSONArray;
import org.json.JSONObject;

public enum ListParser {
    V1 {

        @Override
        public PagedList<CommonBean> parse(JSONObject jsonObject, String key, Callbacks.ItemFilter<CommonBean> itemFilter, Callbacks.ResultCallback<CommonBean> itemConverter) {
            if (jsonObject == null) {
                return null;
            }
            JSONArray array = null;
            try {
                // A missing key or a non-array value leaves array null, and the method returns
                // null.
                array = jsonObject.getJSONArray(key);
            } catch (Exception ignored) {
            }
            if (array == null) {
                return null;
            }
            PagedList pagedList = new PagedList();
            try {
                int length = array.length();
                // the first element carries the paging info
                JSONObject header = array.getJSONObject(0);
                // The header must hold hasmore as an int. An empty array or a bad header throws
                // and makes the whole result null.
                if (header.getInt("hasmore") == 1) {
                    pagedList.setHasMore(true);
                } else {
                    pagedList.setHasMore(false);
                }
                // Server pages count from 1, stored pages from 0: curpage 3 becomes 2, and a
                // missing curpage becomes 0.
                pagedList.setCurPage(JsonUtils2.getInt(header, "curpage", 1) - 1);
                for (int i = 1; i < length; i++) {
                    CommonBean bean = CommonBeanParser.getInstance().parse(array.getJSONObject(i));
                    // The filter sees the bean before conversion, and rejected beans never reach
                    // the converter.
                    if (itemFilter == null || itemFilter.accept(bean)) {
                        if (itemConverter != null) {
                            bean = itemConverter.onResult(bean, null);
                        }
                        pagedList.add(bean);
                    }
                }
                return pagedList;
            } catch (Exception ignored) {
                return null;
            }
        }
    },
    V2 {

        @Override
        public PagedList<CommonBean> parse(JSONObject jsonObject, String key, Callbacks.ItemFilter<CommonBean> itemFilter, Callbacks.ResultCallback<CommonBean> itemConverter) {
            if (jsonObject == null) {
                return null;
            }
            JSONObject data = null;
            try {
                data = jsonObject.getJSONObject(key);
            } catch (Exception ignored) {
            }
            if (data == null) {
                return null;
            }
            PagedList pagedList = new PagedList();
            // Unlike V1, a missing hasmore here just means false.
            pagedList.setHasMore(JsonUtils2.getInt(data, "hasmore", 0) == 1);
            pagedList.setCurPage(JsonUtils2.getInt(data, "curpage", 1) - 1);
            JSONArray array = null;
            try {
                array = data.getJSONArray("list");
            } catch (Exception ignored) {
            }
            // A missing "list" still returns an empty page carrying the paging info.
            if (array != null) {
                try {
                    int length = array.length();
                    for (int i = 0; i < length; i++) {
                        CommonBean bean = CommonBeanParser.getInstance().parse(array.getJSONObject(i));
                        if (itemFilter == null || itemFilter.accept(bean)) {
                            if (itemConverter != null) {
                                bean = itemConverter.onResult(bean, null);
                            }
                            pagedList.add(bean);
                        }
                    }
                } catch (Exception ignored) {
                }
            }
            return pagedList;
        }
    };

    public abstract PagedList<CommonBean> parse(JSONObject jsonObject, String key, Callbacks.ItemFilter<CommonBean> itemFilter, Callbacks.ResultCallback<CommonBean> itemConverter);

    public JSONObject serialize(PagedList<CommonBean> pagedList) {
        return null;
    }
}
