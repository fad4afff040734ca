/*
 * Builds the RequestParams objects for the app's server calls. Each public static method assembles
 * a query string or a JSON body and passes it to one of a few shared builders. GET-style calls go
 * through request (one-hour cache), requestSimple (no cache key or tag) or buildRequest directly.
 * buildRequest appends the child's grade as sex_agegroup and the shared device and app parameters
 * from getCommonParams. POST calls go through postRequest, which sends an act name and the JSON
 * encrypted with AesCrypto. Host URLs are mutable statics rewritten by setDomain, so requests
 * built before that call keep the old host.
 */
package com.melnodex.child.story.base.network;

import android.os.Build;
import android.text.TextUtils;

import com.melnodex.base.log.Logger;
import com.melnodex.base.utils.DeviceUtils;
import com.melnodex.base.utils.PrefUtils;
import com.melnodex.child.games.babysong.utils.LanUtils;
import com.melnodex.child.games.babysong.utils.PreferencesUtils;
import com.melnodex.child.story.App;
import com.melnodex.child.story.AppEnvironment;
import com.melnodex.child.story.base.http.HttpClient2;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.LayoutStyle;
import com.melnodex.child.story.data.SourceType;
import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.data.user.Platform;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.pay.data.PayChannelType;
import com.melnodex.child.story.ui.util.child.ChildManager;
import com.melnodex.core.utils.StringUtils;

