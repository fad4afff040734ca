/*
 * Holds the signed-in user and the per-device VIP state in one process-wide instance and keeps
 * both in step with the server. Sign-in runs from the share SDK's platform profile through
 * loginWithUser and requestUser to sendRequest, whose JSON reply updates or replaces currentUser
 * and is saved to preferences under "key_cur_user". Device VIP comes from fetchDeviceVip, from
 * applyDeviceInfo, or from preferences in load. Login results, logout, binding and device updates
 * are announced through postUserChangedEvent. isVip, isAdFree and canPlay merge device, session
 * and account VIP into single answers.
 */
package com.melnodex.child.story.data.user;

import android.app.Activity;
import android.content.Context;

import com.melnodex.base.utils.PrefUtils;
import com.melnodex.base.utils.ToastUtils2;
import com.melnodex.child.story.AppEnvironment;
import com.melnodex.child.story.base.http.HttpResult;
import com.melnodex.child.story.base.network.JsonRequestFactory;
import com.melnodex.child.story.base.network.NetworkCallbacks.EmptyRemoteListener;
import com.melnodex.child.story.base.network.NetworkCallbacks.ErrorListener;
import com.melnodex.child.story.base.network.NetworkCallbacks.RemoteListener;
import com.melnodex.child.story.base.network.RequestParams;
import com.melnodex.child.story.base.network.ServerApi;
import com.melnodex.child.story.messagemgr.events.ProgressEvents;
import com.melnodex.child.story.messagemgr.events.StateEvents;
import com.melnodex.child.story.pay.data.PayChannelType;
import com.melnodex.child.story.ui.view.popup.LoginPopup;
import com.melnodex.child.story.util.NetworkStateUtil;
import com.melnodex.child.story.util.NoAdBilling;
import com.melnodex.core.utils.JsonUtils2;
import com.melnodex.core.utils.StringUtils;
import com.melnodex.child.story.data.Callbacks.JsonCallback;
import com.melnodex.child.story.data.Callbacks.ResultCallback;
import com.melnodex.core.utils.DateUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public class UserManager {
	
	/**
	 * Used as the default when nothing is stored or the "dev" object lacks "vip";
	 * normalizeDeviceVip maps 0 and negatives to it, and isDeviceVip treats it as not VIP.
	 */
	public static final int DEVICE_VIP_UNKNWON = -1;
	private final static String DEVICE_VIP_KEY = "key_device_vip";
	private final static String DEVICE_AUTOPAY_KEY = "key_device_autopay";

	/**
	 * Set by applyDeviceInfo and never cleared here; once true, load keeps the in-memory device
	 * values instead of reading them from preferences.
	 */
	private static boolean fromServer = false;

	/**
	 * Built eagerly when the class loads; the constructor registers it on EventBus, so it receives
	 * StateChange events until unregister is called.
	 */
	private static UserManager INSTANCE = new UserManager();

	/**
	 * Set only when requestUser gets retCode 200; onMsg_NetworkStateChanged retries refreshUser
	 * while it is false.
	 */
	private static boolean userLoaded = false;
	/**
	 * Set on any reply body from fetchDeviceVip, including non-200 codes, and by applyDeviceInfo;
	 * only network errors leave it false for a retry.
	 */
	private static boolean deviceInfoLoaded = false;
	private static String vipTime = "";
	/**
	 * Counts toward hasDeviceVip but not isDeviceVip, is not persisted, and is reset to 0 by every
	 * setDeviceVip call.
	 */
	private static int sessionVip = 0;

	private static String TAG = "UserMgr";

	private DuoUser currentUser = null;

	/**
	 * Greater than 0 means device VIP, 0 means none, DEVICE_VIP_UNKNWON means not yet known.
	 */
	private int deviceVip = 0;
	private int deviceAutopay = 0;

	private int score = 0;
	/**
	 * Default of 3 is also the fallback applyDeviceInfo uses when "more" is absent.
	 */
	private int moreCount = 3;

	private UserManager() {
		EventBus.getDefault().register(this);

	}

	/**
	 * With no network it shows a toast and returns without calling callback. The callback is only
	 * invoked on retCode 200; other codes and errors end in a toast. Exceptions thrown by
	 * sendRequest are printed and swallowed.
	 */
	private void requestUser(RequestParams params, final DuoUser user,
			final ResultCallback<DuoUser> callback) {
		if (!NetworkStateUtil.isConnected2()) {
			ToastUtils2.show("请检查网络状态");
			return;
		}

		JsonCallback<JSONObject> cb = new JsonCallback<JSONObject>() {

			@Override
			public void onSuccess(JSONObject result) {
				final int retCode = JsonUtils2.getInt(result, "retCode", 0);

				if (retCode == 200) {
					userLoaded = true;
					// Starting from the passed user means refreshUser updates the existing object
					// in place, while a null user makes a fresh one from the reply's "user"
					// object.
					currentUser = user;
					if (currentUser == null) {
						currentUser = DuoUser.fromJson(JsonUtils2
								.getJSONObject(result, "user"));
					} else {
						currentUser.updateFromJson(JsonUtils2.getJSONObject(
								result, "user"));
					}

					// If no user object results, nothing is saved or marked online and callback
					// receives null.
					if (currentUser != null) {
						currentUser.setOnline(true);
						saveCurrentUser();
					}

					if (callback != null) {
						callback.onResult(currentUser, null);
					}

					postUserChangedEvent();
				} else {
					// Any non-200 code ends the session: the stored user is erased and listeners
					// are told before the toast; 2001 gets its own message, other codes are
					// appended to the failure text.
					currentUser = null;
					saveCurrentUser();
					postUserChangedEvent();
					
					if (retCode == 2001) {
						ToastUtils2.show("当前帐号状态异常，登录设备过多，请联系客服");
						
					} else {
						ToastUtils2.showError("登录失败:" + retCode);
					}
				}
			}

			@Override
			public void onError(String errMsg) {
				ToastUtils2.showError("登录失败:" + errMsg);
			}
		};

		try {
			sendRequest(params, cb);
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}



	/**
	 * Only "男", "1" and "m" give MALE; anything else, including null or "f", falls through to
	 * FEMALE.
	 */
	private Gender parseGender(String genderStr) {
		if ("男".equals(genderStr) || "1".equals(genderStr) || "m".equals(genderStr)) {
			return Gender.MALE;
		}
		return Gender.FEMALE;
	}



	private void loginWithUser(final DuoUser user,
			final ResultCallback<DuoUser> callback) {
		if (user == null) {
			return;
		}

		// Clearing first means getCurrentUser returns null while the request is pending and stays
		// null if it fails.
		currentUser = null;
		RequestParams params = ServerApi.registerUser(user);

		requestUser(params, user, callback);
	}

	/**
	 * Does nothing without a user; the reply updates currentUser in place via requestUser.
	 */
	public void refreshUser(final ResultCallback<DuoUser> callback) {
		if (currentUser == null) {
			return;
		}
		final RequestParams params = ServerApi.login(currentUser);

		this.requestUser(params, currentUser, callback);
	}

	public void logout(Activity activity) {
		if (currentUser == null) {
			return;
		}
		
		// The user is handed the activity before being dropped; the stored string is then blanked
		// directly, same as saveCurrentUser with a null user.
		currentUser.onLoginResult(activity);
		currentUser = null;
		PrefUtils.putString("key_cur_user", "");

		EventBus.getDefault().post(new ProgressEvents.BufferEvent());
		postUserChangedEvent();
	}

	public void saveCurrentUser() {
		PrefUtils.putString("key_cur_user",
				currentUser == null ? "" : currentUser.toString());
	}
	
	/**
	 * Also clears sessionVip, so hasDeviceVip follows only the new value. No change event is
	 * posted here.
	 */
	public void setDeviceVip(int vip) {
		deviceVip = vip;
		sessionVip = 0;
		PrefUtils.putInt(DEVICE_VIP_KEY, vip);
	}

	/**
	 * true re-fetches the account (nothing happens without a user); false re-fetches device VIP.
	 */
	public void refreshAccountState(boolean refleshUser) {
		if (refleshUser) {
			if (currentUser == null) {
				return;
			}
			refreshUser(null);
		}
		else {
			fetchDeviceVip();
		}
		
	}

	/**
	 * A non-empty vipTimeStr replaces vipTime; otherwise days are added to the cached vipTime,
	 * e.g. days 30 moves it 30 days forward. deviceVip becomes 1 in memory only, not in
	 * preferences.
	 */
	public void extendVip(final String vipTimeStr, int days) {
		deviceVip = 1;
		
		if (!StringUtils.isEmpty(vipTimeStr)) {
			vipTime = vipTimeStr;
		}
		else {
			DateUtils du = vipTime != null ? new DateUtils(vipTime) : new DateUtils();
			// 86400 seconds per day
			du = du.increase(86400, days);
			vipTime = du.toDateString();
		}
		postUserChangedEvent();
	}


	public void bindDevice() {
		// Requires a user that is both present and online.
		if (currentUser == null || !currentUser.isOnline()) {
			return;
		}

		RequestParams params = ServerApi.bindVip(
				currentUser.getUid(), AppEnvironment.ANDROID_ID);
		try {
			JsonRequestFactory.createJsonRequest().executePost(params, null, false,
					new RemoteListener<JSONObject>() {

						@Override
						public void onRemoteEmpty() {

						}

						@Override
						public void onRemote(JSONObject jsonObj) {
							int retCode = JsonUtils2.getInt(jsonObj, "retCode", 0);
							// On 200 with a "user" object, vip defaults to 1, viptime is copied
							// only when vip is positive, and autopay follows; with no user object
							// the user gets paidCount 1 instead.
							if (retCode == 200) {
								ToastUtils2.show("绑定成功");

								
								JSONObject userJson = JsonUtils2
										.getJSONObject(jsonObj, "user");
								if (userJson != null) {
									int vip = JsonUtils2.getInt(userJson, "vip", 1);
									if (vip > 0) {
										currentUser
												.setVipTime(JsonUtils2.getString(
														userJson, "viptime", ""));
									}

									currentUser.setVip(vip);
									currentUser.setAutoPay(JsonUtils2.getInt(
											userJson, "autopay", 0));
								} else {
									currentUser.setPaidCount(1);
								}

								// Binding moves VIP onto the account, so the device flag and
								// sessionVip are reset and 0 is stored.
								setDeviceVip(0);

								postUserChangedEvent();
							} else {
								ToastUtils2.show("绑定失败");
							}

						}

					}, new ErrorListener() {

						@Override
						public void onError(HttpResult result) {

						}
					}, true, true);
		} catch (Throwable e) {
		}

	}

	/**
	 * Reports nothing to callers; results only reach other code through the fields and the change
	 * event. Request errors and exceptions are ignored.
	 */
	public void fetchDeviceVip() {
		RequestParams params = ServerApi.registerDevice(AppEnvironment.ANDROID_ID);
		try {
			JsonRequestFactory.createJsonRequest().executePost(params, null, false,
					new RemoteListener<JSONObject>() {

						@Override
						public void onRemoteEmpty() {

						}

						@Override
						public void onRemote(JSONObject jsonObj) {
							// Set before the code check, so a non-200 reply also stops
							// onMsg_NetworkStateChanged from retrying.
							deviceInfoLoaded = true;

							final int retCode = JsonUtils2.getInt(jsonObj, "retCode", 0);
							if (retCode == 200) {
								final JSONObject userJson = JsonUtils2
										.getJSONObject(jsonObj, "dev");
								if (userJson != null) {
									// A "dev" object without "vip" yields DEVICE_VIP_UNKNWON,
									// which setDeviceVip then stores.
									deviceVip = JsonUtils2.getInt(userJson, "vip", DEVICE_VIP_UNKNWON);
									if (deviceVip > 0) {
										vipTime = JsonUtils2.getString(userJson,
												"viptime", "");
									}

									deviceAutopay = JsonUtils2.getInt(userJson, "autopay", 0);
									// Re-applies the value to persist it and clear sessionVip;
									// deviceAutopay is kept in memory only on this path.
									setDeviceVip(deviceVip);
								} else {
									setDeviceVip(0);
								}
							} else {
								setDeviceVip(0);
							}


							postUserChangedEvent();
						}

					}, new ErrorListener() {

						@Override
						public void onError(HttpResult result) {

						}
					}, true, true);
		} catch (Throwable e) {
		}

	}

	/**
	 * Success runs logout, which erases the stored user and posts its events, then posts a
	 * PrepareEvent; failures only show a toast.
	 */
	public void cancelAccount(final Activity activity) {
		if (currentUser == null) {
			return;
		}

		RequestParams params = ServerApi.destroyAccount(currentUser);

		if (!NetworkStateUtil.isConnected2()) {
			ToastUtils2.show("请检查网络状态");
			return;
		}

		JsonCallback<JSONObject> cb = new JsonCallback<JSONObject>() {

			@Override
			public void onSuccess(JSONObject result) {
				final int retCode = JsonUtils2.getInt(result, "retCode", 0);

				if (retCode == 200) {
					logout(activity);
					ToastUtils2.showError("已注销");
					EventBus.getDefault().post(new ProgressEvents.PrepareEvent());
				} else {
					ToastUtils2.showError("注销失败，请重试");
				}

			}

			@Override
			public void onError(String errMsg) {
				ToastUtils2.showError("登录失败:" + errMsg);
			}
		};

		try {
			sendRequest(params, cb);
		} catch (Throwable e) {

		}

	}


	public void requireLogin(final Activity testActiviy,
							 final ResultCallback<DuoUser> callback) {
		// Both arguments are required; otherwise the call is silently ignored.
		if (callback == null || testActiviy == null) {
			return;
		}

		if (currentUser != null) {
			callback.onResult(currentUser, null);
			return;
		}

		// The popup receives the caller's callback and is anchored on the activity window's decor
		// view.
		LoginPopup pop = LoginPopup.getInstance(testActiviy);
		pop.setLoginCallback(callback);

		pop.show(testActiviy.getWindow().getDecorView());
	}

	/**
	 * callback is used only when a user is already signed in; otherwise popCallback goes to the
	 * popup.
	 */
	public void requireLoginForPay(final Activity testActiviy,
			PayChannelType channel, final ResultCallback<DuoUser> callback, final ResultCallback<DuoUser> popCallback) {
		if (callback == null || popCallback == null || testActiviy == null) {
			return;
		}

		if (currentUser != null) {
			callback.onResult(currentUser, null);
			return;
		}
		
		LoginPopup pop = LoginPopup.getInstance(testActiviy);
		pop.setLoginCallback(popCallback);

		pop.show(testActiviy.getWindow().getDecorView());
	}

	/**
	 * The me page's sign-in: a signed-in user is handed back at once, otherwise the login popup
	 * lets the user pick a platform (see the platform form below).
	 */
	public void login(final Activity activity, final ResultCallback<DuoUser> callback) {
		requireLogin(activity, callback);
	}

	/**
	 * Signs in through the share SDK's platform profile, then registers and logs in with the
	 * server (loginWithUser), as BookUserMgr does for the picture books.
	 */
	public void login(final Activity activity, final SHARE_MEDIA media,
			final ResultCallback<DuoUser> callback) {
		UMShareAPI.get(activity).getPlatformInfo(activity, media, new UMAuthListener() {
			@Override
			public void onStart(SHARE_MEDIA platform) {
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
				// Unknown keys are ignored; absent keys stay "" and gender stays FEMALE.
				if (data == null) {
					return;
				}
				String openId = "", unionId = "", name = "", icon = "";
				Gender gender = Gender.FEMALE;
				for (String key : data.keySet()) {
					if (key.equals("gender")) {
						gender = parseGender(data.get(key));
					} else if (key.equals("name")) {
						name = data.get(key);
					} else if (key.equals("iconurl")) {
						icon = data.get(key);
					} else if (key.equals("openid")) {
						openId = data.get(key);
					} else if (key.equals("unionid")) {
						unionId = data.get(key);
					}
				}
				// QQ maps to Platform.QQ and every other media to WEIXIN; uid 0 and both flags
				// false until the server reply updates the user.
				DuoUser user = new DuoUser(0, openId, unionId, name,
						platform == SHARE_MEDIA.QQ ? Platform.QQ : Platform.WEIXIN, gender, icon, false, false);
				loginWithUser(user, callback);
			}

			@Override
			public void onError(SHARE_MEDIA platform, int action, Throwable t) {
				ToastUtils2.showError("登录失败:" + t.getMessage());
			}

			@Override
			public void onCancel(SHARE_MEDIA platform, int action) {
			}
		});
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMsg_NetworkStateChanged(StateEvents.StateChange msg) {
		boolean isActive = msg.getEnabled();
		msg.getVisible();
		// Retries run only when the new state is enabled; refreshUser is itself a no-op without a
		// stored user.
		if (!isActive) {
			return;
		}
		
		if (!userLoaded) {
			refreshUser(null);
		}
						
		if (!deviceInfoLoaded) {
			fetchDeviceVip();
		}
	}

	/**
	 * Does not touch currentUser. A null callback skips the request; a null body or network error
	 * reaches callback.onError.
	 */
	public void fetchUserById(long uid, final JsonCallback<DuoUser> callback) {
		if (callback == null) {
			return;
		}

		final RequestParams params = ServerApi.getUserInfo(uid);

		JsonRequestFactory.createJsonObjectRequest().enqueueRemote(
				params,
				new EmptyRemoteListener<JSONObject>() {

					@Override
					public void onRemote(JSONObject result) {
						if (result == null) {
							callback.onError("null result");
							return;
						}

						DuoUser user = DuoUser.fromJson(result, true);
						callback.onSuccess(user);
					}

				}, new ErrorListener() {

					@Override
					public void onError(HttpResult result) {
						callback.onError("neterror");
					}
				});

	}

	public void load(Context ctx) {
		
		// After applyDeviceInfo has run, server values win over the stored ones.
		if (!fromServer) {
			deviceVip = PrefUtils.getInt(DEVICE_VIP_KEY, DEVICE_VIP_UNKNWON);
			deviceAutopay = PrefUtils.getInt(DEVICE_AUTOPAY_KEY, 0);
		}

		currentUser = DuoUser.parseJsonString(PrefUtils.getString(
				"key_cur_user", ""));



		if (currentUser != null) {
			currentUser.setOnline(true);
			String vipTime = currentUser.getVipTime();
			if (!StringUtils.isEmpty(vipTime)) {
				DateUtils du = new DateUtils(vipTime);
				// A negative result means the expiry day is before today.
				int compResult = du.compareToToday();
				// VIP is cleared when the expiry day is before today; today or later keeps the
				// cached VIP value.
				if (compResult < 0) {
					currentUser.setVip(0);
				}
			}

			// Refreshes from the server only when connected; the change event is posted only when
			// a user was restored.
			if (NetworkStateUtil.isConnected2()) {
				refreshUser(null);
			}

			postUserChangedEvent();
		}

	}

	public void applyDeviceInfo(JSONObject deviceObj, boolean scoreOnly) {
		fromServer = true;
		
		deviceInfoLoaded = true;
		// "vip" defaults to 0 here, unlike the DEVICE_VIP_UNKNWON default in fetchDeviceVip;
		// sessionVip is not cleared.
		deviceVip = JsonUtils2.getInt(deviceObj, "vip", 0);
		deviceAutopay = JsonUtils2.getInt(deviceObj, "autopay", 0);
		vipTime = JsonUtils2.getString(deviceObj, "viptime", "");
		// With scoreOnly true, score and moreCount keep their current values.
		if (!scoreOnly) {
			score = JsonUtils2.getInt(deviceObj, "score", 0);
			moreCount = JsonUtils2.getInt(deviceObj, "more", 3);
		}
		
		// Persisted so load can restore them; vipTime is not stored.
		PrefUtils.putInt(DEVICE_VIP_KEY, deviceVip);
		PrefUtils.putInt(DEVICE_AUTOPAY_KEY, deviceAutopay);

		postUserChangedEvent();
		
	}

	public void normalizeDeviceVip() {
		if (deviceVip <= 0) {
			deviceVip = UserManager.DEVICE_VIP_UNKNWON;
		}
	}

	/**
	 * An empty reply reaches onRemoteEmpty, which does nothing, so the callback is not called in
	 * that case.
	 */
	private void sendRequest(RequestParams params,
                             final JsonCallback<JSONObject> callback) {

		JsonRequestFactory.createJsonRequest().executePost(params, null, false,
				new RemoteListener<JSONObject>() {

					@Override
					public void onRemoteEmpty() {
						
					}

					@Override
					public void onRemote(JSONObject result) {
						// A null body and network errors are both reported through the
						// callback's onError.
						if (result == null) {
							if (callback != null) {
								callback.onError("null result");
							}
							return;
						}
						
						if (callback != null) {
							callback.onSuccess(result);
						}	

					}

				}, new ErrorListener() {

					@Override
					public void onError(HttpResult result) {
						if (callback != null) {
							callback.onError("neterror");
						}
					}
				}, true, true);
	}

	public static UserManager getInstance() {
		return INSTANCE;
	}

	/**
	 * Static so code without the instance can notify listeners; it posts a
	 * ProgressEvents.SeekEvent.
	 */
	public static void postUserChangedEvent() {
		EventBus.getDefault().post(new ProgressEvents.SeekEvent());
	}



	public boolean isVip() {
		// Device or session VIP, or an account that has VIP or has paid, counts.
		if (hasDeviceVip() || (currentUser != null && currentUser.hasVipOrPaid())) {
			return true;
		}

		return false;
	}

	/** No ads for VIP users and for the no-ads subscription. */
	public boolean isAdFree() {
		return isVip() || NoAdBilling.isNoAdPurchased();
	}

	public void unregister() {
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Writes the static field; not persisted and reset by the next setDeviceVip.
	 */
	public void setSessionVip(int sessionVip) {
		UserManager.sessionVip = sessionVip;
	}

	public DuoUser getCurrentUser() {
		return currentUser;
	}

	public String getVipTime() {
		return vipTime;
	}

	public int getMoreCount() {
		return moreCount;
	}

	public int getScore() {
		return score;
	}
	
	public boolean isAutoPay() {
		return deviceAutopay > 0;
	}

	/**
	 * Unlike hasDeviceVip, ignores sessionVip.
	 */
	public boolean isDeviceVip() {
		return deviceVip > 0;
	}

	public boolean hasDeviceVip() {
		return deviceVip > 0 || sessionVip > 0;
	}

	/**
	 * Uses the account's getVipLevel rather than hasVipOrPaid as isVip does, so the two checks can
	 * disagree for an account.
	 */
	public boolean canPlay() {
		return (hasDeviceVip() || (currentUser != null && currentUser.getVipLevel() > 0));
	}

}
