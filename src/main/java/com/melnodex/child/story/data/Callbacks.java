package com.melnodex.child.story.data;

/**
 * 通用回调接口：列表解析时的过滤与加工、异步操作的结果。
 */
public final class Callbacks {

    /**
     * Only a namespace for the nested interfaces, so it is never instantiated.
     */
    private Callbacks() {
    }

    /**
     * 结果回调，也用作解析列表时对每一项的加工：返回值替换传入的对象。
     *
     * @param <T> 结果类型
     */
    public interface ResultCallback<T> {
        /**
         * @param value 结果或列表中的一项
         * @param extra 附加参数，多为null
         * @return 加工后的对象（列表解析时放入列表）；单纯通知结果时返回值不被使用
         */
        T onResult(T value, Object extra);
    }

    /**
     * 列表项过滤条件
     */
    public interface ItemFilter<T> {
        /**
         * @return true 表示该项符合条件（解析时保留，删除时删掉）
         */
        boolean accept(T item);
    }

    /**
     * 无返回数据的操作结果（关注、点赞、删除、修改资料、弹窗确认等）
     */
    public interface ActionCallback {
        void onSuccess();

        /**
         * @param code 服务器返回码，网络等其它错误为0或-1
         */
        void onFailed(int code);
    }

    /**
     * 请求数据的结果
     */
    public interface JsonCallback<T> {
        void onSuccess(T data);

        /**
         * A failure carries only a text reason, with no numeric server code as in
         * ActionCallback.onFailed.
         */
        void onError(String reason);
    }
}
