/*
 * Lets the user edit a profile (name, intro, gender, avatar and background image) and send the
 * changes to the server. onCreate fills the views from the DuoUser passed as the "user" extra, and
 * picked images come back through onActivityResult as local paths. Saving runs in a fixed order:
 * uploadImagesAndSave uploads any picked files on a ThreadPool thread and stores their object
 * paths, then posts message 0 to messageHandler, which runs submitChanges on the UI thread to POST
 * only the changed fields. On success applyChanges copies the map into UserManager's current user,
 * saves it, finishes and posts a SeekEvent. A failed request or a non-200 retCode only dismisses
 * the loading dialog and shows a toast, leaving the screen open for another try.
 */
package com.melnodex.child.story.ui.activity.user;

import com.melnodex.child.story.data.Callbacks;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.melnodex.base.log.Logger;
import com.melnodex.base.utils.ToastUtils2;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.AppEnvironment;
import com.melnodex.child.story.base.http.HttpResult;
import com.melnodex.child.story.base.network.JsonRequestFactory;
import com.melnodex.child.story.base.network.NetworkCallbacks;
import com.melnodex.child.story.base.network.RequestParams;
import com.melnodex.child.story.base.network.ServerApi;
import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.data.user.Gender;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.messagemgr.events.ProgressEvents;
import com.melnodex.child.story.thirdparty.umeng.UmengShareHelper;
import com.melnodex.child.story.ui.util.ImageTakeUtils;
import com.melnodex.child.story.ui.util.loadImage.ImageLoaderManager;
import com.melnodex.child.story.ui.widgets.LoadingDialog;
import com.melnodex.child.story.util.BcsUploadUtil;
import com.melnodex.core.thread.ThreadPool;
import com.melnodex.core.utils.JsonUtils2;
import com.melnodex.core.utils.StringUtils;
import app.display.DensityUtils;

