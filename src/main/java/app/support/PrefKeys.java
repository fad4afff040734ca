/*
 * Key names under which the app stores settings and state: the current user, the download path,
 * the last closed screens and tabs, playback records, clicked ads, night mode, counters and a
 * version's first start time. Stored data is found by the string value, not the constant name, so
 * changing a value leaves anything saved under the old string unreachable.
 */
package app.support;

public class PrefKeys {
    /**
     * 当前用户
     */
    public static final String KEY_CUR_USER = "key_cur_user";
    /**
     * 自定义下载路径
     */
    public static final String KEY_CUSTOM_DOWNLOAD_PATH = "key_custom_download_path";
    /**
     * 最后的关闭应用界面
     */
    public static final String KEY_LAST_CLOSE_HOME_ID = "key_last_close_home_id";
    public static final String KEY_LAST_CLOSE_TAB = "key_last_close_tab";
    /**
     * 登录用户信息
     */
    public static final String KEY_LOGIN_USER_PRIVACY = "key_login_user_pricavy";
    /**
     * The stored text ends in _share_key even though the constant name does not.
     */
    public static final String KEY_WIFI_ONLY = "key_wifi_only_share_key";

    /**
     * 不再提示更新的版本号
     */
    public static final String KEY_NOT_NOTIFY_UPDATE_VER = "key_not_notify_update_ver";

    /**
     * 夜间模式
     */
    public static final String KEY_NIGHT_MODEL = "sp_night_model";

    /**
     * 欢迎声音
     */
    public static final String KEY_WELCOME_SOUND = "key_welcome_sound";

    /**
     * 音频播放记录
     */
    public static final String KEY_CUR_PLAY_PID = "key_cur_play_pid";
    public static final String KEY_CUR_PLAY_TITLE = "key_cur_play_title";
    public static final String KEY_COL_LAST_AUDIO_RID = "key_col_last_audio_rid";

    public static final String KEY_COL_LAST_BEAN = "key_col_last_bean";
    /**
     * This constant maps to text ending in _bean_id, not _rid.
     */
    public static final String KEY_COL_LAST_BEAN_RID = "key_col_last_bean_id";


    public static final String KEY_POST_FEED_SHARE_CHANNELS = "key_post_feed_share_channels";

    /**
     * 小视频最后关闭时的ID
     */
    public static final String KEY_SVIDEO_LAST_CLOSE_ID = "key_svideo_last_close_id";
    public static final String KEY_SHOW_MARK_MUSIC_PIC = "key_show_mark_music_pic";
    public static final String KEY_NOTIFY_ACTIVE = "key_notify_active";
    public static final String KEY_TT_NOTIFY_ACTIVE = "key_tt_notify_active";


    /**
     * 是否启用流量包代理
     */
    public static final String KEY_IS_PKG_FLOW_PROXY_ENABLE = "key_is_pkg_flow_proxy_enable";

    /**
     * 视频播放次数
     */
    public static final String KEY_VIDEO_PLAY_TIMES = "key_video_play_times";

    public static final String KEY_START_APP_TIMES = "key_start_app_times";

    /**
     * 已点击过的广告ID
     */
    public static final String KEY_ALREADY_CLICK_AD_IDS = "key_already_click_ad_ids";

    /**
     * AppGate does not use this key; it builds its own key from first_time_ plus the version code.
     */
    public static final String KEY_VERSION_FIRST_START_TIME = "key_version_first_start_time";
}
