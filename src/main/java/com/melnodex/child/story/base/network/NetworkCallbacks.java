package com.melnodex.child.story.base.network;

import com.melnodex.child.story.base.http.HttpResult;

/**
 * 网络请求统一Callback接口类
 * @param <T> 网络返回的数据实体类型
 */
public interface NetworkCallbacks<T> {
    /**
     * Callers get HttpResult objects through ErrorListener; this constant is not set by
     * NetworkRequest itself.
     */
    int ERR_NETWORK = -1; // 网络错误

    /**
     *  缓存数据的回调接口：
     *  onSuccess返回缓存解析后的数据，
     *  onEmpty表示没有可用的缓存
     *
     * @param <T> 网络返回的数据实体类型。
     */
    interface ResultListener<T> {
        /**
         * NetworkRequest may call onSuccess twice, once for the cache and once as a fallback, when
         * the network fails.
         */
        void onSuccess(T result);
        void onEmpty();
    }

    /**
     *  ResultListener的空实现
     * @param <T> 网络返回的数据实体类型。
     */
    class EmptyResultListener<T> implements ResultListener<T> {
        @Override
        public void onSuccess(T result) {
        }

        @Override
        public void onEmpty() {
        }
    }

    /**
     * 网络数据的回调接口：
     *
     * onRemote返回网络数据解析后的结果，onRemoteEmpty在开始网络请求前调用
     * @param <T> 网络返回的数据实体类型
     */
    interface RemoteListener<T> {
        void onRemote(T result);
        void onRemoteEmpty();
    }

    /**
     * RemoteListener的空实现
     * @param <T> 网络返回的数据实体类型。
     */
    class EmptyRemoteListener<T> implements RemoteListener<T> {

        @Override
        public void onRemote(T result) {
        }

        @Override
        public void onRemoteEmpty() {
        }
    }

    /**
     * 网络请求返回的错误信息
     */
    interface ErrorListener {
        void onError(HttpResult result);
    }

}
