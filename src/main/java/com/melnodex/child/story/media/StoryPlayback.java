/*
 * Groups the contracts shared between the story player and its UI: listener interfaces for
 * playlist bean changes, player state, UI actions, lifecycle, selection and a single boolean flag,
 * plus holders for command and event action strings and numeric error codes. The outer class has
 * no fields or methods of its own, so it is used only as a namespace. Implementers of
 * PlaybackCallbacks can extend EmptyPlaybackCallbacks and override only the events they need.
 */
package com.melnodex.child.story.media;

import com.melnodex.child.story.data.CommonBean;

/**
 * 播放相关抽象接口。
 */
public class StoryPlayback {

    /**
     * 电台播放中数据变化回调.
     */
    public static interface BeanCallbacks {
        /**
         * 播放的bean发生变化
         */
        void onBeanChange(int totalCount, int index, CommonBean bean);

        /**
         * Carries only the bean, without the list size and index that onBeanChange passes.
         */
        void onBeanPlay(final CommonBean bean);

        void onBeanUpdate(final CommonBean bean);
    }

    /**
     * 播放播放器状态区变化回调。
     */
    public static interface PlaybackCallbacks {

        /**
         * 播放过程发生状态跳转
         *
         * @param from 跳转前状态
         * @param to   跳转后状态
         */
        void onStateChanged(boolean isEntryPlayer, int from, int to, int err);


        /**
         * 播放暂停状态变更.
         *
         * @param paused 是否暂停.
         */
        void onPauseChanged(final boolean paused);
        /**
         * 播放进入缓冲状态
         *
         * @param isBufferring 是否在缓冲.
         */
        void onBuffering(boolean isBufferring);

        /**
         * Reports a finished seek with its target position; like most player events here it
         * carries isEntryPlayer, so one listener can tell which of the two player kinds raised it.
         */
        void onSeekComplete(boolean isEntryPlayer, long seekTo);

        /**
         * 准备完成
         */
        void onPrepared(boolean isEntryPlayer, long mediaId);

        /**
         * 播放章节发生变化.
         */
        void onChapterChanged(boolean isEntryPlayer, final CommonBean bean, long position);

        /**
         * 故事发生变化
         */
        void onBookChanged(boolean isEntryPlayer, final CommonBean bean);


        /**
         * 播放完成
         */
        void onPlayEnd(boolean isEntryPlayer, final long book);
        /**
         * 播放时间更新通知.
         */
        void onTimeUpdate(boolean isEntryPlayer, final long position);

        /**
         * 播放器停止通知.
         */
        void onStop();

        /**
         * 播放记录通知.
         */
        void onPlayRecord(final CommonBean book, long pos, long duration, long clickTime, long playTime, boolean isSeek, boolean isAutoPlay);
    }


    /**
     * ui与控制器相关回调。
     */
    public interface ActionCallbacks {

        /**
         * The UI raises these for its main and alternative control, and the controller decides
         * what each one does.
         */
        void onPrimaryAction();

        void onSecondaryAction();

    }

    /**
     * Ui生命周期
     */
    public interface LifecycleCallbacks {

        /**
         * Paired with onStop below, so implementers can attach player work on start and detach it
         * on stop.
         */
        void onStart();

        void onStop();

    }


    /**
     * 当前播放的内容是选中，还是未选中
     */
    public interface BeanSelectCallback {
        /**
         * isSelected tells whether bookInfo, the bean now playing, is in the selected state.
         */
        void onBeanSelected(boolean isSelected, CommonBean bookInfo);
    }



    public interface FlagCallback {
        /**
         * Carries one on/off value and nothing else.
         */
        public void onFlagChanged(boolean isTrue);
    }

