/*
 * Keeps one app-wide copy of the signed-in User, caches it as JSON in preferences and keeps it in
 * step with the server through Retrofit. A platform account supplied by UserMgrInterface, or
 * WeChat info read through UMShareAPI, becomes a server login in login(unionId, ...), and the
 * returned User replaces the cached one. Later calls send counters, known words, level and profile
 * edits to the server. When a response has status code 0 they copy the change into the User,
 * persist it with save() and post EventBus events for the UI. setUserMgrInterface must run before
 * doAfterLogin, openVip, login or updateUserinfo, because each reads the static interface with no
 * null check.
 */
package com.melnodex.games.aiword.ui.user;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.melnodex.games.aiword.HanziRepository;
import com.melnodex.games.aiword.http.ApiClient;
import com.melnodex.games.aiword.http.ApiService;
import com.melnodex.games.aiword.http.ResponseDecoder;
import com.melnodex.games.aiword.ui.model.ApiResult;
import com.melnodex.games.aiword.utils.AppPrefs;
import com.melnodex.games.aiword.utils.JsonUtils2;
import com.melnodex.games.aiword.utils.TimeUtils;
import com.melnodex.games.aiword.utils.ToastUtils2;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import worker.BeanWorker;
import events.UserEvents;

public class BookUserMgr {

    /**
     * Preferences key under which save() writes the User JSON and init() reads it back; logoutUser
     * and unregUser remove it.
     */
    private static final String CUR_USER_KEY = "cur_user_key";

    /**
     * Eagerly created instance returned by getIns().
     */
    private static BookUserMgr mMgr = new BookUserMgr();

    /**
     * Static, so isDuoUserLogin can read it; it is written through the instance method
     * setUserMgrInterface.
     */
    public static UserMgrInterface userMgrInterface;

    /**
     * Null while nobody is logged in. A successful server login replaces it, and logoutUser,
     * unregUser or a ban found during a login without a listener clears it.
     */
    private User user;

    /**
     * Set from the name entry of the WeChat platform info in login(Activity, ...); stays null
     * until that runs.
     */
    public static String WECHAT_NICKNAME = null;

    /**
     * Requires a logged-in user. Only the cached like counter is incremented, with no server call,
     * and then it is persisted and announced.
     */
    public void addDianzanCount() {
        user.like++;
        save();

        EventBus.getDefault().post(new UserEvents.LikeChangedEvent());
    }

    /**
     * Local-only increment of the cached record count. It is persisted and followed by both a
     * count event and a level-score event.
     */
    public void addOneRecordBook() {
        user.count++;
        save();

        EventBus.getDefault().post(new UserEvents.RecordCountChangeEvent());

        EventBus.getDefault().post(new UserEvents.LevelScoreEvent());
    }

    /**
     * Only broadcasts the logout event; unlike logoutUser, it leaves the cached user and the
     * stored JSON in place.
     */
    public void destroyUser() {
        EventBus.getDefault().post(new UserEvents.UserLogoutEvent());
    }

    /**
     * If a user is already cached, the listener succeeds at once and nothing goes over the
     * network. Otherwise the platform login is handed to userMgrInterface, and its worker reads
     * the platform account and runs the server login with that account's unionId, openId and icon.
     * onStartLogin is reached only on this second path, inside login().
     */
    public void doAfterLogin(Activity activity, final LoginListener loginListener) {
        if (user != null) {
            if (loginListener != null) {
                loginListener.onLoginSuccess(user);
            }
            return;
        }

        userMgrInterface.doAfterLogin(activity, new BeanWorker() {
            @Override
            public Object work(Object bean, Object extra) {
                BaseDuoUser duoUser = userMgrInterface.getUser();
                Log.i("BaseDuoUser", duoUser.getUnionId());
                login(duoUser.getUnionId(), duoUser.getOpenId(), duoUser.getIcon(), loginListener);
                return null;
            }
        });
    }

    public static BookUserMgr getIns() {
        return mMgr;
    }

    /**
     * True only when an interface is registered and it reports a current platform account.
     */
    public static boolean isDuoUserLogin() {
        return userMgrInterface != null && userMgrInterface.getUser() != null;
    }

