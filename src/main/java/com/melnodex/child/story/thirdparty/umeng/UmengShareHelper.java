/*
 * Turns audio, video and short-video items into mini-program page paths and shares them to WeChat
 * through UMeng, with logging helpers alongside. shareContent picks a path builder by share type.
 * logShareUrl then hands the path to shareWeb, which adds the fixed description and the redirect
 * web URL. shareFull builds the UMMin and starts the ShareAction with the one shared
 * shareListener. For short videos, shareContent also posts a request to the server after the share
 * has started. The public share methods all end in shareFull, so every share goes to the WeChat
 * platform.
 */
package com.melnodex.child.story.thirdparty.umeng;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.melnodex.base.log.Logger;
import com.melnodex.base.utils.ToastUtils2;
import com.melnodex.child.story.base.network.JsonRequestFactory;
import com.melnodex.child.story.base.network.RequestParams;
import com.melnodex.child.story.base.network.ServerApi;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.SourceType;
import com.melnodex.core.utils.JsonUtils2;
import com.melnodex.core.utils.StringUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMMin;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Builds mini-program share paths for audio, video and short-video items and logs share events;
 * the share entry points hand their path to UMeng's share (WeChat mini-program).
 */
public class UmengShareHelper {

    private static final String logTag = "UMENG";

    /**
     * Used as the web page URL of each content share made through logShareUrl, instead of any page
     * of the item itself.
     */
    private static final String LOG_REDIRECT_URL = "http://main.kidsapp.example/share/caige/logredirect.php?action=erge&key=ergevip&param=maintab";
    private static final int ONE_HOUR_MS = 60 * 60 * 1000;

    /**
     * Values of shareContent's shareType that choose the path builder; any other value leaves the
     * path and type name empty.
     */
    public static final int TYPE_SHARE_SVIDEO = 1;
    public static final int TYPE_SHARE_VIDEO = 2;
    public static final int TYPE_SHARE_AUDIO = 3;

    private static final String SHARE_DESCRIPTION = "最好的儿童类app，免费儿歌、故事、动画、三字经、胎教、绘本资源，一点就播，装一个给宝贝用哦";
    private static final String VIDEO_PATH = "/pages/videos/videos";
    private static final String SHARE_TITLE = "宝宝们喜欢的都在这里，爸妈快点开";
    private static final String SHARE_IMAGE_URL = "http://cdnwebhlt.kidsapp.example/bama/mp/share_cover2.jpg";

    /**
     * Set by setAppContext or initAppContext and held in a static field for the life of the
     * process.
     */
    private static Context appContext;

    private static class ShareInfo {
        private int kind;
        private String label;

        public ShareInfo(int kind, String label) {
            this.kind = kind;
            this.label = label;
        }
    }

    /**
     * The short-video path carries only the id, e.g. vid 7 gives
     * "/pages/svideolist/svideolist?vid=7".
     */
    private static String buildSvideoPath(int vid) {
        String path = "/pages/svideolist/svideolist?vid=" + vid;
        return path;
    }

    /**
     * Returns "" for a null bean. The pid is read from pidBean or, when that is null, from
     * CommonBean.getParent(bean), so one of the two must be non-null.
     */
    private static String buildVideoSharePath(CommonBean bean, CommonBean pidBean) {
        if (bean == null) {
            return "";
        }
        String playUrl = "";
        StringBuilder sb = new StringBuilder();
        CommonBean curPlaySource = pidBean;
        if (curPlaySource == null) {
            curPlaySource = CommonBean.getParent(bean);
        }
        // With pid 12 and a Melnodex bean of tableId 34 the result is
        // "/pages/videos/videos?type=share&pid=12&restype=melnodex&rid=34". Other types append
        // "&restype=<resType>&vid=34&playkey=<encoded url>" instead.
        sb.append("/pages/videos/videos?type=share");
        sb.append("&pid=");
        sb.append(curPlaySource.tableId);
        // Melnodex resources are addressed by rid alone; any other source type carries its type, vid
        // and the URL-encoded play address.
        if (bean.resType == SourceType.Melnodex) {
            sb.append("&restype=melnodex");
            sb.append("&rid=");
            sb.append(bean.tableId);
        } else {
            sb.append("&restype=");
            sb.append(bean.resType);
            sb.append("&vid=");
            sb.append(bean.tableId);

            // UTF-8 is a charset every Java platform must support, so this catch is not expected
            // to run; if it did, playkey would be appended empty.
            try {
                playUrl = URLEncoder.encode(bean.url, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            sb.append("&playkey=");
            sb.append(playUrl);
        }
        return sb.toString();
    }

    /**
     * bean must be non-null, and, as with the video builder, pidBean or the parent of bean must be
     * non-null. Only the play URL is URL-encoded, so a url containing & or = stays inside the url
     * parameter, while name and artist are appended as they are.
     */
    private static String buildAudioSharePath(CommonBean bean, CommonBean pidBean) {
        CommonBean curPlaySource = pidBean;
        if (curPlaySource == null) {
            curPlaySource = CommonBean.getParent(bean);
        }
        StringBuilder sb = new StringBuilder();
        // Example: rid 5, name A, artist B and pid 9 give
        // "/pages/audios/audios?type=share&rid=5&name=A&artist=B&pid=9&url=<encoded url>".
        sb.append("/pages/audios/audios?type=share");
        sb.append("&rid=");
        sb.append(bean.tableId);
        sb.append("&name=");
        sb.append(bean.name);
        sb.append("&artist=");
        sb.append(bean.artist);
        sb.append("&pid=");
        sb.append(curPlaySource.tableId);
        String playUrl = "";
        try {
            playUrl = URLEncoder.encode(bean.url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        sb.append("&url=");
        sb.append(playUrl);
        return sb.toString();
    }

    /**
     * Logs the path at debug level, then shares it with the fixed redirect URL as the web page, so
     * the item's own URL never becomes the page link.
     */
    private static void logShareUrl(Activity activity, final String img, final String title, final String path) {
        String url = path;
        Logger.d(logTag, "分享的地址是 ：" + url);
        shareWeb(activity, LOG_REDIRECT_URL, img, title, path);
    }

    /** How a share ended: a failure is told to the user. */
    private static final UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            // Only a successful share is logged as an event. Start and cancel do nothing, and an
            // error shows a toast with the throwable's message.
            logEventWithValue("share_result", "ok");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            ToastUtils2.showError("分享失败:" + t.getMessage());
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
        }
    };

    /**
     * Writes the full stack trace into a string and passes it to logError, prefixed by postfix
     * with no separator between them.
     */
    public static void logException(String postfix, Exception e) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        logError(postfix+sw.toString());
    }
    public static void logError(String msg) {
    }
    public static void logEvent(String name) {
        Logger.print(logTag, "UMeng Event: " + name);
    }

    public static void logPackStat(String type, int fromType, long packId) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("fromType", "" + fromType);
        map.put("pack_gid", "" + packId);
    }