import app.codec.UrlCodec;
import app.support.AesCrypto;
import app.text.KeywordEncoder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ServerApi {
    /**
     * DOMAIN_NEW and the two hosts derived from it are computed once at class load and setDomain
     * never touches them, so reassigning DOMAIN_NEW alone leaves BASE_HOST_NEW and
     * BASE_DATA_HOST_V1_NEW unchanged.
     */
    public static String DOMAIN_NEW = "api.kidtunes.example";
	public static String BASE_HOST_NEW = "http://" + DOMAIN_NEW;
	/**
	 * Ends with "?" so callers append their first parameter with no separator: getHotKey yields
	 * ".../bbedu.php?type=hotkey" before buildRequest adds the grade and common parameters.
	 */
	public static String BASE_DATA_HOST_V1_NEW = BASE_HOST_NEW + "/baby/bbedu.php?";
	private static final String PAY_HOST = "http://pay.kidtunes.example\u3001\u00df";



    public static final String BUY_ALBUM_WEB = "https://www.kidtunes.example/baby/v1/pay/pages/erge/buyalbum.php?";
    public static final String BUY_ALBUM_STUDY = "https://www.kidtunes.example/baby/v1/pay/pages/erge/buyalbum.php?";
    public static final String BUY_VIP_WEB = "https://www.kidtunes.example/baby/pay/buyvip.php?";

    public static final String GOOGLE_HOST = "https://bb.kidtunes.example/ddedu/game/gplist.php?";

	public static final String LOG_URL = "https://log.kidtunes.example/baby/log.php";



	private static final String PAY_API_URL = "http://api.kidtunes.example/ddedu/api/v1/pay.php";
	/**
	 * Only getGoodsList reads this; it joins PAY_HOST with the goods path at class load.
	 */
	private static final String PAY_GOODS_URL = PAY_HOST + "/baby/pay/goods.php";

	public static String DOMAIN = "bb.kidtunes.example";
	public static String EDU_DOMAIN = "edu.kidtunes.example";
	/**
	 * BASE_HOST, BB_API_URL, BB_API_V1_URL, BASE_USER_SERVER and FLOW_API_URL are rebuilt by
	 * setDomain. EDU_LIST_HOST, EDU_LOG_HOST and BBHD_URL keep the values computed here from the
	 * initial hosts.
	 */
	public static String BASE_HOST = "http://" + DOMAIN;
	public static String BASE_EDU_HOST = "http://" + EDU_DOMAIN;

	private static String BB_API_URL = BASE_HOST + "/baby/bb.php?";
	private static String BB_API_V1_URL = BASE_HOST + "/baby/v1/bb.php?";
	public static String EDU_LIST_HOST = BASE_EDU_HOST + "/ddedu/api/v1/list.php?";
	public static String EDU_LOG_HOST = BASE_EDU_HOST + "/ddedu/api/v1/log.php?";

    public static String BASE_USER_SERVER = BASE_HOST + "/baby/usr/userv2.php";

	private static String FLOW_API_URL = BASE_HOST + "/baby/flowpkg.php?";

    public static final String MUSIC_TO_ALBUM_URL = "https://musicalbum.handsetmedia.example/malbum/serv/createalbum.php?musicid=";

	/**
	 * Default cache lifetime in seconds used by request(); 3600 is one hour. getNavCached converts
	 * days to seconds for the same setting.
	 */
	private static int CACHE_TTL = 3600;
	/**
	 * request() and getConfigParams pass this as buildRequest's ver argument, so it becomes the
	 * cache version stored with cached responses.
	 */
	private static int RETRY_COUNT = 2;

	/**
	 * Final and built from BASE_HOST at class load, so a later setDomain does not move getVideo or
	 * searchStories to the new host.
	 */
	private final static String BBHD_URL = BASE_HOST + "/baby/bbhd.php";

	private final static String LEGACY_BB_HOST = "http://bb.handsetmedia.example";
	private final static String LEGACY_BBHD_URL = LEGACY_BB_HOST + "/baby/bbhd.php";

	private final static String MY_ALBUMS_URL = "https://musicalbum.handsetmedia.example/malbum/serv/myalbums.php?needstory=1";

	/**
	 * The same string serves as query, cache key and tag. buildRequest suffixes the grade to key
	 * and tag, so with sex 0 and age group 2 the cache key is "type=hotkey&grade=0_2" and each
	 * child profile caches separately.
	 */
	public static RequestParams getHotKey() {
		StringBuilder sp = new StringBuilder();
		sp.append("type=hotkey");
		return request(BASE_DATA_HOST_V1_NEW + sp.toString(), sp.toString(), sp.toString());
	}


	/**
	 * The single-argument URLEncoder.encode uses the platform default charset. The encoded keyword
	 * is part of the cache key, so every distinct keyword gets its own cached entry.
	 */
	public static RequestParams getKeyTips(String kw) {
		StringBuilder sp = new StringBuilder();
		sp.append("type=keytips");
		sp.append("&keyword=" + URLEncoder.encode(kw));
		return request(BASE_DATA_HOST_V1_NEW + sp.toString(), sp.toString(), sp.toString());
	}

	/**
	 * The query starts with "?" because BASE_USER_SERVER ends at the script path. The response is
	 * cached for 60 seconds with cache version 20 instead of the one-hour default.
	 */
	public static RequestParams getNewList(int pg,int ps){
        StringBuilder sp = new StringBuilder();
        sp.append("?act=getnewlist");
        sp.append("&pg=");
        sp.append(pg);
        sp.append("&ps=");
        sp.append(ps);
        sp.append("&interver=");
        sp.append(2);
        return buildRequest(BASE_USER_SERVER + sp.toString(), sp.toString(), 60, 20, sp.toString());
    }

	/**
	 * The optional isgame flag comes before pid, and the whole query is the cache key, so game and
	 * non-game lists for the same pid and page are cached apart.
	 */
	public static RequestParams getShowList(int pid, int pg, int ps, boolean isgame) {
		StringBuilder sp = new StringBuilder();
		sp.append("type=getlistv2&act=show");
		if(isgame){
			sp.append("&isgame=1");
		}
		sp.append("&pid=");
		sp.append(pid);
		sp.append("&page=");
		sp.append(pg);
		sp.append("&pagesize=");
		sp.append(ps);
		return request(BB_API_URL + sp.toString(), sp.toString(), sp.toString());
	}

    /**
     * pid and interver are fixed, so only page and pagesize vary the cache key here.
     */
    public static RequestParams getPresetList(int page,int pagesize) {
        StringBuilder sp = new StringBuilder();
        sp.append("type=list");
        sp.append("&pid=49");
        sp.append("&interver=4");
        sp.append("&pg=" + page);
        sp.append("&ps=" + pagesize);
        return request(BASE_DATA_HOST_V1_NEW + sp.toString(), sp.toString(), sp.toString());
    }

    /**
     * Same shape as getHotKey but asks the BB endpoint for type=gethotkey; both keys are only the
     * type string plus grade.
     */
    public static RequestParams getHotKeys() {
        StringBuilder sp = new StringBuilder();
        sp.append("type=gethotkey");
        return request(BB_API_URL + sp.toString(), sp.toString(), sp.toString());
	}

    /**
     * The URL's bytes (default charset) are run through UrlCodec and placed as the last query
     * value. The common parameters follow, but no grade. The method returns whatever
     * HttpClient2.resolveRedirect yields for that address, not a RequestParams.
     */
    public static String getRedirectUrl(String url) {
        String oriUrl = BASE_HOST + "/baby/bb.php?type=geturl&redirect=1&oriurl=";
        byte[] ou = url.getBytes();
        String newUrl = oriUrl + new String(UrlCodec.encode(ou, ou.length));
        newUrl += getCommonParams();
        Logger.d("devlog", "!!!new url::" + newUrl);
        return HttpClient2.resolveRedirect(newUrl);
    }

	/**
	 * A null or empty domain is ignored. Otherwise BASE_HOST must be rebuilt first, because the
	 * other five URLs are concatenated from it. RequestParams already built keep their old URL
	 * strings, and getCommonParams output is unaffected.
	 */
	public static void setDomain(String domain) {
		if (!StringUtils.isEmpty(domain)) {
			DOMAIN = domain;
			BASE_HOST = "http://" + DOMAIN;
			BB_API_URL = BASE_HOST + "/baby/bb.php?";
			BASE_USER_SERVER = BASE_HOST + "/baby/usr/userv2.php";
			FLOW_API_URL = BASE_HOST + "/baby/flowpkg.php?";
            BB_API_V1_URL = BASE_HOST + "/baby/v1/bb.php?";
		}
	}


	/**
	 * Page size is fixed at 30 and the collect id is concatenated unencoded, so an id containing
	 * "&" or spaces would change the query.
	 */
	public static RequestParams getVideos(int page, String id) {
		StringBuilder sp = new StringBuilder();
		sp.append("type=getvideos");
		sp.append("&pagesize=30");
		sp.append("&page=" + page);
		sp.append("&collectid=" + id);
		sp.append("&hasseq=0");
		return request(BB_API_URL + sp.toString(), sp.toString(), sp.toString());
	}

	/**
	 * The caller's grade string is sent as given. buildRequest still appends its own grade
	 * parameter after the whole query.
	 */
	public static RequestParams getListWithGrade(int page, String listId, String grade) {
		StringBuilder sp = new StringBuilder();
		sp.append("type=getlist");
		sp.append("&pagesize=30");
		sp.append("&page=" + page);
		sp.append("&listid=" + listId);
		sp.append("&grade=" + grade);
		sp.append("&hasseq=0");
		return request(BB_API_URL + sp.toString(), sp.toString(), sp.toString());
	}

	/**
	 * The type argument is sent as id on the v1 BB endpoint; interver is pinned to 3.
	 */
	public static RequestParams getRecommendAlbum(int type) {
		StringBuilder sp = new StringBuilder();
		sp.append("type=recalbum");
		sp.append("&id=");
		sp.append(type);
		sp.append("&interver=3");
		return request(BB_API_V1_URL + sp.toString(), sp.toString(), sp.toString());
	}

	/**
	 * With id 5, pg 0 and ps 20 the query is "type=kalaok&id=5&pg=0&ps=20". With pg 1 it becomes
	 * "type=kalaok&pg=1&ps=20", so later pages share no key with the first.
	 */
	public static RequestParams getKaraokeList(int id, int pg, int ps) {
		StringBuilder sp = new StringBuilder();
		sp.append("type=kalaok");
		// the id is only sent with the first page
		if (id != 0 && pg == 0) {
			sp.append("&id=");
			sp.append(id);
		}
		sp.append("&pg=");
		sp.append(pg);
		sp.append("&ps=");
		sp.append(ps);
		return request(BB_API_V1_URL + sp.toString(), sp.toString(), sp.toString());
	}

	/**
	 * A fixed query, so there is one cached main-tab response per grade value.
	 */
	public static RequestParams getMainTab() {
		String params = "type=maintab" + "&interver=1";
		return request(BB_API_V1_URL + params, params, params);
	}


	/**
	 * sp starts with the host, so the cache key and tag contain the full URL plus the user and vip
	 * fields from appendListParams. Logged-in and vip users therefore cache separately. A catId of
	 * 0 or below is left out.
	 */
	public static RequestParams getListWithCategory(int pid, int page, int pageSize, boolean isgame, int catId) {
		StringBuilder sp = new StringBuilder();
		sp.append(BASE_DATA_HOST_V1_NEW);
		appendListParams(sp, pid, page, pageSize);
		if (isgame) {
			sp.append("&isgame=1");
		}
		if (catId > 0) {
		    sp.append("&catid=" + catId);
        }
		sp.append("&interver=4");
		return request(sp.toString(), sp.toString(), sp.toString());
	}



	/**
	 * Same list call on the BB endpoint with interver 5 and without the user or vip fields that
	 * getListWithCategory adds.
	 */
	public static RequestParams getListV2(int pid, int page, int pageSize) {
		StringBuilder sp = new StringBuilder();
		sp.append("type=getlistv2&pid=");
		sp.append(pid);
		sp.append("&page=");
		sp.append(page);
		sp.append("&pagesize=");
		sp.append(pageSize);
		sp.append("&interver=5");
		return request(BB_API_URL + sp.toString(), sp.toString(), sp.toString());
	}

	/**
	 * Delegates with isgame fixed to false.
	 */
	public static RequestParams getListWithoutGame(int pid, int page, int pageSize, int catId ) {
		return getListWithCategory(pid, page, pageSize, false, catId);
	}

	/**
	 * Passes catId 0, which getListWithCategory skips because it only sends catId when it is above
	 * zero.
	 */
	public static RequestParams getListNoFilter(int pid, int page, int pageSize) {
		return getListWithoutGame(pid, page, pageSize, 0);
	}

	/**
	 * Wrapper that fixes isgame to false.
	 */
	public static RequestParams getShowListV2(int pid, int pg, int ps) {
        return getShowList(pid, pg, ps, false);
    }

	/**
	 * 获取游戏电视
	 */
	public static RequestParams getGameShowList(int pid, int pg, int ps) {

		// Wrapper that sets isgame to true, which adds "&isgame=1" before pid.
		return getShowList(pid, pg, ps, true);
	}

    /**
     * A null bean yields null. One source type shares by bean.url, every other type by tableId.
     * The result is a plain link with no grade or common parameters.
     */
    public static String buildShareLink(CommonBean bean) {
        if (bean != null) {
            /**
             * 优酷视频接口不一样
             */
            if (SourceType.Youku.equals(bean.resType)) {
                return "http://dance.handsetmedia.example/bama/ergeshare/index.htm?ykvid=" + bean.url;
            } else {
                return "http://dance.handsetmedia.example/bama/ergeshare/index.htm?ddvid=" + bean.tableId;
            }
        }
        return null;
    }

	/**
	 * A null or empty url falls back to MY_ALBUMS_URL. That URL ends in "needstory=1", so it gets
	 * "&ddsrc=erge_ar". A caller URL ending in "?" gets "ddsrc=erge_ar" with no ampersand. uid is
	 * omitted when empty. Two platforms map to "wx" and "qq"; any other value, including null,
	 * gives "dd".
	 */
	public static String getMyAlbumUrl(String url, String uid, Platform platform) {
		StringBuilder sp = new StringBuilder();
		sp.append(StringUtils.isEmpty(url) ? MY_ALBUMS_URL : url);
		if (sp.toString().endsWith("?")) {
			sp.append("ddsrc=erge_ar");
		} else {
			sp.append("&ddsrc=erge_ar");
		}
		sp.append("&dddid=");
		sp.append(AppEnvironment.DEVICE_ID);
		if (!StringUtils.isEmpty(uid)) {
			sp.append("&dduid=");
			sp.append(uid);
		}
		String userType = platform == Platform.WEIXIN ? "wx" : platform == Platform.QQ ? "qq" : "dd";
		return sp.append("&ddut=").append(userType).toString();
	}

	/**
	 * A plain link carrying ANDROID_ID, not the DEVICE_ID sent by getCommonParams, and no common
	 * parameters.
	 */
	public static String getPresentVipUrl(String src) {
		return BASE_HOST + "/baby/pay/presentvip2.php?did=" + AppEnvironment.ANDROID_ID + "&ddsrc=" + src;
	}


	/**
	 * requestSimple leaves the cache key and tag empty, so the update check is never cached. It
	 * still gets grade and common parameters.
	 */
	public static RequestParams getAppUpdate() {
		StringBuilder sp = new StringBuilder();
		sp.append(BB_API_URL);
		sp.append("type=appupdate");
		return requestSimple(sp.toString());
	}

	/**
	 * The app configuration (BB type=getconf) that AppConfig keeps under DUO_CONFIG_JSON; cached
	 * for a minute.
	 */
	public static RequestParams getConfigParams() {
		String params = "type=getconf";
		// The cache key becomes "type=getconf" plus the grade suffix, so each child profile has
		// its own cached configuration.
		return buildRequest(BB_API_URL + params, params, 60, RETRY_COUNT, params);
	}

	/**
	 * The same configuration request sent straight to one of the fallback server addresses, for
	 * when the domain cannot be reached.
	 */
	public static RequestParams getConfigParamsByIp(String ip) {
		// This skips buildRequest, so the URL has no grade and no cache key or tag is set. Each
		// call goes to the given address uncached.
		RequestParams params = new RequestParams();
		params.setUrl(appendCommonParams("http://" + ip + "/baby/bb.php?type=getconf"));
		return params;
	}

	/**
	 * The string is built on the first call from the AppEnvironment values at that moment and
	 * reused afterwards. A field filled in later, such as DEVICE_ID, stays as first captured.
	 * Every piece starts with "&", so it must follow an existing query.
	 */
	public static String getCommonParams() {
        if (commonParamsCache == null) {
            commonParamsCache = new StringBuilder();
            commonParamsCache.append("&did=").append(AppEnvironment.DEVICE_ID);
            commonParamsCache.append("&ver=").append(AppEnvironment.VERSION);
            commonParamsCache.append("&pkg=").append(AppEnvironment.PACKAGE_NAME);
            commonParamsCache.append("&channel=").append(AppEnvironment.UMENG_CHANNEL);
            commonParamsCache.append("&isar=1");
            commonParamsCache.append("&foreign=1");
            commonParamsCache.append("&sysver=").append(Build.VERSION.RELEASE);
        }
		return commonParamsCache.toString();
	}

	/**
	 * Plain concatenation: ori must already contain a "?" query for the "&did=..." suffix to form
	 * a valid URL.
	 */
	public static String appendCommonParams(String ori) {
		return ori + getCommonParams();
	}

	/**
	 * sp includes the host, so the cache key and tag are the full BB URL plus "type=quitad".
	 */
	public static RequestParams getQuitAd() {
		StringBuilder sp = new StringBuilder();
		sp.append(BB_API_URL);
		sp.append("type=quitad");
		return request(sp.toString(), sp.toString(), sp.toString());
	}

	/**
	 * TimeUnit turns 365 days into 31,536,000 seconds, so navigation stays cached for a year.
	 * Cache version 1 is separate from the default version 2.
	 */
	public static RequestParams getNavCached(int page) {
		StringBuilder sp = new StringBuilder();
		sp.append("type=getnav&parentType=");
		sp.append(page);
		sp.append("&interver=6");
		return buildRequest(BB_API_URL + sp.toString(), sp.toString(), (int) TimeUnit.DAYS.toSeconds(365), 1, sp.toString());
	}


	/**
	 * Returns true only for strings of at least five characters that contain two different
	 * characters. "abcde" gives true; "aaaaa" and "abcd" give false, as do null and empty.
	 */
	private static boolean isNotRepeatingString(String s) {
		if (StringUtils.isEmpty(s)) {
			return false;
		}
		if (s.length() < 5) { // make sure we have at least 5 characters
			return false;
		}
		char c = s.charAt(0);
		for (int i = 1; i < s.length(); ++i) {
			if (c != s.charAt(i)) {
				return true;
			}
		}
		return false;
	}




	/**
	 * A null bean yields null. The switch on bean.method picks the query head. A method with no
	 * case adds nothing, so the query is just the tail appended after the switch. Example: method
	 * 1, tableId 42, page 0, pageSize 20 gives
	 * "type=getlist&listid=42&interver=5&page=0&pagesize=20".
	 */
	public static RequestParams buildBeanListUrl(CommonBean bean, int page, int pageSize) {
		if (bean == null) {
			return null;
		}
		StringBuilder sp = new StringBuilder();
		// interver stays 5 for every branch except getvideos, which raises it to 8 before the
		// shared tail is appended.
		int interver = 5;
		switch (bean.method) {
			case 0:
			case 12: {
				sp.append("type=getcate");
				sp.append("&cateid=");
				sp.append(bean.tableId);
				break;
			}
			case 1: {
				sp.append("type=getlist");
				sp.append("&listid=");
				sp.append(bean.tableId);
				break;
			}
			case 3: {
				sp.append("type=gethotkey");
				break;
			}
			case 5: {
				sp.append("type=getlist&listid=15&hotsong=1");
				break;
			}
			// If encoding searchKey throws, the exception is swallowed and the sort parameter is
			// left out. The request is still built.
			case 13:
				sp.append("type=getlist&collection=1");
				try {
					String encodeStr = URLEncoder.encode(bean.searchKey, "UTF-8");
					sp.append("&sort=");
					sp.append(encodeStr);
				} catch (Exception e) {
				}
				break;
			case 18: {
				sp.append("type=getpicturelist");
				sp.append("&collectid=");
				sp.append(bean.tableId);
				break;
			}
			case 19: {
				sp.append("type=getpicturestory");
				sp.append("&rid=");
				sp.append(bean.tableId);
				break;
			}
			case 6: {
				sp.append("type=getlist&listid=68&hotstory=1");
				break;
			}
			case 15: {
				interver = 8;
				sp.append("type=getvideos");
				sp.append("&collectid=");
				sp.append(bean.tableId);
				// A tableId at or below this threshold stops after collectid. Above it, the
				// URL-encoded searchKey is sent as hasseq.
				if (bean.tableId <= 9990000) {
					break;
				}
				try {
					String encodeStr = URLEncoder.encode(bean.searchKey, "UTF-8");
					sp.append("&hasseq=");
					sp.append(encodeStr);
				} catch (Exception e) {
				}
				break;
			}
			// The five methods build the same search query and differ only in the name from
			// getSearchTypeName. The keyword is first passed through KeywordEncoder, then
			// URL-encoded. Exceptions are swallowed and the request is built from whatever was
			// appended.
			case 29:
			case 30:
			case 31:
			case 32:
			case 33:
				try {
					sp.append("type=searchv2");
					sp.append("&searchtype=");
					sp.append(getSearchTypeName(bean.method));
					sp.append("&keyword=");
					sp.append(URLEncoder.encode(KeywordEncoder.encode(bean.searchKey), "UTF-8"));
				} catch (Exception e) {
				}
				break;
			case 21: {
                // The cartoon layout style, or tableId 26, requests the home list through
                // getlistv2. Any other bean falls back to the navigation query. Both append
                // tableId as the last value.
                if (bean.viewStyle == LayoutStyle.CARTOON.getStyle() || bean.tableId == 26) {
                    sp.append("type=getlistv2&act=home&pid=");
                } else {
                    sp.append("type=getnav&parentType=");
                }
				sp.append(bean.tableId);
				break;
			}
			case 26: {
				sp.append("type=getnav&parentType=");
				sp.append(bean.tableId);
				break;
			}
            // isLeafCat chooses between listing albums and listing sub-categories for the same
            // pid.
            case 100: {
                sp.append("type=getlistv2");
                sp.append("&pid=");
                sp.append(bean.tableId);
                if (bean.isLeafCat) {
                    sp.append("&act=album");
                } else {
                    sp.append("&act=cat");
                }
                break;
            }
		}
		// Appended after every branch, including unmatched methods, so the query then starts with
		// "&interver=".
		sp.append("&interver=" + interver);

		sp.append("&page=");
		sp.append(page);
		sp.append("&pagesize=");
		sp.append(pageSize);
		return request(BB_API_URL + sp.toString(), sp.toString(), sp.toString());
	}

	/**
	 * Maps 29 to 32 onto named search sources. Any other value, including 33 from
	 * buildBeanListUrl, returns "search".
	 */
	private static String getSearchTypeName(int method) {
		switch (method) {
			case 29:
				return "hotkey";
			case 30:
				return "push";
			case 31:
				return "history";
			case 32:
				return "input";
		}
		return "search";
	}

	/**
	 * The flow calls share one pattern: FLOW_API_URL ends with "?", phone and randKey are
	 * concatenated unencoded, did is ANDROID_ID, and requestSimple leaves them uncached.
	 */
	public static RequestParams activate(String phone, String randKey) {
		String did = AppEnvironment.ANDROID_ID;
		StringBuilder builder = new StringBuilder(FLOW_API_URL);
		builder.append("act=active&phone=" + phone + "&randkey=" + randKey + "&did=" + did);
		return requestSimple(builder.toString());
	}

	/**
	 * Same flow pattern, querying by phone only.
	 */
	public static RequestParams queryFlow(String phone) {
		String did = AppEnvironment.ANDROID_ID;
		StringBuilder builder = new StringBuilder(FLOW_API_URL);
		builder.append("act=flowquery&phone=" + phone + "&did=" + did);
		return requestSimple(builder.toString());
	}

	/**
	 * Same flow pattern with act=activeorder.
	 */
	public static RequestParams activeOrder(String phone) {
		String did = AppEnvironment.ANDROID_ID;
		StringBuilder builder = new StringBuilder(FLOW_API_URL);
		builder.append("act=activeorder&phone=" + phone + "&did=" + did);
		return requestSimple(builder.toString());
	}

	/**
	 * Adds the IMSI from DeviceUtils alongside phone and did; the value is concatenated as
	 * returned.
	 */
	public static RequestParams placeOrder(String phone) {
		String imsi = DeviceUtils.getImsi();
		String did = AppEnvironment.ANDROID_ID;
		StringBuilder builder = new StringBuilder(FLOW_API_URL);
		builder.append("act=order&phone=" + phone + "&imsi=" + imsi + "&did=" + did);
		return requestSimple(builder.toString());
	}

	/**
	 * status is sent as its decimal value, e.g. "&status=1".
	 */
	public static RequestParams reportFlowStatus(String phone, int status) {
		String did = AppEnvironment.ANDROID_ID;
		StringBuilder builder = new StringBuilder(FLOW_API_URL);
		builder.append("act=report&phone=" + phone + "&status=" + status + "&did=" + did);
		return requestSimple(builder.toString());
	}

	/**
	 * Same flow pattern, with randKey sent beside phone for subscribe.
	 */
	public static RequestParams subscribeFlow(String phone, String randKey) {
		String did = AppEnvironment.ANDROID_ID;
		StringBuilder builder = new StringBuilder(FLOW_API_URL);
		builder.append("act=subscribe&phone=" + phone + "&randkey=" + randKey + "&did=" + did);
		return requestSimple(builder.toString());
	}

	/**
	 * Same flow pattern with act=unsubscribe.
	 */
	public static RequestParams unsubscribeFlow(String phone) {
		String did = AppEnvironment.ANDROID_ID;
		StringBuilder builder = new StringBuilder(FLOW_API_URL);
		builder.append("act=unsubscribe&phone=" + phone + "&did=" + did);
		return requestSimple(builder.toString());
	}

	/**
	 * Holds getCommonParams output; it stays null until the first call builds it.
	 */
	private static StringBuilder commonParamsCache = null;

	/**
	 * Returns false when nobody is signed in; otherwise compares uid with the signed-in user's id.
	 */
	private static boolean isCurrentUser(long uid) {
		DuoUser user = UserManager.getInstance().getCurrentUser();
		return user != null && user.getUid() == uid;
	}


	/**
	 * Default one-hour cache; the key varies only by pid and grade.
	 */
	public static RequestParams getWorkTags(int type) {
		StringBuilder sp = new StringBuilder();
		sp.append("?act=getsvtags&pid=");
		sp.append(type);
		return request(BASE_USER_SERVER + sp.toString(), sp.toString(), sp.toString());
	}

	/**
	 * Default cache and version, keyed by page and page size.
	 */
	public static RequestParams getStarUsers(int pg, int ps) {
		StringBuilder sp = new StringBuilder();
		sp.append("?act=getstaruser");
		sp.append("&pg=");
		sp.append(pg);
		sp.append("&ps=");
		sp.append(ps);
		return request(BASE_USER_SERVER + sp.toString(), sp.toString(), sp.toString());
	}



	/**
	 * The signed-in user's own profile goes through requestSimple and is fetched uncached each
	 * time. Other users' profiles are cached for 60 seconds with version 20.
	 */
	public static RequestParams getUserInfo(long uid) {
		StringBuilder sp = new StringBuilder();
		sp.append("?act=getinfo");
		sp.append("&uid=");
		sp.append(uid);
		boolean isCurrentUser = isCurrentUser(uid);
		if (isCurrentUser) {
			return requestSimple(BASE_USER_SERVER + sp.toString());
		} else {
			return buildRequest(BASE_USER_SERVER + sp.toString(), sp.toString(), 60, 20, sp.toString());
		}
	}



	/**
	 * "v2" is added to the cache key but not the tag. With pid 1, pg 0, ps 20 and unknown grade,
	 * the key is "act=getalbumlist&pid=1&pg=0&ps=20v2&grade=-1_-1".
	 */
	public static RequestParams getAlbumList(int pid, int pg, int ps) {
		StringBuilder sp = new StringBuilder();
		sp.append("act=getalbumlist");
		sp.append("&pid=");
		sp.append(pid);
		sp.append("&pg=");
		sp.append(pg);
		sp.append("&ps=");
		sp.append(ps);
		return request(EDU_LIST_HOST + sp.toString(), sp.toString() + "v2", sp.toString());
	}

	/**
	 * The language value from LanUtils is part of the query and cache key, so switching language
	 * fetches a separate list.
	 */
	public static RequestParams getListWithLang(int pid, int pg, int ps) {
		StringBuilder sp = new StringBuilder();
		sp.append("act=getlist");
		sp.append("&pid=");
		sp.append(pid);
		sp.append("&pg=");
		sp.append(pg);
		sp.append("&ps=");
		sp.append(ps);
		sp.append("&lang=" + LanUtils.getLan(App.getInstance()).getValue());
		sp.append("&intver=3");
		return request(EDU_LIST_HOST + sp.toString(), sp.toString() + "v2", sp.toString());
	}

	/**
	 * One current-user check sets both the mine flag (1 or 0) and whether the request skips the
	 * cache.
	 */
	public static RequestParams getUserSongList(long uid, long albumid, int pg, int ps) {
		DuoUser user = UserManager.getInstance().getCurrentUser();
		boolean isCurrentUser = user != null && user.getUid() == uid;
		StringBuilder sp = new StringBuilder();
		sp.append("?act=getslist");
		sp.append("&pg=");
		sp.append(pg);
		sp.append("&ps=");
		sp.append(ps);
		sp.append("&albumid=");
		sp.append(albumid);
		sp.append("&mine=");
		sp.append(isCurrentUser ? 1 : 0);
		if (isCurrentUser) {
			return requestSimple(BASE_USER_SERVER + sp.toString());
		} else {
			return buildRequest(BASE_USER_SERVER + sp.toString(), sp.toString(), 60, 20, sp.toString());
		}
	}



	/**
	 * Passes the type code for video works to deleteWork.
	 */
	public static RequestParams deleteVideoWork(long vid) {

		 return deleteWork(1001, vid);
	}

	/**
	 * Passes the type code for audio works to deleteWork.
	 */
	public static RequestParams deleteAudioWork(long rid) {

		 return deleteWork(101, rid);
	}

	 /**
	  * Returns null when nobody is signed in. Otherwise it posts {uid, rid, type} encrypted with
	  * act "delworks" to the user server, with common parameters but no grade. A JSON failure also
	  * yields null.
	  */
	 public static RequestParams deleteWork(int type, long rid) {
		DuoUser user = UserManager.getInstance().getCurrentUser();
		if (user == null) {
			return null;
		}
		Map<String, Object> param = new HashMap<>();
		param.put("uid", user.getUid());
		param.put("rid", rid);
		param.put("type", type);
		try {
			JSONObject jsonObject = new JSONObject(param);
			return postRequest(appendCommonParams(BASE_USER_SERVER + "?action=delworks"), "delworks", jsonObject.toString());
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Same pattern as getUserSongList: the signed-in user's own list is uncached with mine=1;
	 * others are cached 60 seconds with mine=0.
	 */
	public static RequestParams getUserAlbumList(long uid, int pg, int ps) {
		DuoUser user = UserManager.getInstance().getCurrentUser();
		boolean isCurrentUser = user != null && user.getUid() == uid;
		StringBuilder sp = new StringBuilder();
		sp.append("?act=getalist");
		sp.append("&pg=");
		sp.append(pg);
		sp.append("&ps=");
		sp.append(ps);
		sp.append("&uid=");
		sp.append(uid);
		sp.append("&mine=");
		sp.append(isCurrentUser ? 1 : 0);
		if (isCurrentUser) {
			return requestSimple(BASE_USER_SERVER + sp.toString());
		} else {
			return buildRequest(BASE_USER_SERVER + sp.toString(), sp.toString(), 60, 20, sp.toString());
		}
	}

	/**
	 * Always built with requestSimple, so works are uncached whether or not uid is the signed-in
	 * user.
	 */
	public static RequestParams getUserWorks(long uid, int pg, int ps) {
		return requestSimple(BASE_USER_SERVER + "?act=svworkslist&uid=" + uid + "&pg=" + pg + "&ps=" + ps);
	}

	/**
	 * Same uncached pattern as getUserWorks, for the liked list.
	 */
	public static RequestParams getLikedWorks(long uid, int pg, int ps) {
		return requestSimple(BASE_USER_SERVER + "?act=svlikelist&uid=" + uid + "&pg=" + pg + "&ps=" + ps);
	}



	/**
	 * mine is 1 only when a user is signed in and uid matches. That value selects the uncached
	 * path, otherwise the 60-second cache with version 20.
	 */
	public static RequestParams getUserHomeList(long uid, int pg, int ps) {
		DuoUser user = UserManager.getInstance().getCurrentUser();
		int mine = user != null && user.getUid() == uid ? 1 : 0;
		StringBuilder sp = new StringBuilder();
		sp.append("?act=gethomelist");
		sp.append("&pg=");
		sp.append(pg);
		sp.append("&ps=");
		sp.append(ps);
		sp.append("&uid=");
		sp.append(uid);
		sp.append("&mine=");
		sp.append(mine);
		if (mine == 1) {
			return requestSimple(BASE_USER_SERVER + sp.toString());
		} else {
			return buildRequest(BASE_USER_SERVER + sp.toString(), sp.toString(), 60, 20, sp.toString());
		}
	}

	/**
	 * Cached for 60 seconds with version 20, like getNewList; interver is fixed at 2.
	 */
	public static RequestParams getHotList(int pg, int ps) {
		StringBuilder sp = new StringBuilder();
		sp.append("?act=gethotlist");
		sp.append("&pg=");
		sp.append(pg);
		sp.append("&ps=");
		sp.append(ps);
		sp.append("&interver=");
		sp.append(2);
		return buildRequest(BASE_USER_SERVER + sp.toString(), sp.toString(), 60, 20, sp.toString());
	}

	/**
	 * Builds the order JSON and posts it encrypted to PAY_API_URL with act "order". The body has
	 * no common parameters. If building the JSON throws, the method returns null.
	 */
	public static RequestParams createPayOrder(PayChannelType chnl, long uid, String openId, long[] gid, String pkg, String frm, int frmrid, int frmpid, int frmrootid, int count, int gtype, int method) {
		Map<String, Object> param = new HashMap<>();
		param.put("channel", chnl.toString());
		// A single goods id is sent as a scalar. Any other length, including an empty array, puts
		// the whole array under gid.
		if (gid.length == 1) {
			param.put("gid", gid[0]);
		} else {
			param.put("gid", gid);
		}
		// The grade comes from preferences, not ChildManager. Each part defaults to -1, so an
		// unset profile sends "-1_-1", and sex 1 with grade 4 sends "1_4".
		param.put("grade", PrefUtils.getInt("global_sex", -1) + "_" + PrefUtils.getInt("global_grade", -1));

		// A positive uid identifies the buyer by account, adding unionId when the signed-in user
		// has one. Otherwise the device's ANDROID_ID is sent instead.
		if (uid > 0) {
			param.put("uid", uid);
			DuoUser user = UserManager.getInstance().getCurrentUser();
			if (user != null && !TextUtils.isEmpty(user.getUnionId())) {
				param.put("unionId", user.getUnionId());
			}
		} else {
			param.put("did", AppEnvironment.ANDROID_ID);
		}
		if (!TextUtils.isEmpty(openId)) {
			param.put("openId", openId);
		}
		if (!StringUtils.isEmpty(AppEnvironment.IMEI)) {
			param.put("imei", AppEnvironment.IMEI);
		}
		param.put("frm", frm);
		param.put("frmrid", frmrid);
		param.put("frmpid", frmpid);
		param.put("frmrootid", frmrootid);
		param.put("buyer", pkg);
        // count and gtype are sent only when positive, and method is sent only together with
        // gtype.
        if (count > 0) {
            param.put("count", count);
        }
        if (gtype > 0) {
            param.put("gtype", gtype);
            param.put("method", method);
        }
		param.put("prod", AppEnvironment.INSTALL_SOURCE);
		param.put("pkg", AppEnvironment.PACKAGE_NAME);
		try {
			JSONObject jsonObject = new JSONObject(param);
			return postRequest(PAY_API_URL, "order", jsonObject.toString());
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Sends only the trade number as tid; the caller gets null if the JSON cannot be built.
	 */
	public static RequestParams checkPayOrder(String trdNo) {
		Map<String, Object> param = new HashMap<>();
		param.put("tid", trdNo);
		try {
			JSONObject jsonObject = new JSONObject(param);
			return postRequest(PAY_API_URL, "check", jsonObject.toString());
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Posts the contract id, the force flag as a JSON boolean, the channel name and the same
	 * preference-based grade as createPayOrder.
	 */
	public static RequestParams signContract(PayChannelType chnl, String cid, boolean force) {
		Map<String, Object> param = new HashMap<>();
		param.put("cid", cid);
		param.put("force", force);
		param.put("channel", chnl.toString());
		param.put("grade", PrefUtils.getInt("global_sex", -1) + "_" + PrefUtils.getInt("global_grade", -1));
		try {
			JSONObject jsonObject = new JSONObject(param);
			return postRequest(PAY_API_URL, "csign", jsonObject.toString());
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * data is not wrapped in JSON here; postRequest encrypts it exactly as the caller formatted
	 * it.
	 */
	public static RequestParams verifyPay(String data) {
		return postRequest(PAY_API_URL, "verify", data);
	}

	/**
	 * The did argument is sent as given, not read from AppEnvironment.
	 */
	public static RequestParams registerDevice(String did) {
		Map<String, Object> param = new HashMap<>();
		param.put("did", did);
		try {
			JSONObject jsonObject = new JSONObject(param);
			return postRequest(appendCommonParams(BASE_USER_SERVER + "?action=dev"), "dev", jsonObject.toString());
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Posts uid and did together, with act "bindvip" in the body and "bind" in the query.
	 */
	public static RequestParams bindVip(long uid, String did) {
		Map<String, Object> param = new HashMap<>();
		param.put("uid", uid);
		param.put("did", did);
		try {
			JSONObject jsonObject = new JSONObject(param);
			return postRequest(appendCommonParams(BASE_USER_SERVER + "?action=bind"), "bindvip", jsonObject.toString());
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Returns null for a null user. The body carries the uid, ANDROID_ID and IMEI, the last only
	 * when non-empty.
	 */
	public static RequestParams login(DuoUser user) {
		if (user == null) {
			return null;
		}
		Map<String, Object> param = new HashMap<>();
		param.put("uid", user.getUid());
		param.put("did", AppEnvironment.ANDROID_ID);
		if (!StringUtils.isEmpty(AppEnvironment.IMEI)) {
			param.put("imei", AppEnvironment.IMEI);
		}
		try {
			JSONObject jsonObject = new JSONObject(param);
			return postRequest(appendCommonParams(BASE_USER_SERVER + "?action=login"), "login", jsonObject.toString());
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Returns null for a null user. The platform is added only when non-null, as its toString
	 * value. IMEI is added only when non-empty.
	 */
	public static RequestParams registerUser(DuoUser user) {
		if (user == null) {
			return null;
		}
		Map<String, Object> param = new HashMap<>();
		param.put("openId", user.getOpenId());
		param.put("unionId", user.getUnionId());
		param.put("did", AppEnvironment.ANDROID_ID);
		if (!StringUtils.isEmpty(AppEnvironment.IMEI)) {
			param.put("imei", AppEnvironment.IMEI);
		}
		param.put("name", user.getName());
		param.put("icon", user.getIcon());
		param.put("umid", user.getUmId());
		if (user.getPlatform() != null) {
			param.put("platform", user.getPlatform().toString());
		}
		try {
			JSONObject jsonObject = new JSONObject(param);
			return postRequest(appendCommonParams(BASE_USER_SERVER + "?action=reg"), "reg", jsonObject.toString());
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * openId, unionId and IMEI are each added only when non-empty; uid and ANDROID_ID are always
	 * sent.
	 */
	public static RequestParams destroyAccount(DuoUser user) {
		if (user == null) {
			return null;
		}
		Map<String, Object> param = new HashMap<>();
		param.put("uid", user.getUid());
		param.put("did", AppEnvironment.ANDROID_ID);
		if (!TextUtils.isEmpty(user.getOpenId())) {
			param.put("openId", user.getOpenId());
		}
		if (!TextUtils.isEmpty(user.getUnionId())) {
			param.put("unionId", user.getUnionId());
		}
		if (!StringUtils.isEmpty(AppEnvironment.IMEI)) {
			param.put("imei", AppEnvironment.IMEI);
		}
		try {
			JSONObject jsonObject = new JSONObject(param);
			return postRequest(appendCommonParams(BASE_USER_SERVER + "?act=destroy"), "destroy", jsonObject.toString());
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * The caller's map is posted as-is; any failure building the JSON returns null.
	 */
	public static RequestParams updateUserInfo(HashMap<String, Object> param) {
		try {
			JSONObject jsonObject = new JSONObject(param);
			return postRequest(appendCommonParams(BASE_USER_SERVER + "?action=upinfo"), "upinfo", jsonObject.toString());
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Needs a signed-in user, otherwise null. cover and the user's avatar are added only when
	 * non-empty.
	 */
	public static RequestParams createAlbum(String name, String cover) {
		DuoUser user = UserManager.getInstance().getCurrentUser();
		if (user == null) {
			return null;
		}
		Map<String, Object> param = new HashMap<>();
		param.put("uid", user.getUid());
		param.put("uname", user.getName());
		param.put("name", name);
		if (!StringUtils.isEmpty(cover)) {
			param.put("cover", cover);
		}
		if (!StringUtils.isEmpty(user.getIcon())) {
			param.put("uavatar", user.getIcon());
		}
		try {
			JSONObject jsonObject = new JSONObject(param);
			return postRequest(appendCommonParams(BASE_USER_SERVER + "?action=mkalbum"), "mkalbum", jsonObject.toString());
		} catch (Exception e) {
		}
		return null;
	}


	/**
	 * isFans picks the act. The signed-in user's own lists are uncached; other users' lists use
	 * the default one-hour cache.
	 */
	public static RequestParams getFansOrFollowList(long uid, boolean isFans, int pg, int ps) {
		StringBuilder sp = new StringBuilder();
		if (isFans) {
			sp.append("?act=fanslist");
		} else {
			sp.append("?act=followlist");
		}
		sp.append("&uid=");
		sp.append(uid);
		sp.append("&pg=");
		sp.append(pg);
		sp.append("&ps=");
		sp.append(ps);
		boolean isCurrentUser = isCurrentUser(uid);
		if (isCurrentUser) {
			return requestSimple(BASE_USER_SERVER + sp.toString());
		} else {
			return request(BASE_USER_SERVER + sp.toString(), sp.toString(), sp.toString());
		}
	}

	/**
	 * isFollow is sent as 1 or 0 under "isfollow"; fuid and tuid go in as given.
	 */
	public static RequestParams followUser(long fuid, long tuid, boolean isFollow) {
		Map<String, Object> param = new HashMap<>();
		param.put("fuid", fuid);
		param.put("tuid", tuid);
		param.put("isfollow", isFollow ? 1 : 0);
		try {
			JSONObject jsonObject = new JSONObject(param);
			return postRequest(appendCommonParams(BASE_USER_SERVER + "?act=follow"), "follow", jsonObject.toString());
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Uncached via requestSimple. time is URL-encoded and left out when empty. An id of 0 sends no
	 * cursor; otherwise isAlbum picks aid or vid.
	 */
	public static RequestParams getFollowFeeds(long uid, String time, long id, boolean isAlbum, int refresh) {
		StringBuilder sp = new StringBuilder();
		sp.append("?act=followfeeds");
		sp.append("&uid=");
		sp.append(uid);
		if (!TextUtils.isEmpty(time)) {
			sp.append("&time=");
			sp.append(URLEncoder.encode(time));
		}
		if (id != 0) {
			if (isAlbum) {
				sp.append("&aid=");
			} else {
				sp.append("&vid=");
			}
			sp.append(id);
		}
		sp.append("&refresh=").append(refresh);
		return requestSimple(BASE_USER_SERVER + sp.toString());
	}

	/**
	 * Needs a signed-in user, otherwise null. desc is sent under the "cover" key when non-empty,
	 * and an albumid of 0 is left out.
	 */
	public static RequestParams uploadWork(String title, String desc, String tag, long albumid, String resdata, int srctype, int effectId, int bzid) {
		DuoUser user = UserManager.getInstance().getCurrentUser();
		if (user == null) {
			return null;
		}
		Map<String, Object> param = new HashMap<>();
		param.put("uid", user.getUid());
		param.put("uname", user.getName());
		param.put("name", title);
		param.put("tag", tag);
		if (!StringUtils.isEmpty(desc)) {
			param.put("cover", desc);
		}
		if (albumid != 0) {
			param.put("albumid", albumid);
		}
		if (!StringUtils.isEmpty(user.getIcon())) {
			param.put("uavatar", user.getIcon());
		}
        param.put("bos", resdata);
        param.put("srctype", srctype);
        param.put("effectid", effectId);
        param.put("bzid", bzid);
        param.put("prod", AppEnvironment.INSTALL_SOURCE);
        try {
            JSONObject jsonObject = new JSONObject(param);
            return postRequest(appendCommonParams(BASE_USER_SERVER + "?action=upload"), "upload", jsonObject.toString());
        } catch (Exception e) {
        }
		return null;
	}


	/**
	 * Needs a signed-in user. duration, tag and prod are always sent; desc goes under "cover" only
	 * when non-empty.
	 */
	public static RequestParams uploadVideo(String title, String desc, String resdata, int duration, String tag) {
		DuoUser user = UserManager.getInstance().getCurrentUser();
		if (user == null) {
			return null;
		}
		Map<String, Object> param = new HashMap<>();
		param.put("uid", user.getUid());
		param.put("uname", user.getName());
		param.put("name", title);
		param.put("duration", duration);
		param.put("tag", tag);
        param.put("prod", AppEnvironment.INSTALL_SOURCE);
		if (!StringUtils.isEmpty(desc)) {
			param.put("cover", desc);
		}
		if (!StringUtils.isEmpty(user.getIcon())) {
			param.put("uavatar", user.getIcon());
		}
		param.put("bos", resdata);
		try {
			JSONObject jsonObject = new JSONObject(param);
			return postRequest(appendCommonParams(BASE_USER_SERVER + "?action=upvideo"), "upvideo", jsonObject.toString());
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * An empty keyword returns null, and so does a missing UTF-8 charset. The keyword passes
	 * through KeywordEncoder before URL encoding.
	 */
	public static RequestParams searchV2(String kw, int pg, int ps) {
		if (StringUtils.isEmpty(kw)) {
			return null;
		}
		StringBuilder sp = new StringBuilder();
		sp.append("type=searchv2");
		sp.append("&page=");
		sp.append(pg);
		sp.append("&pagesize=");
		sp.append(ps);
		sp.append("&interver=6");
		sp.append("&keyword=");
		try {
			sp.append(URLEncoder.encode(KeywordEncoder.encode(kw), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			return null;
		}
		return request(BB_API_URL + sp.toString(), sp.toString(), sp.toString());
	}

	/**
	 * isPraise is sent as 1 or 0. The rid argument is sent under the key "vid".
	 */
	public static RequestParams setPraise(long fuid, int rid, boolean isPraise) {
		Map<String, Object> param = new HashMap<>();
		param.put("uid", fuid);
		param.put("vid", rid);
		param.put("praise", isPraise ? 1 : 0);
		try {
			JSONObject jsonObject = new JSONObject(param);
			return postRequest(appendCommonParams(BASE_USER_SERVER + "?act=praise"), "praise", jsonObject.toString());
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Default one-hour cache keyed by the work id and grade.
	 */
	public static RequestParams getWorkInfo(int rid) {
		StringBuilder sp = new StringBuilder();
		sp.append("?act=svinfo");
		sp.append("&id=");
		sp.append(rid);
		return request(BASE_USER_SERVER + sp.toString(), sp.toString(), sp.toString());
	}

	/**
	 * Cached for 60 seconds with cache version 30; tid is sent as pid.
	 */
	public static RequestParams getDsVideos(int pg, int ps, int tid) {
		StringBuilder sp = new StringBuilder();
		sp.append("?act=dsvideo");
		sp.append("&pg=");
		sp.append(pg);
		sp.append("&ps=");
		sp.append(ps);
		sp.append("&pid=");
		sp.append(tid);
		return buildRequest(BASE_USER_SERVER + sp.toString(), sp.toString(), 60, 30, sp.toString());
	}

	/**
	 * Posts only the id, encrypted, with act "uvideoshare".
	 */
	public static RequestParams shareUserVideo(int id) {
		Map<String, Object> param = new HashMap<>();
		param.put("id", id);
		try {
			JSONObject jsonObject = new JSONObject(param);
			return postRequest(appendCommonParams(BASE_USER_SERVER + "?action=uvideoshare"), "uvideoshare", jsonObject.toString());
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Uses PAY_GOODS_URL, so setDomain does not affect it; the query starts with "?".
	 */
	public static RequestParams getGoodsList() {
		StringBuilder sp = new StringBuilder();

		sp.append("?act=getlist");
		sp.append("&interver=1");
		return request(PAY_GOODS_URL + sp.toString(), sp.toString(), sp.toString());
	}

	/**
	 * A hard-coded host, so setDomain does not affect it. User ids appear in the query and cache
	 * key when signed in, unionId only when non-empty. method is concatenated unencoded.
	 */
	public static RequestParams getBuyList(int pg, int ps, String method) {
		StringBuilder sp = new StringBuilder();
		sp.append("type=buylist");
		DuoUser user = UserManager.getInstance().getCurrentUser();
		if (user != null) {
			sp.append("&openId=" + user.getOpenId());
			sp.append("&uid=" + user.getUid());
			if (!TextUtils.isEmpty(user.getUnionId())) {
				sp.append("&unionId=" + user.getUnionId());
			}
		}
		sp.append("&method=" + method);
		sp.append("&pg=" + pg);
		sp.append("&ps=" + ps);
		return request("http://api.kidtunes.example/baby/v1/bb.php?" + sp.toString(), sp.toString(), sp.toString());
	}

	/**
	 * The share-vip calls put ANDROID_ID in the query and use requestSimple, so they are uncached.
	 */
	public static RequestParams getShareVipScore() {
		String did = AppEnvironment.ANDROID_ID;

		StringBuilder sp = new StringBuilder();
		sp.append(BASE_HOST);
		sp.append("/baby/sharevip.php");
		sp.append("?act=score&did=" + did);
		return requestSimple(sp.toString());

	}

	/**
	 * Same share-vip pattern with act=consume.
	 */
	public static RequestParams getShareVipConsume() {
		String did = AppEnvironment.ANDROID_ID;

		StringBuilder sp = new StringBuilder();
		sp.append(BASE_HOST);
		sp.append("/baby/sharevip.php");
		sp.append("?act=consume&did=" + did);
		return requestSimple(sp.toString());

	}

    /**
     * Unlike the score and consume calls, this is cached for an hour, and the did in the query
     * makes the cache key device-specific.
     */
    public static RequestParams getCustomShare() {
        String did = AppEnvironment.ANDROID_ID;

        StringBuilder sp = new StringBuilder();
        sp.append("/baby/sharevip.php");
        sp.append("?act=customshare&did=" + did);
		return request(BASE_HOST + sp.toString(), sp.toString(), sp.toString());
	}

	/**
	 * No device id, so every device with the same grade shares one cached response.
	 */
	public static RequestParams getCustomWxApp() {
		StringBuilder sp = new StringBuilder();
		sp.append("/baby/sharevip.php");
		sp.append("?act=customwxapp");
		return request(BASE_HOST + sp.toString(), sp.toString(), sp.toString());
	}

	/**
	 * Uncached share-vip activation keyed to ANDROID_ID.
	 */
	public static RequestParams activateShareVip() {
		String did = AppEnvironment.ANDROID_ID;

		StringBuilder sp = new StringBuilder();
		sp.append(BASE_HOST);
		sp.append("/baby/sharevip.php");
		sp.append("?act=active&did=" + did);
		return requestSimple(sp.toString());
	}

	/**
	 * Same uncached pattern with act=ttactive.
	 */
	public static RequestParams activateTtShare() {
        String did = AppEnvironment.ANDROID_ID;

        StringBuilder sp = new StringBuilder();
		sp.append(BASE_HOST);
		sp.append("/baby/sharevip.php");
        sp.append("?act=ttactive&did=" + did);
        return requestSimple(sp.toString());
    }

	/**
	 * The source type is sent by its code. The report goes through requestSimple, so it is never
	 * cached.
	 */
	public static RequestParams reportPlayError(SourceType resType, int errCode, int pid, int id) {
		String restype = resType.getCode();
		StringBuilder sp = new StringBuilder();
		sp.append(BB_API_V1_URL);
		sp.append("type=playerr");
		sp.append("&restype=");
        sp.append(restype);
        sp.append("&errcode=");
        sp.append(errCode);
        sp.append("&pid=");
        sp.append(pid);
        sp.append("&rid=");
        sp.append(id);
        return requestSimple(sp.toString());
    }

    /**
     * Built on the fixed legacy host, independent of setDomain; the query begins with "?".
     */
    public static RequestParams getNav(int parentType) {
        StringBuilder sp = new StringBuilder();
        sp.append("?act=getnav");
        sp.append("&parentType=" + parentType);
        return request(LEGACY_BBHD_URL + sp.toString(), sp.toString(), sp.toString());
    }

    /**
     * Uses BBHD_URL, fixed at class load; default cache.
     */
    public static RequestParams getVideo() {
        StringBuilder sp = new StringBuilder();
        sp.append("?act=getvideo");
        return request(BBHD_URL + sp.toString(), sp.toString(), sp.toString());
    }

    /**
     * If UTF-8 encoding fails, the stack trace is printed and the raw keyword is sent. Page size
     * is fixed at 50, and method goes first as searchtype.
     */
    public static RequestParams searchStories(String kw, int pg, String method) {
        StringBuilder sp = new StringBuilder();
		try {
			kw = URLEncoder.encode(kw, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		sp.append("?searchtype=" + method);
		sp.append("&act=search");
		sp.append("&pagesize=50");
		sp.append("&page=" + pg);
		sp.append("&keyword=" + kw);
		return request(BBHD_URL + sp.toString(), sp.toString(), sp.toString());
	}

    /**
     * The language value is part of the cache key, so each language caches its own category list.
     */
    public static RequestParams getCategoryList(int id, int pg, int ps) {
        StringBuilder sp = new StringBuilder();
        sp.append("type=list");
        sp.append("&pid=" + id);
        sp.append("&pg=" + pg);
        sp.append("&ps=" + ps);
        sp.append("&lang=" + LanUtils.getLan(App.getInstance()).getValue());
		sp.append("&interver=6");
		return request(BASE_DATA_HOST_V1_NEW + sp.toString(), sp.toString(), sp.toString());
	}

    /**
     * Default cache on the v1 BB endpoint, keyed by page and page size.
     */
    public static RequestParams getBzList(int pg, int ps) {
        StringBuilder sp = new StringBuilder();
        sp.append("type=storybz");
        sp.append("&pg=");
        sp.append(pg);
        sp.append("&ps=");
        sp.append(ps);
        return request(BB_API_V1_URL + sp.toString(), sp.toString(), sp.toString());
    }

    /**
     * ANDROID_ID is sent as "iop" only when isNotRepeatingString accepts it. Otherwise a stored
     * random id from getDeviceUuid is used. A JSON failure returns null.
     */
    public static RequestParams reportAppOpen() {
        Map<String, Object> p = new HashMap<>();
        p.put("iop", isNotRepeatingString(AppEnvironment.ANDROID_ID) ? AppEnvironment.ANDROID_ID : getDeviceUuid());
        p.put("appid", 11);
        p.put("pkg", AppEnvironment.PACKAGE_NAME);
        try {
            JSONObject json = new JSONObject(p);
            return postRequest(LOG_URL, "appopen", json.toString());
        } catch (Exception e) {
            return null;
        }
    }

    /** A parent's feedback (FeedbackFragment's log JSON) for the log server. */
    public static RequestParams sendFeedback(String content) {
        // content is posted unchanged; postRequest encrypts it and adds no common parameters.
        return postRequest(EDU_LOG_HOST, "feedback", content);
    }

    /**
     * Reads "device_uuid" from shared preferences. When it is missing or empty, it creates a
     * random UUID without dashes (32 hex characters), stores it with apply and returns it. Later
     * calls return the stored value.
     */
    private static String getDeviceUuid() {
        String uuid = PreferencesUtils.getSharedPreferences().getString("device_uuid", null);
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString().replaceAll("-", "");
            PreferencesUtils.getSharedPreferences().edit().putString("device_uuid", uuid).apply();
        }
        return uuid;
    }

	/**
	 * Writes the list parameters into the caller's builder. User ids are added when signed in. For
	 * a vip, viptype 1 is used when the user has paid, otherwise viptype 2 plus ANDROID_ID. A vip
	 * with no signed-in user also takes the viptype 2 branch.
	 */
	private static void appendListParams(StringBuilder sp, int pid, int pg, int ps) {
		sp.append("type=list");
		sp.append("&pid=" + pid);
		sp.append("&pg=" + pg);
		sp.append("&ps=" + ps);
		DuoUser user = UserManager.getInstance().getCurrentUser();
		if (user != null) {
			sp.append("&uid=" + user.getUid());
			sp.append("&openId=" + user.getOpenId());
			sp.append("&unionId=" + user.getUnionId());
		}
        if(UserManager.getInstance().isVip()){
            sp.append("&vip=1");
            if(user != null && user.hasVipOrPaid()){
                sp.append("&viptype=1");
            }else{
                sp.append("&viptype=2");
                sp.append("&did=" + AppEnvironment.ANDROID_ID);
            }
        }
	}

	/**
	 * Empty key and tag make buildRequest skip caching and tagging; grade and common parameters
	 * are still added.
	 */
	private static RequestParams requestSimple(String url) {
		return request(url, "", "");
	}

	/**
	 * Applies the default one-hour lifetime and RETRY_COUNT as cache version.
	 */
	private static RequestParams request(String url, String cacheKey, String tag) {
		return buildRequest(url, cacheKey, CACHE_TTL, RETRY_COUNT, tag);
	}

	/**
	 * Appends the grade, adds common parameters and optionally sets caching and tag. With url
	 * "...bb.php?type=quitad", sex 1 and age group 3, the URL becomes
	 * "...type=quitad&grade=1_3&did=..." and the cache key is "<key>&grade=1_3".
	 */
	private static RequestParams buildRequest(String url, String cacheKey, int ttl, int ver, String tag) {
		RequestParams params = new RequestParams();
		StringBuilder sp = new StringBuilder();
		// The "&" is skipped for a null url or one ending in "?", so a bare "...php?" base yields
		// "...php?grade=1_3".
		if (url != null && !url.endsWith("?")) {
			sp.append("&");
		}
		sp.append("grade=");
		int gender = ChildManager.getSex();
		int cls = ChildManager.getAgeGroup();
		// an unknown sex or age group is sent as -1_-1
		if (gender == -1 || cls == -2 || cls == -1) {
			cls = -1;
			gender = -1;
		}
		sp.append(gender);
		sp.append("_");
		sp.append(cls);
		String grade = sp.toString();
		// Common parameters come after the grade, so every built URL ends with the cached device
		// and app fields.
		params.setUrl(appendCommonParams(url + grade));
		// An empty cache key leaves the expiry and version unset, so ttl and ver matter only for
		// cached calls.
		if (!StringUtils.isEmpty(cacheKey)) {
			params.setCacheKey(cacheKey + grade);
			params.setCacheExpire(ttl);
			params.setCacheVersion(ver);
		}
		if (!StringUtils.isEmpty(tag)) {
			params.setTag(tag + grade);
		}
		return params;
	}

	/**
	 * POST bodies carry exactly two fields: the act name and the AES-encrypted data. The URL is
	 * used as given, with no grade or common parameters added here.
	 */
	private static RequestParams postRequest(String url, String act, String data) {
		RequestParams params = new RequestParams();
		params.setUrl(url);
		List<NameValuePair> postParams = new ArrayList<>();
		postParams.add(new BasicNameValuePair("act", act));
		// AesCrypto.encryptDefault receives the raw string, so callers pass JSON text or a
		// pre-formatted payload.
		postParams.add(new BasicNameValuePair("data", AesCrypto.encryptDefault(data)));
		params.setPostParams(postParams);
		return params;
	}

    /**
     * The full URL, including host, is both cache key and tag; cached for 60 seconds with version
     * 2.
     */
    public static RequestParams getGoogleConfig() {
        StringBuilder sp = new StringBuilder();
        sp.append(GOOGLE_HOST);
        sp.append("act=getconf");
        return buildRequest(sp.toString(), sp.toString(), 60, 2, sp.toString());
    }

    /**
     * The cache key and tag include the common parameters captured by getCommonParams, followed by
     * the grade. The key therefore changes with device, version and channel as well as grade.
     */
    public static RequestParams getEduConfig(String eduHost) {
        StringBuilder sp = new StringBuilder();
        sp.append("act=getconf");
        String url = eduHost + "/ddedu/ddedu.php?";
        String params = sp.toString();
        return buildRequest(url + params, appendCommonParams(params), 60, 2, appendCommonParams(params));
    }

	/**
	 * Ids are joined by commas: {3, 7, 9} gives "ids=3,7,9", and an empty array gives "ids=". User
	 * fields are added when signed in, so they also vary the cache key.
	 */
	public static RequestParams getResourceInfo(int[] ids,int method) {
		StringBuilder sp = new StringBuilder();
		sp.append("type=resinfo");
		String p = "";
		for(int i=0;i<ids.length;i++){
			if(i==0){
				p+= ids[i];
			}else{
				p+= "," + ids[i];
			}
		}
		sp.append("&ids=" + p );
		sp.append("&method=" + method);
		DuoUser u = UserManager.getInstance().getCurrentUser();
		if (u != null) {
			sp.append("&uid=" + u.getUid());
			if (!TextUtils.isEmpty(u.getUnionId())) {
				sp.append("&unionId=" + u.getUnionId());
			}
			sp.append("&openId=" + u.getOpenId());
		}

		return request("http://api.kidtunes.example/baby/bbedu.php?" + sp.toString(), sp.toString(), sp.toString());
	}

	/**
	 * Searches the first page with method -1, which searchWithMethod treats as no method filter.
	 */
	public static RequestParams searchByKeyword(String kw, int m) {
		return searchWithMethod(kw, m, 0, -1);
	}

	/**
	 * An empty keyword returns null, and so does a missing UTF-8 charset. The page size in the
	 * query is fixed at 30, and method is included only when it is not -1.
	 */
	public static RequestParams searchWithMethod(String kw, int ps, int page, int method) {
		if (StringUtils.isEmpty(kw)) {
			return null;
		}
		StringBuilder sp = new StringBuilder();
		sp.append("type=search");
		sp.append("&pg=");
		sp.append(page);
		sp.append("&ps=30");
        if (method != -1) {
		    sp.append("&method=" + method);
        }
		sp.append("&keyword=");
		try {
			sp.append(URLEncoder.encode(KeywordEncoder.encode(kw), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			return null;
		}
		return request(BASE_DATA_HOST_V1_NEW + sp.toString(), sp.toString(), sp.toString());
	}

	/**
	 * gt is sent directly as the isgame value. The language joins the cache key, as in
	 * getCategoryList.
	 */
	public static RequestParams getGameList(int pid, int gt, int page, int pagesize) {
		StringBuilder sp = new StringBuilder();
		sp.append("type=list");
		sp.append("&pid=" + pid);
		sp.append("&isgame=" + gt);
		sp.append("&pg=" + page);
		sp.append("&ps=" + pagesize);
		sp.append("&interver=4");
		sp.append("&lang=" + LanUtils.getLan(App.getInstance()).getValue());
		return request(BASE_DATA_HOST_V1_NEW + sp.toString(), sp.toString(), sp.toString());
	}

	/**
	 * "v2" is added to the cache key only, so these entries never collide with an identical query
	 * cached without it.
	 */
	public static RequestParams getGames(int gt, int pg, int ps) {
		StringBuilder sp = new StringBuilder();
		sp.append("type=getgames");
		sp.append("&interver=8");
		sp.append("&pid=");
		sp.append(gt);
		sp.append("&page=");
		sp.append(pg);
		sp.append("&pagesize=");
		sp.append(ps);
		return request(BB_API_URL + sp.toString(), sp.toString() + "v2", sp.toString());
	}

    /**
     * Fixes the pid to 33 and passes paging through to getGames.
     */
    public static RequestParams getGamesByType(int pg, int ps) {
        return getGames(33, pg, ps);
    }
}
