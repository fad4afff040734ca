/*
 * Holds the app's shared values as static members: URLs and poster addresses, integer codes for
 * root pages, actions, request methods, sleep choices and playback or download states, user-facing
 * tip texts, ad placement ids and buffer sizes. Static final primitives and strings are
 * compile-time constants that Java inlines into each caller, so changing one needs those callers
 * rebuilt. Fields without final are process-wide mutable state shared by every class that uses
 * them, with no volatile or locking here.
 */
package com.melnodex.child.story.util;

public class AppConstants {
	public static final String BAIDU_URL = "http://m.baidu.com";
	/**
	 * Charset name for APIs that take one as a string; for example new String(bytes, ENCODING)
	 * decodes the bytes as UTF-8.
	 */
	public static final String ENCODING = "UTF-8";
	public static final String FAVORITE = "我收藏的";
	public static final String RECENT = "最近收听";
	public static final String YNERGE_COLL_IMG = "http://static.example/bb/img/album/m480x270/153/10001153.jpg";
	public static final String ERGE_COLL_IMG = "http://cdn.example/bb/img/album/poster/048/10000048v1.jpg";
    public static final String STORY_COLL_IMG = "http://cdn.example/bb/img/album/poster/219/10000219.jpg";


	// mine页和底部tab的
	public static final int REQUEST_ID_MINE_ROOT = 8;
	/**
	 * Root ids are not a sequence (8, 7, 23, 24, 25, 26 and 49), so a new root value has to be
	 * checked against each of these.
	 */
	public static final int REQUEST_ID_SEARCH_ROOT = 7;
	public static final int REQUEST_ID_VIDEO_ROOT = 23;
	public static final int REQUEST_ID_LISTEN_ROOT = 24;
	public static final int REQUEST_ID_STUDY_ROOT = 25;
    public static final int ROOT_ID_CARTOON = 26;
	public static final int REQUEAT_ID_STAR_ROOT = 49;
	public static final int PLAY_MODE_CIRCLE = 0;
	public static final int PLAY_MODE_SINGLE = 1;

	/**
	 * At -1 it lies below every action code that follows, which start at 0, so it cannot be
	 * mistaken for one of them.
	 */
	public static final int ACTION_GET_MORE = -1;
	// ///////////////////////////////////////////////////////////////////
	// 定义action常量
	// ///////////////////////////////////////////////////////////////////
	public static final int ACTION_GET_ROOT_CATES = 0;
	/**
	 * Action codes run without gaps from 0 to 21, then jump to 27 and to 29 onward; 22 to 26 and
	 * 28 are not used by any action here.
	 */
	public static final int ACTION_GET_SONG_LISTS = 1;
	public static final int ACTION_KEYWORD_SEARCH = 2;
	public static final int ACTION_GET_HOTKEYS = 3;
	public static final int ACTION_PLAY_AUDIO = 4;
	public static final int ACTION_GET_HOTSONG = 5;
	public static final int ACTION_GET_HOTSTORY = 6;
	public static final int ACTION_GET_PLAYINGLIST = 7;

	public static final int ACTION_MINE_GROUP = 8;
	public static final int ACTION_RECENT = 9;

	public static final int ACTION_FAVORITE_SONG = 10;
	public static final int ACTION_FAVORITE_STORY = 11;

	public static final int ACTION_GET_CATES = 12;
	public static final int ACTION_GET_COLLECTION = 13;
	public static final int ACTION_KEYWORDINPUT_SEARCH = 14;

	public static final int ACTION_GET_VIDEOS = 15;
	public static final int ACTION_PLAY_VIDEO = 16;
	public static final int ACTION_FAVORITE_VIDEO = 17;
	public static final int ACTION_GET_PICTURE = 18;
	public static final int ACTION_PLAY_PICTURE = 19;
	public static final int ACTION_FAVORITE_PICTURE = 20;
	public static final int ACTION_NAV = 21;
	public static final int ACTION_GET_GAMES = 27;
	public static final int ACTION_SEARCH_HOTKEY = 29;
	public static final int ACTION_SEARCH_PUSH = 30;
	public static final int ACTION_SEARCH_HISTORY = 31;
	public static final int ACTION_SEARCH_INPUT = 32;
	public static final int ACTION_SEARCH_DEFAULT = 33;
	public static final int ACTION_SEARCH_TIPS = 34;
	public static final int ACTION_MUSIC_ALBUM = 34;

	public static final int ACTION_FLOW_PACKAGE = 35;
	public static final int ACTION_RECORD_STORY_LIST = 36;
	public static final int ACTION_FAV_SVIDEO = 37;      // 收藏小视频
	public static final int ACTION_ATTENTION_SVIDEO = 38;      // 关注小视频

	// //////////////////////////////////////////////////////////////////
	// 收听界面的必要常量
	// //////////////////////////////////////////////////////////////////

	public static final int BOOKTYPE_SONGLIST = 1;
	public static final int BOOKTYPE_ALBUM = 2;
	public static final int BOOKTYPE_LOCAL = 3;