    /**
     * Restores the session at startup. With no stored JSON, or no platform account, it returns and
     * user stays null. Otherwise the cached user becomes current at once and is re-registered with
     * the server, passing the stored uid as openId. No listener is passed, so a status of -1
     * clears the cache and posts a sticky ban event.
     */
    public void init() {
        String uinfo = AppPrefs.getString(CUR_USER_KEY);
        if (TextUtils.isEmpty(uinfo) || !isDuoUserLogin()) {
            return;
        }
        user = JsonUtils2.fromJson(uinfo, User.class);
        login(user.unionId, user.uid, user.headpic, null);
    }

    /**
     * Fetches the server level and needs a logged-in user. On status 0, a level above the cached
     * one is stored, saved and announced; any other level is written only in memory. For example,
     * with cached level 3, a server level of 5 posts LevelChangeEvent and saves, while a server
     * level of 2 lowers the in-memory level to 2 without saving. Any other status, a null body, a
     * parse error or a network failure calls onActionFailed.
     */
    public void loadLevel(final OnActionListener listener) {
        Retrofit retrofit = ApiClient.getRetrofit();
        ApiService service = retrofit.create(ApiService.class);
        Map<String, Object> params = ApiClient.getParams();
        Call<ResponseBody> call = service.getLevel(params);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.i("level onFailure", t.getMessage() + "");
                if (listener != null) {
                    listener.onActionFailed();
                }
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() != null) {
                    try {
                        String text = response.body().string();
                        Log.i("loadLevel", text);
                        ApiResult result = (ApiResult) JsonUtils2.fromJson(text, ApiResult.class);
                        if (result.status.code == 0) {
                            if (result.level > user.level) {
                                user.level = result.level;
                                user.date = result.date;
                                EventBus.getDefault().post(new UserEvents.LevelChangeEvent());
                                save();
                            } else {
                                user.level = result.level;
                                user.date = result.date;
                            }
                            if (listener != null) {
                                listener.onActionSuccess(result);
                            }
                        } else {
                            if (listener != null) {
                                listener.onActionFailed();
                            }
                        }
                        Log.i("level text ", text);
                    } catch (Exception e) {
                        if (listener != null) {
                            listener.onActionFailed();
                        }
                        e.printStackTrace();
                    }
                } else {
                    if (listener != null) {
                        listener.onActionFailed();
                    }
                }
            }
        });
    }

    /**
     * Asks UMShareAPI for the WeChat profile and feeds it into the server login. A null data map
     * returns silently, onError only shows a toast and onCancel does nothing, so in those cases
     * the listener is never called.
     */
    public void login(final Activity activity, final LoginListener listener) {
        UMShareAPI um = UMShareAPI.get(activity);
        um.getPlatformInfo(activity, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {

            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                if (data == null) {
                    return;
                }
                // Fields missing from the map stay empty strings and are sent to the server that
                // way.
                String icon = "";
                String openId = "";
                String unionId = "";
                for (String key : data.keySet()) {
                    // Keys for which TimeUtils.isIgnored returns true are skipped before matching.
                    if (TimeUtils.isIgnored(key)) {
                        continue;
                    }

                    if (key.equals("gender")) {
                        parseGender(data.get(key));
                    } else if (key.equals("name")) {
                        WECHAT_NICKNAME = data.get(key);
                    } else if (key.equals("iconurl")) {
                        icon = data.get(key);
                    } else if (key.equals("openid")) {
                        openId = data.get(key);
                    } else if (key.equals("unionid")) {
                        unionId = data.get(key);
                    }
                }

                login(unionId, openId, icon, listener);
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                ToastUtils2.show("登录失败请重试。" + t.getMessage());

            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {

            }
        });
    }

    /**
     * Does nothing when nobody is logged in, so the logout event is posted only when a session
     * really ends.
     */
    public void logoutUser() {
        if (user == null) {
            return;
        }

        user = null;
        AppPrefs.remove(CUR_USER_KEY);

        EventBus.getDefault().post(new UserEvents.UserLogoutEvent());
    }

    /**
     * Makes sure a server session exists, then lets the platform implementation open the VIP flow.
     * If the login fails, a toast is shown instead.
     */
    public void openVip(final Activity activity){
        getIns().doAfterLogin(activity, new BookUserMgr.LoginListener() {
            @Override
            public void onStartLogin() {

            }

            @Override
            public void onLoginSuccess(User user) {
                userMgrInterface.openVip(activity);
            }

            @Override
            public void onLoginFailed(int code) {
                ToastUtils2.show("登录失败，请重试。");
            }
        });
    }

    /**
     * Clamped at zero: a count of 0 goes to -1 and is reset to 0 before saving, so the persisted
     * value is never negative.
     */
    public void removeOneRecordBook() {
        user.count--;
        if (user.count < 0) {
            user.count = 0;
        }
        save();

        EventBus.getDefault().post(new UserEvents.RecordCountChangeEvent());
    }

    /**
     * Writes the shared static field, so the most recent registration is the one every caller
     * sees.
     */
    public void setUserMgrInterface(UserMgrInterface userMgrInterface) {
        BookUserMgr.userMgrInterface = userMgrInterface;
    }

    /**
     * Sends the unregister request and then, without waiting for the reply, clears the cached user
     * and the stored JSON and posts UserUnregEvent. The local session ends even if the request
     * later fails.
     */
    public void unregUser() {
        if (user == null) {
            return;
        }

        final Retrofit retrofit = ApiClient.getRetrofit();
        ApiService service = retrofit.create(ApiService.class);

        Map<String, Object> params = ApiClient.getParams();

        Call<ResponseBody> call = service.unregister(params);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Log.i("unregUser", response.code() + "  " + response.message());
                if (response.body() == null) {
                    return;
                }

                try {
                    String text = response.body().string();
                    Log.i("unregUser", text);
                    ApiResult result = JsonUtils2.fromJson(text, ApiResult.class);
                    int statusCode = result.status.code;
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                t.printStackTrace();
            }
        });

        user = null;
        AppPrefs.remove(CUR_USER_KEY);

        EventBus.getDefault().post(new UserEvents.UserUnregEvent());
    }

    /**
     * Asks the server to increment the free counter. On status 0, the cached free quota is
     * replaced only when the server returned one. The change stays in memory until the next
     * save(), and failures are ignored.
     */
    public void updateFreeCount() {
        final Retrofit retrofit = ApiClient.getRetrofit();
        ApiService service = retrofit.create(ApiService.class);

        Map<String, Object> params = ApiClient.getParams();
        params.put("incfree", 1);

        Call<ResponseBody> call = service.update(params);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() == null) {
                    return;
                }

                try {
                    String text = response.body().string();
                    ApiResult result = JsonUtils2.fromJson(text, ApiResult.class);
                    if (result.status.code == 0) {
                        if (result.usrinfo.free != null) {
                            user.free = result.usrinfo.free;
                        }
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }

    /**
     * Reports read progress to the server. The local read total grows by the same amount only
     * after status 0; for example, 10 plus 3 gives 13, which is then saved and announced. Null
     * bodies, errors and failures leave it unchanged.
     */
    public void updateReadCount(final int number) {
        Log.i("updateReadCount", number + "");
        final Retrofit retrofit = ApiClient.getRetrofit();
        ApiService service = retrofit.create(ApiService.class);

        Map<String, Object> params = ApiClient.getParams();
        params.put("read", number);

        Call<ResponseBody> call = service.update(params);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() == null) {
                    return;
                }

                try {
                    String text = response.body().string();
                    ApiResult result = (ApiResult) JsonUtils2.fromJson(text, ApiResult.class);
                    if (result.status.code == 0) {
                        user.read += number;
                        save();
                        Log.i("updateReadCount", result.status.code + "");
                        EventBus.getDefault().post(new UserEvents.ReadCountChangeEvent());
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    /**
     * Same pattern for usage time in seconds: on status 0 the seconds are added to user.time,
     * saved and announced. Because time is an int, the compound += narrows the long sum back to
     * int.
     */
    public void updateUseTime(final long seconds) {
        Log.i("updateUseTime", "updateUseTime " + seconds);
        final Retrofit retrofit = ApiClient.getRetrofit();
        ApiService service = retrofit.create(ApiService.class);

        Map<String, Object> params = ApiClient.getParams();
        params.put("time", seconds);

        Call<ResponseBody> call = service.update(params);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() == null) {
                    return;
                }

                try {
                    String text = response.body().string();
                    ApiResult result = (ApiResult) JsonUtils2.fromJson(text, ApiResult.class);
                    Log.i("updateUseTime", result.status.code + "");
                    if (result.status.code == 0) {
                        user.time += seconds;
                        save();
                        EventBus.getDefault().post(new UserEvents.ReadTimeChangeEvent());
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.i("updateUseTime onFailure", t.getMessage() + "");
            }
        });
    }

    /**
     * Needs a logged-in user and a non-null listener, since the failure paths call it with no
     * check. The head picture is sent, and later stored, only when non-empty, so an empty value
     * keeps the old one. On status 0, name, sex and birth come from the arguments and age from the
     * server. VIP data is refreshed from the platform account before saving.
     */
    public void updateUserinfo(final String headpic, final String name, final int sex, final String birth, final OnActionListener listener) {
        Map<String, Object> params = ApiClient.getParams();
        if (!TextUtils.isEmpty(headpic)) {
            params.put("headpic", headpic);
        }
        params.put("uid", user.uid);
        params.put("name", name);
        params.put("sex", sex);
        params.put("birth", birth);

        Log.i("updateUserinfo", JSON.toJSONString(params));

        final Retrofit retrofit = ApiClient.getRetrofit();
        ApiService service = retrofit.create(ApiService.class);
        Call<ResponseBody> call = service.update(params);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() == null) {
                    listener.onActionFailed();
                    return;
                }

                try {
                    String text = response.body().string();
                    Log.i("onResponse", text);

                    ApiResult result = JsonUtils2.fromJson(text, ApiResult.class);
                    if (result.status.code == 0) {
                        if (!TextUtils.isEmpty(headpic)) {
                            user.headpic = headpic;
                        }
                        user.name = name;
                        user.sex = sex;
                        user.birth = birth;
                        user.age = result.usrinfo.age;
                        user.viptime = userMgrInterface.getUser().getVipTime();
                        user.isVip = userMgrInterface.getUser().isVip();
                        save();
                        if (listener != null) {
                            listener.onActionSuccess(result);
                        }
                    } else {
                        listener.onActionFailed();
                    }
                } catch (Exception e) {
                    listener.onActionFailed();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.i("onFailure", t.getMessage() + "");
                listener.onActionFailed();
            }
        });
    }

    /**
     * Sends newly known character codes, adding istest=1 when isTest is set. On status 0 the codes
     * are merged into user.know without duplicates and the repository refreshes its known set. The
     * test flag and rank are then updated and saved, and the listener is told before
     * KnowChangedEvent is posted. Each failure path calls onActionFailed when a listener is given.
     */
    public void updateWord(final List<Integer> list, final boolean isTest, final OnActionListener listener) {
        final Retrofit retrofit = ApiClient.getRetrofit();
        ApiService service = retrofit.create(ApiService.class);

        Map<String, Object> params = ApiClient.getParams();
        params.put("know", list);
        if (isTest) {
            params.put("istest", 1);
        }

        Call<ResponseBody> call = service.update(params);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() == null) {
                    if (listener != null) {
                        listener.onActionFailed();
                    }
                    return;
                }

                try {
                    String text = response.body().string();
                    ApiResult result = (ApiResult) JsonUtils2.fromJson(text, ApiResult.class);
                    if (result.status.code == 0) {
                        user.addKnownHanzi(list);
                        HanziRepository.refreshKnown();
                        if (isTest) {
                            user.istest = 1;
                        }
                        user.rank = result.usrinfo.rank;
                        save();

                        if (listener != null) {
                            listener.onActionSuccess(result);
                        }
                        EventBus.getDefault().post(new UserEvents.KnowChangedEvent());
                    } else {
                        if (listener != null) {
                            listener.onActionFailed();
                        }
                    }
                } catch (Exception e) {
                    if (listener != null) {
                        listener.onActionFailed();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (listener != null) {
                    listener.onActionFailed();
                }
            }
        });
    }

    public User getUser() {
        return user;
    }

    /**
     * Returns 0 for any of the three listed values and 1 for everything else, including null.
     */
    private int parseGender(String gender) {
        if ("男".equals(gender) || "1".equals(gender) || "m".equals(gender)) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Writes an empty string when user is null, which init() treats as having no stored session.
     */
    private void save() {
        AppPrefs.putString(CUR_USER_KEY, user == null ? "" : JSON.toJSONString(user));
    }

    /**
     * Registers or logs in the account with the server and installs the returned User. The
     * listener first gets onStartLogin, then onLoginSuccess or onLoginFailed. The code -10000
     * marks a null body, a parse error or a network failure.
     */
    public void login(String unionId, final String openId, final String pic, final LoginListener listener) {
        if (listener != null) {
            listener.onStartLogin();
        }

        Map<String, Object> params = ApiClient.getParams();
        params.put("unionId", unionId);
        params.put("uid", openId);
        params.put("headpic", pic);
        Log.i("register", JSON.toJSONString(params));

        final Retrofit retrofit = ApiClient.getRetrofit();
        final ApiService service = retrofit.create(ApiService.class);
        Call<ResponseBody> call = service.register(params);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() == null) {
                    if (listener != null) {
                        listener.onLoginFailed(-10000);
                    }
                    return;
                }

                try {
                    String text = response.body().string();
                    // The body goes through ResponseDecoder.decode before JSON parsing, both here
                    // and on the next line.
                    Log.i("registerUser", ResponseDecoder.decode(text));
                    ApiResult result = (ApiResult) JsonUtils2.fromJson(ResponseDecoder.decode(text), ApiResult.class);
                    int statusCode = result.status.code;
                    if (statusCode == 0) {
                        // Compared before the old user is replaced, and skipped on a first login
                        // with no cached user. A sticky event means a subscriber that registers
                        // later still sees the level-up.
                        if (user != null) {
                            if (result.usrinfo.level > user.level) {
                                EventBus.getDefault().postSticky(new UserEvents.LevelChangeEvent());
                            }
                        }
                        // The server's user replaces the cached one. unionId comes from the
                        // argument rather than the response, and the argument picture is used only
                        // when the server returned none.
                        user = result.usrinfo;
                        user.unionId = unionId;
                        if (TextUtils.isEmpty(user.headpic)) {
                            user.headpic = pic;
                        }
                        user.baseUrl = result.baseUrl;
                        user.discount = result.discount;
                        // VIP state is taken from the platform account, not the server response;
                        // if no account is reported, the fields keep what the response held.
                        BaseDuoUser duoUser = userMgrInterface.getUser();
                        if (duoUser != null) {
                            user.viptime = duoUser.getVipTime();
                            user.isVip = duoUser.isVip();
                        }
                        save();

                        // The caller's listener runs before the general UserLoginEvent is posted.
                        if (listener != null) {
                            listener.onLoginSuccess(user);
                        }

                        EventBus.getDefault().post(new UserEvents.UserLoginEvent());

                    } else if (statusCode == -1) {
                        if (listener != null) {
                            listener.onLoginFailed(statusCode);
                        } else {
                            user = null;
                            AppPrefs.remove(CUR_USER_KEY);

                            EventBus.getDefault().postSticky(new UserEvents.UserBanEvent());
                        }
                    } else {
                        if (listener != null) {
                            listener.onLoginFailed(statusCode);
                        }
                    }
                } catch (Exception e) {
                    if (listener != null) {
                        listener.onLoginFailed(-10000);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (listener != null) {
                    listener.onLoginFailed(-10000);
                }
            }
        });
    }

    /**
     * Callbacks for login(). Failure codes are server status codes, or -10000 for transport and
     * parse problems.
     */
    public interface LoginListener {

        public void onStartLogin();

        public void onLoginSuccess(User user);

        public void onLoginFailed(int code);
    }

    /**
     * Callbacks for server actions; on success they receive the parsed result.
     */
    public interface OnActionListener {
        public void onActionSuccess(ApiResult result);

        public void onActionFailed();
    }

}