    /**
     * Any Throwable raised while logging is swallowed, so logging an event never breaks the
     * caller.
     */
    public static void logEventWithValue(String name, String lable) {
        try {
            Logger.print(logTag, "UMeng Event: " + name + " - " + lable);
        } catch (Throwable e) {
        }

    }

    /**
     * Returns without sharing when source is null. The shared title is source.title when that is
     * non-empty, else source.name.
     */
    public static void shareContent(final Activity activity, final CommonBean source,
                                    final CommonBean pidBean, final int shareType) {
        if (source == null) {
            return;
        }
        String name = source.name;
        if (!StringUtils.isEmpty(source.title)) {
            name = source.title;
        }

        String shareUrl = "";
        String typeName = "";
        RequestParams params = null;
        // An unrecognised shareType leaves shareUrl and typeName empty and params null, so the
        // share still runs with an empty path and no server call.
        switch (shareType) {
            case TYPE_SHARE_SVIDEO:
                shareUrl = buildSvideoPath(source.tableId);
                typeName = "svideo";
                params = ServerApi.shareUserVideo(source.tableId);
                break;
            case TYPE_SHARE_VIDEO:
                shareUrl = buildVideoSharePath(source, pidBean);
                typeName = "video";
                break;
            case TYPE_SHARE_AUDIO:
                shareUrl = buildAudioSharePath(source, pidBean);
                typeName = "audio";
                break;
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("type", typeName);
        map.put("name", name);
        // The share is started before the server request is posted.
        logShareUrl(activity, source.imageUrl, name, shareUrl);
        // Only the short-video case sets params, so only short-video shares post
        // ServerApi.shareUserVideo.
        if (params != null) {
            JsonRequestFactory.createJsonRequest().executePost(params, null, false, null, null, true, false);
        }
    }

    public static void shareCustom(final Activity activity, final String img, final String title,
                                   final String desc, final String Url, final String path) {
        // Passes shareType 0 and a null key.
        shareFull(activity, img, title, desc, Url, path, 0, null);
    }

    public static void shareFull(final Activity activity, final String imageUrl,
                                 final String title, final String desc, final String Url, final String path, final int shareType, String key) {
        // a WeChat mini-program page; Url is the web page that older clients open instead
        UMMin min = new UMMin(Url);
        // The thumbnail is built from imageUrl through UMImage, with the activity as its context.
        min.setThumb(new UMImage(activity, imageUrl));
        min.setTitle(title);
        min.setDescription(desc);
        min.setPath(path);
        // Shares to WeChat with shareListener as the callback; the outcome arrives later through
        // that listener, not as a return value.
        new ShareAction(activity).withMedia(min).setPlatform(SHARE_MEDIA.WEIXIN).setCallback(shareListener).share();
    }

    public static void shareWeb(final Activity activity, final String webUrl, final String imageUrl,
                                final String title, final String path) {
        // Every web-page share uses the same fixed SHARE_DESCRIPTION.
        shareFull(activity, imageUrl, title, SHARE_DESCRIPTION, webUrl, path, 0, null);
    }

    // 从 JSON 中读取分享参数，缺省时使用默认的标题、路径和封面
    private static void shareFromJson(Activity activity, JSONObject json, String webUrl) {
        String title = JsonUtils2.getString(json, "title", SHARE_TITLE);
        String path = JsonUtils2.getString(json, "path", VIDEO_PATH);
        shareWeb(activity, webUrl, JsonUtils2.getString(json, "img", SHARE_IMAGE_URL), title, path);
    }

    /**
     * Returns without sharing for a null activity. type is used as the web page URL, together with
     * the default title, cover and videos page path.
     */
    public static void shareAppDefault(final Activity activity, final String type) {
        if (activity == null) {
            return;
        }

        String path = VIDEO_PATH;
        shareWeb(activity, type, SHARE_IMAGE_URL, SHARE_TITLE, path);
    }

    public static void shareSvideo(final Activity activity, final CommonBean source, String key) {
        // Shares a short video with no parent bean; key is not passed on.
        shareContent(activity, source, null, TYPE_SHARE_SVIDEO);
    }

    private static void shareUnused(final Activity activity, final String title, final String path) {
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public static void setAppContext(Context ctx) {
        appContext = ctx;
    }

    /**
     * Has the same effect as setAppContext; both overwrite the one static field.
     */
    public static void initAppContext(Context ctx) {
        appContext = ctx;
    }
}