	/**
	 * Declared long so products such as ONE_SECOND_MS * seconds use long arithmetic: 1000 *
	 * 3,000,000 gives 3,000,000,000, which would overflow int above 2,147,483,647.
	 */
	public static final long ONE_SECOND_MS = 1000;

	/**
	 * Not final, so it is shared mutable state that starts false and keeps whatever value the last
	 * writer stored.
	 */
	public static boolean VIEW_MENU_SHOWED = false;

	public static final int INFINITE = 0; // 无限多
	// //////////////////////////////////////////////////////////////////
	public static final int METHOD_AUDIO_LIST = 1;
	public static final int METHOD_VEDIO_LIST = 15;
	public static final int METHOD_VIDEO = 16;
	public static final int METHOD_PICTURE_LIST = 18;
	public static final int METHOD_PICTURE = 19;
	public static final int METHOD_ALBUM_LIST = 21; // 专辑列表的请求
	public static final int METHOD_AUDIO = 4;
	/**
	 * The values from 100 upward, together with 1001, 1002 and 10000, lie above every ACTION_
	 * code, so none of them equals an action.
	 */
	public static final int METHOD_CATEGORY = 100;
	public static final int METHOD_USER_AUDIO_LIST = 101;
	public static final int METHOD_WEB = 102;
	public static final int METHOD_USER_VIDEO_LIST = 103;

	//用户频道列表
	public static final int METHOD_USER_AUDIO = 1001;
	public static final int METHOD_USER_VIDEO = 1002;

	public static final int METHOD_SEARCH_PICTURE = 10000;

	public static final int METHOD_AUDIO_SET = 26; // 故事的集合
	public static final int METHOD_GAME_LIST = 27;
	public static final int METHOD_GAME = 28;
	public static final int METHOD_GAME_COLLECTION = 29;

	/**
	 * These three are small ordinal codes 1, 2 and 3, not minute counts.
	 */
	public static final int TWENTY_MINS = 1;
	public static final int FORTY_MINS = 2;
	public static final int SIXTY_MINS = 3;

	// //////////////////////////////////////////////////////////////////
	// tip
	// //////////////////////////////////////////////////////////////////
	public static String TIP_PLAYED_CHAPTER = "播放到";
	public static String TIP_TIMEOUT = "网络不通, 请稍后再试";
	public static String TIP_NO_LOAD_FILE = "下载文件已被删除, 重新开始下载";
	public static String TIP_NO_SDCARD = "未安装SD卡";
	public static String TIP_NO_NETWORD = "还没有联网呢，先听听下载作品吧";
	public static String TIP_NO_SPACE = "您的剩余空间不足，请清理后再试";
	/**
	 * Both begin with a space so they read correctly when appended to a title, as in title +
	 * TIP_START_DOWNLOAD.
	 */
	public static String TIP_START_DOWNLOAD = " 开始下载";
	public static String TIP_FINISH_DOWNLOAD = " 下载完成";
	public static String TIP_PLAYING_FIRST = "当前歌曲已是列表第一首";
	public static String TIP_PLAYING_END = "当前歌曲已是列表最后一首";
	public static String TIP_DAY_MODEL = "日间模式";
	public static String TIP_NIGHT_MODEL = "夜间模式";

	public static String TIP_CHECK_NETWORK = "网络似乎有点问题，请检查数据连接或wifi设置。";
	public static String TIP_NO_SDCARD_PLAY = "抱歉，童谣乐园无法正常播放，请检查您的SD卡。";
	public static String TIP_NO_SDCARD_DOWNLOAD = "抱歉，童谣乐园无法正常下载，请检查您的SD卡。";
	public static String TIP_NO_SDCARD_INIT = "抱歉，童谣乐园无法正常启动，请检查您的SD卡。";
	public static String TIP_SEARCH_TIP = "请输入作品或艺术家";
	public static String TIP_SEARCH_NONETWORK = "没有联网, 暂时不能使用喔~";
	public static String TIP_CLEAR_HISTORY = "清空搜索记录";
	public static String TIP_NOT_SUPPORT = "非常抱歉, 童谣乐园暂不支持在您的设备上播放";
	public static String TIP_PLAYING_NONE = "这里是显示正在播放的歌曲列表,先听首歌吧。";
	public static String TIP_CANCEL_SLEEP = "您已取消睡眠设定";
	public static String TIP_CUSTOM_TIME_ILLEGAL_24 ="睡眠时间需小于24小时";
	public static String TIP_CUSTOM_TIME_ILLEGAL_0 ="睡眠时间需大于1分钟";
	/**
	 * Prefix and suffix around a minute count: TIP_CANCEL_SLEEP_BEFORE + 30 + TIP_CANCEL_SLEEP_END
	 * gives the sentence for thirty minutes.
	 */
	public static String TIP_CANCEL_SLEEP_BEFORE = "儿歌故事屋将于";
	public static String TIP_CANCEL_SLEEP_END = "分钟后退出";
	public static String TIP_INIT_TIME ="00:00";