    /**
     * Command names for the player; every value is distinct, so a handler can switch on the exact
     * string.
     */
    public static class PlayerControlActions {
        public static final String PLAY = "melnodex.child.story.play";
        public static final String PAUSE = "melnodex.child.story.pause";
        public static final String STOP = "melnodex.child.story.stop";
        public static final String EXIT = "melnodex.child.story.exit";
        public static final String NEXT = "melnodex.child.story.next";
        public static final String PREV = "melnodex.child.story.prev";
        public static final String SEEK = "melnodex.child.story.seek";
        public static final String FORCE_NEXT = "melnodex.child.story.forcenext";
    }


    /**
     * Event names the player sends out, kept apart from the command names in PlayerControlActions.
     */
    public static class PlayerEventActions {

        public static final String NOTIFY = "melnodex.child.story.notify";
        public static final String ERROR = "melnodex.child.story.error";
        public static final String PROGRESS = "melnodex.child.story.progress";
        public static final String BUFFERRING = "melnodex.child.story.bufferring";

    }


    /**
     * Three separate code sets share this class: error types 0 to 5, error values 1 to 9 and
     * notify types 0 to 2, so the same number, such as 2, means NETWORK, FILE_DELETED or
     * STATUS_CHANGED depending on which set the field belongs to.
     */
    public static class PlayerErrors {
        // 播放器错误
        public static final int ERROR_TYPE_MUSIC = 0;
        public static final int ERROR_TYPE_ASL = 1;
        public static final int ERROR_TYPE_NETWORK = 2;
        public static final int ERROR_TYPE_IO = 3;
        public static final int ERROR_TYPE_UNKNOWN = 4;
        public static final int ERROR_TYPE_EXIT_UNKNOWN = 5;

        // 播放器错误值
        public static final int ERROR_VALUE_UNKNOWN = 1;
        public static final int ERROR_VALUE_FILE_DELETED = 2;
        public static final int ERROR_VALUE_CANNOT_DECODE = 3;
        public static final int ERROR_VALUE_NO_RESOURCE = 4;
        public static final int ERROR_VALUE_NO_MUSIC = 5;
        public static final int ERROR_VALUE_NO_LOAD = 6;
        public static final int ERROR_VALUE_NO_SPACE = 7;
        public static final int ERROR_VALUE_ASL = 8;
        public static final int ERROR_VALUE_LOADER = 9;

        // 系统播放器通知类型
        public static final int NOTIFY_PREPARING = 0;
        public static final int NOTIFY_PREPARED = 1;
        public static final int NOTIFY_STATUS_CHANGED = 2;

        /**
         * The only string constant here, standing beside the numeric sets rather than within any
         * of them.
         */
        public static final String EXIT_KILL = "kill_process";

    }

    /**
     * 空函数，避免外部实例化时都需要overide，后续派生类只需要实现需要的函数.
     */
    public class EmptyPlaybackCallbacks implements PlaybackCallbacks {
        /**
         * As an inner class without static, it can only be created through an outer instance, for
         * example new StoryPlayback().new EmptyPlaybackCallbacks().
         */
        @Override
        public void onPrepared(boolean isEntryPlayer, long mediaId) {}

        @Override
        public void onStop() {}

        @Override
        public void onBuffering(boolean isBufferring) {}

        @Override
        public void onSeekComplete(boolean isEntryPlayer, long seekTo) {}

        @Override
        public void onStateChanged(boolean isEntryPlayer, int from, int to, int err) {
        }

        @Override
        public void onPauseChanged(boolean paused) {
        }

        @Override
        public void onChapterChanged(boolean isEntryPlayer, CommonBean bean, long position) {
        }

        @Override
        public void onBookChanged(boolean isEntryPlayer, CommonBean bean) {
        }

        @Override
        public void onPlayEnd(boolean isEntryPlayer, long book) {

        }

        @Override
        public void onTimeUpdate(boolean isEntryPlayer, long position) {
        }

        /**
         * isAutoPlay here is the same parameter that NullPlaybackCallbacks names isTaskPlay; Java
         * matches overrides by parameter types, not names.
         */
        @Override
        public void onPlayRecord(final CommonBean book, long pos, long duration, long clickTime, long playTime, boolean isSeek, boolean isAutoPlay) {
        }
    }


}