import java.io.File;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class UserInfoEditActivity extends FragmentActivity implements OnClickListener {
	private static final String TAG = "UserInfoEditActivity";

	private ImageView bgImageView;
	private ImageView headView;
	private EditText nameEdit;
	private TextView ddidText;
	private TextView genderText;
	private EditText introEdit;

	/**
	 * The *Path fields hold local files picked in onActivityResult; the *Url fields hold object
	 * paths set only after a successful upload, and an empty value means that image is not sent.
	 */
	private String bgPath;
	private String bgUrl;
	private String headPath;
	private String headUrl;

	/**
	 * Created lazily by showLoading and nulled by dismissLoading, so at most one loading dialog
	 * exists at a time.
	 */
	private LoadingDialog loadingDialog = null;
	private DuoUser user;
	private String origName;
	private final int RESULT_CANCELED = 0;
	private final int RESULT_OK = 1;

	private void submitChanges() {
		// 此函数向服务器发送修改信息
		JSONObject json = new JSONObject();
		// Only changed or newly uploaded values go in, so an empty map means there is nothing to
		// send.
		HashMap<String, Object> map = new HashMap<String, Object>();
		// An emptied name field is never sent, so saving cannot clear the name.
		String name = nameEdit.getText().toString();
		// name有变化量，才采纳
		if (!StringUtils.isEmpty(name) && !name.equals(user.getName())) {
			map.put("nickname", name);
		}

		// 统一采纳可替换资源。只有服务器判断没问题，UI才更新。
		if (!StringUtils.isEmpty(bgUrl)) {
			map.put("bgimg", bgUrl);
		}

		if (!StringUtils.isEmpty(headUrl)) {
			map.put("icon", headUrl);
		}

		// Any label other than "男" counts as female; gender is sent only when that mapping differs
		// from the stored one, encoded as 0 for female and 1 for male.
		Gender gender = "男".equals(genderText.getText().toString()) ? Gender.MALE : Gender.FEMALE;
		if (user.getGender() != gender) {
			map.put("gender", gender == Gender.FEMALE ? 0 : 1);
		}
		String intro = introEdit.getText().toString();
		// As with the name, an emptied intro is not sent and the old intro stays.
		if (!StringUtils.isEmpty(intro) && !intro.equals(user.getIntro())) {
			map.put("intro", intro);
		}

		// Finishing here leaves the loading dialog from uploadImagesAndSave to be dismissed by
		// onDestroy.
		if (map.isEmpty()) {
			// 没有改变，直接结束啦
			Logger.info(TAG, "无改变，quit");
			setResult(RESULT_CANCELED);
			finish();
		} else {
			Logger.info(TAG, "有变化，提交修改");
			Logger.info(TAG, "json:" + json.toString());
			// Added after the emptiness check so the uid alone never counts as a change.
			map.put("uid", user.getUid());
			RequestParams params = ServerApi.updateUserInfo(map);
			// 发送修改
			JsonRequestFactory.createJsonRequest().executePost(params, null, false,
					new NetworkCallbacks.EmptyRemoteListener<JSONObject>() {
						@Override
						public void onRemote(JSONObject result) {
							// A response with no retCode reads as 0 and is treated as a failure.
							int retCode = JsonUtils2.getInt(result, "retCode", 0);
							if (retCode != 200) {
								onSaveFailed();
							} else {
								// The map value is replaced with the server's "bgimg" or, when
								// absent, with a URL built by getObjectUrl from the uploaded path,
								// so applyChanges stores a URL rather than the upload path.
								if (!StringUtils.isEmpty(bgUrl)) {
									String bgUrlRet = JsonUtils2.getString(result, "bgimg",
											BcsUploadUtil.getObjectUrl(bgUrl,
													BcsUploadUtil.BcsFileType.userBkg));
									map.put("bgimg", bgUrlRet);
								}
								if (!StringUtils.isEmpty(headUrl)) {
									String headUrlRet = JsonUtils2.getString(result, "icon",
											BcsUploadUtil.getObjectUrl(headUrl,
													BcsUploadUtil.BcsFileType.userHead));
									map.put("icon", headUrlRet);
								}
								applyChanges(map);
							}
						}
					}, new NetworkCallbacks.ErrorListener() {

						@Override
						public void onError(HttpResult result) {
							onSaveFailed();
						}
					}, true, true);
		}
	}

	private void uploadImagesAndSave() {
		// Shown before the background work starts; onSaveFailed, applyChanges or onDestroy dismiss
		// it.
		showLoading("请稍候...");
		ThreadPool.execute(ThreadPool.TaskType.IMMEDIATELY, new Runnable() {
			@Override
			public void run() {
				// A failed upload only logs and leaves bgUrl as it was, so the remaining fields
				// are still saved without the new background.
				if (!StringUtils.isEmpty(bgPath)) {
					String objectName = new File(bgPath).getName();
					if (BcsUploadUtil.putObject(bgPath, objectName, BcsUploadUtil.BcsFileType.userBkg)) {
						// 上传成功了
						bgUrl = BcsUploadUtil.buildObjectPath(objectName, BcsUploadUtil.BcsFileType.userBkg);
						Logger.info(TAG, "上传bkg成功， url:" + bgUrl);
					} else {
						Logger.info(TAG, "上传bkg失败");
					}
				}

				if (!StringUtils.isEmpty(headPath)) {
					String objectName = new File(headPath).getName();
					if (BcsUploadUtil.putObject(headPath, objectName, BcsUploadUtil.BcsFileType.userHead)) {
						// 上传成功了
						headUrl = BcsUploadUtil
								.buildObjectPath(objectName, BcsUploadUtil.BcsFileType.userHead);
						Logger.info(TAG, "上传bkg成功， url:" + headUrl);
					} else {
						Logger.info(TAG, "上传head失败");
					}
				}

				// Sent whether or not the uploads succeeded; going through the handler moves
				// submitChanges back to the UI thread, where it reads the EditText views.
				Message msg = new Message();
				msg.what = 0;
				messageHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * Image views are only loaded when the user has a URL, otherwise the layout's own images stay;
	 * the intro field is likewise left untouched when the intro is empty.
	 */
	private void bindUser(DuoUser user) {
		nameEdit.setText(user.getName());

		if (!StringUtils.isEmpty(user.getIcon())) {
			ImageLoaderManager.getInstance().displayImage2(headView, user.getIcon(),
				ImageLoaderManager.createOptions(R.drawable.default_round_user_avatar, 0));
		}
		ddidText.setText(user.getUid() + "");
		if (!StringUtils.isEmpty(user.getBgImg())) {
			ImageLoaderManager.getInstance().displayImage2(bgImageView, user.getBgImg(),
					ImageLoaderManager.createOptions(R.drawable.user_info_bg, 0));
		}
		if (!StringUtils.isEmpty(user.getIntro())) {
			introEdit.setText(user.getIntro());
		}
		genderText.setText(user.getGenderText());
	}

	/**
	 * Picking an option only changes the label; submitChanges later turns that label back into a
	 * Gender.
	 */
	private void showGenderDialog() {
		final Dialog dialog = new Dialog(this, R.style.customDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_gender_select, null, false);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		View tv = view.findViewById(R.id.gender_textview_femal);
		tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				genderText.setText("女");
				dialog.dismiss();
			}
		});
		tv = view.findViewById(R.id.gender_textview_male);
		tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				genderText.setText("男");
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private void onSaveFailed() {
		Logger.info(TAG, "保存失败");
		dismissLoading();
		ToastUtils2.show("资料修改失败!");
	}

	// 通过JsonRequest，参数已经发送到服务器了，
	private void applyChanges(HashMap<String, Object> map) {
		dismissLoading();
		// Writes into UserManager's current user rather than the user that came with the intent,
		// so the saved profile is the one UserManager holds.
		DuoUser user = UserManager.getInstance().getCurrentUser();
		if (map.containsKey("nickname")) {
			user.setName(map.get("nickname").toString());
		}
		if (map.containsKey("bgimg")) {
			user.setBgImg(map.get("bgimg").toString());
		}
		if (map.containsKey("icon")) {
			user.setIcon(map.get("icon").toString());
		}
		if (map.containsKey("gender")) {
			try {
				// submitChanges stores the Integer 0 or 1 here, so parsing succeeds; any parse
				// failure is ignored and keeps the previous gender.
				int val = Integer.parseInt(map.get("gender").toString());
				user.setGender(val == 1 ? Gender.MALE : Gender.FEMALE);
			} catch (Exception e) {
			}
		}
		if (map.containsKey("intro")) {
			user.setIntro(map.get("intro").toString());
		}
		// Saved before finishing so the profile is updated before the SeekEvent is posted.
		user.save();
		this.finish();
		EventBus.getDefault().post(new ProgressEvents.SeekEvent());
	}

	/**
	 * Built in a field initializer, so it is bound to the UI thread's looper; only message 0 is
	 * handled.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					submitChanges();
					break;
			}
		}
	};

	void dismissLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			// Nulling the field lets the next showLoading create a fresh dialog.
			loadingDialog = null;
		}
	}

	void showLoading(String text) {
		// When a dialog is already showing, the new text is ignored.
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this);
			loadingDialog.setLoadingText(text);
			loadingDialog.setCancelableFlag(true);
			loadingDialog.setCanceledOnTouchOutsideFlag(false);
			loadingDialog.show();
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		UmengShareHelper.onActivityResult(this, requestCode, resultCode, data);
		// Only the local path is kept here; uploading waits until the user presses save.
		ImageTakeUtils.getInstance().onActivityResult(this, requestCode, resultCode, data,
				new Callbacks.JsonCallback<String>() {

					@Override
					public void onSuccess(String url) {
						// Sub code 1 matches the avatar chooser opened by onClick; every other
						// code, including 2 for the background, updates the background.
						if (ImageTakeUtils.getInstance().getSubCode(requestCode) == 1) {
							headPath = url;
							ImageLoaderManager.getInstance().displayLocalImage(headView, url,
									ImageLoaderManager.createPlaceholderOptions(R.drawable.default_round_user_avatar));
						} else {
							bgPath = url;
							ImageLoaderManager.getInstance().displayLocalImage(bgImageView, url,
									ImageLoaderManager.createPlaceholderOptions(R.drawable.user_info_bg));
						}
					}

					@Override
					public void onError(String message) {
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_change_head:
				ImageTakeUtils.getInstance().showChooser(this, 1);
				break;
			case R.id.btn_change_bkg:
				ImageTakeUtils.getInstance().showChooser(this, 2);
				break;
			case R.id.btn_copy_ddid: {
				// user stays null when the intent had no "user" extra, and then nothing is copied.
				if (user != null) {
					ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
					clipboardManager.setText(user.getUid() + "");
					ToastUtils2.show("已复制到剪贴板");
				}
			}
				break;
			case R.id.btn_save:
				uploadImagesAndSave();
				break;
			// Leaving here discards any picked images and edited text without sending anything.
			case R.id.back:
				setResult(RESULT_CANCELED);
				finish();
				break;
			case R.id.tv_sex:
				showGenderDialog();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo_edit);
		findViewById(R.id.btn_save).setOnClickListener(this);
		findViewById(R.id.btn_change_bkg).setOnClickListener(this);
		findViewById(R.id.btn_change_head).setOnClickListener(this);
		findViewById(R.id.btn_copy_ddid).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		nameEdit = findViewById(R.id.et_user_name);
		introEdit = findViewById(R.id.et_user_intro);
		ddidText = findViewById(R.id.tv_ddid);
		genderText = findViewById(R.id.tv_sex);
		genderText.setOnClickListener(this);
		bgImageView = findViewById(R.id.iv_bkg);
		headView = findViewById(R.id.user_head);

		// Lets content draw under a transparent status bar, then sizes the status_layout
		// placeholder to the bar's height so the content below starts beneath it.
		View topStatus = findViewById(R.id.status_layout);
		Window window = getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
				| WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		View decorView = window.getDecorView();
		int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
		decorView.setSystemUiVisibility(option);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(Color.TRANSPARENT);
		int statusbarheight = DensityUtils.getStatusBarHeight(this);
		// Falls back to 66 pixels when DensityUtils reports a height of 0.
		if (statusbarheight == 0) {
			statusbarheight = 66;
		}
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) topStatus.getLayoutParams();
		lp.height = statusbarheight;
		topStatus.setLayoutParams(lp);

		//设置背景的宽高比
		int layoutHeight = AppEnvironment.WIDTH * 694 / 1080;
		View userInfoLayout = findViewById(R.id.user_info_layout);
		LinearLayout.LayoutParams userInfoLayoutParams = (LinearLayout.LayoutParams) userInfoLayout.getLayoutParams();
		userInfoLayoutParams.height = layoutHeight;
		userInfoLayout.setLayoutParams(userInfoLayoutParams);
		Intent intent = getIntent();
		if (intent == null) {
			return;
		}

		// Only the views are filled from this user; saving reads the current user back from
		// UserManager.
		DuoUser data = intent.getParcelableExtra("user");
		if (data != null) {
			user = data;
			bindUser(data);
		} else {
			Logger.warn(TAG, "ringdata is null");
		}
	}

	@Override
	public void onDestroy() {
		// Still needed when the activity finishes with the dialog showing, such as the no-change
		// path in submitChanges.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