	/** 全局变量 */
	/*** 全局的孩子性别 */
	public static int global_sex = -1;
	/*** 全局的孩子年级 */
	public static int global_grade = -2;


	// 广点通
	public static final String GDT_APP_ID="YOUR_GDT_APP_ID";
	/**
	 * Each ad source gets an app id followed by splash, feed and banner placement ids; the BD_ and
	 * TT_ groups below repeat the same four-part layout.
	 */
	public static final String GDT_SPLASH_ID="YOUR_GDT_SPLASH_ID";
	public static final String GDT_FEED_ID="YOUR_GDT_FEED_ID";
	public static final String GDT_BANNER_ID="YOUR_GDT_BANNER_ID";
	// 百度联盟：
	public static final String BD_APP_ID="YOUR_BD_APP_ID";
	public static final String BD_SPLASH_ID="YOUR_BD_SPLASH_ID";
	public static final String BD_FEED_ID="YOUR_BD_FEED_ID";
	public static final String BD_BANNER_ID="YOUR_BD_BANNER_ID";

	// Toutiao Ad Config
	public static final String TT_APP_ID = "YOUR_TT_APP_ID";
	public static final String TT_SPLASH_ID = "YOUR_TT_SPLASH_ID";
	public static final String TT_FEED_ID = "YOUR_TT_FEED_ID";
	public static final String TT_BANNER_ID = "YOUR_TT_BANNER_ID";

    // 定时关闭
    public static final int SLEEP_NONE = -1;
    public static final int SLEEP_10 = 10;
    public static final int SLEEP_20 = 20;
    public static final int SLEEP_30 = 30;
    public static final int SLEEP_60 = 60;
    public static final int SLEEP_90 = 90;
    /**
     * The two special modes are hexadecimal values far above SLEEP_90 and SLEEP_NONE, so a stored
     * mode can be told apart from every preset.
     */
    public static final int SLEEP_CUSTOM = 0x08000090; //对于进度条拖动之后显示的分钟数
    public static final int SLEEP_SET = 0x08000099;// 设置界面 输入框进行设置
    /**
     * Mutable sleep state: SLEEP_MODE starts at SLEEP_NONE and SLEEP_CUSTOM_MINS at -1, and both
     * keep the last value written by any caller.
     */
    public static int SLEEP_MODE = SLEEP_NONE;
    public static int SLEEP_CUSTOM_MINS = -1; // 记录输入框设置之后的分钟数

    // 支持播放的声音、无声
	public static final int SUPPORT_AAC = 0x08000001;
	public static final int SUPPORT_MP3 = 0x08000002;
	public static final int SUPPORT_WMA = 0x08000003;
	public static final int SUPPORT_NONE = 0x08000004;

	public static final int PLAY_DOWNLOAD_FILELENGTH = 0x08000001;
	public static final int PLAY_DOWNLOAD_LOADLENGTH = 0x08000002;
	public static final int PLAY_DOWNLOAD_ERROR = 0x08000003;
    public static final int PLAY_DOWNLOAD_FINISH = 0x08000009;

	// 默认值，目前是播放和下载磁盘读写缓冲大小
	public static int PLAY_BUFFER_LEN = 32 * 1024;// 32K
	public static int BUFFER_DOWNLOADER_LEN = 128 * 1024;// 128K IO写盘的缓冲大小
	/**
	 * These three longs have no initializer, so they read 0 until some code assigns them.
	 */
	public static long BUFFER_START_LEN;
    public static long BUFFER_RESUME_LEN;
    public static long BUFFER_PAUSE_LEN;

	public static final String SP_HEADPHONE_OUT_PAUSE = "sp_headphone_pause";
	public static final String SP_DELETE_DOWNLOAD_WITH_FILE = "sp_del_download_with_file";

    public static final String SP_NIGHT_MODEL = "sp_night_model";

	public static boolean IP_AUTHORIZED = true; // 是否获取到授权
	public static String IP_DOMAIN = "";
	public static String IP_CLIENT_IP = "";

	public static boolean RESUME_APP = false; // 是否重新回到应用，按下home重新调用应用
	public static boolean RESTART_APP = true; // 是否重新启动应用

	public static class SourceKeys {
		//统计相关常量
		public static final String DEFAULT = "default";
		public static final String UNKNOWN = "unknown";
		public static final String HISTORY = "history";
		public static final String TEST_PLAY = "testplay";
		public static final String LAST_PLAY = "last_play";
		public static final String NAV = "nav";
		public static final String USER_HOME = "user_home";
		public static final String CARTOON_HISTORY = "cartoon_history";
		public static final String MORE = "more";
        public static final String SVIDEO_RANK = "svideo_rank";
        public static final String SVIDEO_PRAISE = "svideo_praise";
        public static final String USER_RANK = "user_rank";
	}
}
