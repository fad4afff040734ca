/*
 * Lets a signed-in user edit their avatar, nickname, sex and birth date, and saves the changes
 * through a chain of asynchronous steps. bindUserInfo fills the views and the working fields sex
 * and birth from BookUserMgr's current user. The gender dialog and the birthday picker then change
 * those fields, and a picked avatar is kept only as a local path until the user saves. On save,
 * the click handler validates the input, closes the screen if nothing changed, and shows a shared
 * LoadingDialog. It then runs a nickname check (only if the name changed), an avatar upload and
 * avatar check (only if a new image was picked), and finally the profile update, and each step
 * dismisses the dialog on failure.
 */
package com.melnodex.games.aiword.ui.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.melnodex.games.aiword.R;
import com.melnodex.games.aiword.http.ApiService;
import com.melnodex.games.aiword.http.ApiClient;
import com.melnodex.games.aiword.ui.base.ToolbarActivity;
import com.melnodex.games.aiword.ui.model.ApiResult;
import com.melnodex.games.aiword.ui.user.BookUserMgr;
import com.melnodex.games.aiword.ui.user.User;
import com.melnodex.games.aiword.ui.view.PermissionHelper;
import com.melnodex.games.aiword.ui.view.LoadingDialog;
import com.melnodex.games.aiword.ui.view.BirthdayPickerDialog;
import com.melnodex.games.aiword.utils.DateUtils;
import com.melnodex.games.aiword.utils.ToastUtils2;
import com.melnodex.games.aiword.utils.DisplayUtils;
import com.melnodex.games.aiword.utils.ImageEngineFactory;
import com.melnodex.games.aiword.utils.JsonUtils2;
import com.melnodex.games.aiword.utils.InputLengthFilter;
import com.melnodex.games.aiword.utils.SoundPlayer;
import com.melnodex.games.aiword.utils.UploadUtil;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.engine.CropFileEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropImageEngine;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import events.UserEvents;

public class SettingUserEditActivity extends ToolbarActivity {
    private ImageView avatarView;
    private EditText nameInput;
    private TextView ddidText;
    private TextView sexText;
    private TextView birthText;

    /**
     * Remote avatar URL sent with the profile update; it stays null unless uploadAvatar's success
     * callback sets it during this screen's life.
     */
    private String headpicUrl = null;
    /**
     * Path of the cropped image chosen in the picker; a non-empty value makes hasChanges true and
     * routes saving through uploadAvatar before the update.
     */
    private String localAvatarPath = null;
    /**
     * 0 is shown as 男 and 1 as 女; it is seeded from the user in bindUserInfo and changed
     * afterwards only by the gender dialog.
     */
    private int sex = 0;
    /**
     * Birth date string; it is seeded from user.birth and replaced with DateUtils.formatDate
     * output when the picker reports a date.
     */
    private String birth;

    /**
     * Set true before each save and false whenever the loading dialog is dismissed; uploadAvatar's
     * success callback checks it, so an upload that finishes after the dialog closed does not go
     * on to the avatar check.
     */
    private boolean uploadActive = true;
    /**
     * Built on the first tap of the birth field and reused on later taps, so it is constructed
     * with the birth value current at that first tap only.
     */
    private BirthdayPickerDialog birthPicker;

    /**
     * Created by the first save that has changes; the network steps call it without a null check,
     * so they run only after the save handler has built it.
     */
    private LoadingDialog loadingDialog;

    /**
     * A new Options object is built for each crop in openGallery2, so getSandboxDir also runs each
     * time and recreates the output folder if it is missing.
     */
    private UCrop.Options createUCropOptions() {
        UCrop.Options options = new UCrop.Options();
        // 是否裁切成圆
        options.setCircleDimmedLayer(false);
        //裁切之后图像存在的位置
        options.setCropOutputPathDir(getSandboxDir());
        //是否拖动背景图片
        options.isCropDragSmoothToCenter(false);
        //多次裁切
        options.isForbidSkipMultipleCrop(true);
        //裁切框最大的缩放倍数
        options.setMaxScaleMultiplier(100);
        //隐藏底部容器
        options.setHideBottomControls(true);
        //设置固定的裁切宽高比例
        options.withAspectRatio(1,1);
        return options;
    }

    /**
     * First step when the nickname changed: the trimmed name is posted to checkName. On status
     * code 0 the chain continues with uploadAvatar if a new avatar is waiting, or goes straight to
     * updateUserInfo otherwise. A network failure, an empty body, a parse error or a non-zero code
     * each dismiss the loading dialog and show a toast, which ends the chain.
     */
    private void checkNickname(String nickname) {
        loadingDialog.setLoadingText("检查昵称合规中...");
        Map<String, Object> req = new HashMap<>();
        req.put("name", nickname);
        Call<ResponseBody> call = ApiClient.getRetrofit().create(ApiService.class).checkName(req);
        // On Android, Retrofit delivers enqueue callbacks on the main thread, so the dialog and
        // toasts are used directly in them.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                loadingDialog.dismiss();
                ToastUtils2.showText("检测昵称合规性失败，请重试。");
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() != null) {
                    try {
                        // The body is read once as text; an exception from reading or parsing,
                        // including a null status, falls to the catch below and counts as a failed
                        // check.
                        String resp = response.body().string();
                        Log.i("checkNameValidate", resp);
                        ApiResult apiResult = JsonUtils2.fromJson(resp, ApiResult.class);
                        if (apiResult.status.code == 0) { //昵称合规
                            if (!TextUtils.isEmpty(localAvatarPath)) {
                                uploadAvatar();
                            } else {
                                updateUserInfo();
                            }
                        } else { //昵称不合规
                            loadingDialog.dismiss();
                            ToastUtils2.showText("昵称不合规！");
                        }
                    } catch (Exception e) {
                        loadingDialog.dismiss();
                        ToastUtils2.showText("检测昵称合规性失败，请重试。");
                    }
                } else {
                    loadingDialog.dismiss();
                    ToastUtils2.showText("检测昵称合规性失败，请重试。");
                }
            }
        });
    }

    /**
     * From API 33 on, no storage permission is requested before opening the picker. Below that,
     * READ_EXTERNAL_STORAGE is checked and requested.
     */
    private void checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= 33) {
            openGallery2();
            return;
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            openGallery2();
        } else {
            // A notice is shown first, and the system request through XXPermissions starts only
            // after the user confirms it.
            PermissionHelper.showPermissionNotice(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionHelper.PermissionCallback() {
                @Override
                public void onConfirm() {
                    XXPermissions.with(context).permission(Manifest.permission.READ_EXTERNAL_STORAGE)
                            .request(new OnPermissionCallback() {
                        @Override
                        public void onGranted(@NonNull List<String> permissions, boolean allGranted) {
                            openGallery2();
                        }

                        @Override
                        public void onDenied(@NonNull List<String> permissions, boolean doNotAskAgain) {
                            // When the user chose not to be asked again, a new request would be
                            // refused at once, so the app's permission settings page is opened
                            // instead.
                            if (doNotAskAgain) {
                                XXPermissions.startPermissionActivity(context, permissions);
                            } else {
                                ToastUtils2.showText("需要同意存储权限，才能选择图片。");
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Second check, reached only after a successful upload: the uploaded URL is sent to checkPic,
     * and code 0 proceeds to updateUserInfo. Every other outcome dismisses the dialog and ends the
     * chain with a toast.
     */
    private void checkAvatar(String avatarUrl) {
        loadingDialog.setLoadingText("检查头像合规中...");
        Map<String, Object> req = new HashMap<>();
        req.put("pic", avatarUrl);
        Call<ResponseBody> call = ApiClient.getRetrofit().create(ApiService.class).checkPic(req);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                loadingDialog.dismiss();
                ToastUtils2.showText("检测头像合规性失败，请重试。");
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() != null) {
                    try {
                        String resp = response.body().string();
                        Log.i("checkNameValidate", resp);
                        ApiResult apiResult = JsonUtils2.fromJson(resp, ApiResult.class);
                        if (apiResult.status.code == 0) { //头像合规
                            updateUserInfo();
                        } else { //头像不合规
                            loadingDialog.dismiss();
                            ToastUtils2.showText("头像不合规！");
                        }
                    } catch (Exception e) {
                        loadingDialog.dismiss();
                        ToastUtils2.showText("检测头像合规性失败，请重试。");
                    }
                } else {
                    loadingDialog.dismiss();
                    ToastUtils2.showText("检测头像合规性失败，请重试。");
                }
            }
        });
    }

    /**
     * Compares the edited state with the stored user. A picked avatar, a missing stored name, a
     * different trimmed nickname, a different sex or a different birth string each count as a
     * change. Example: stored name "Ann" and input " Ann " compare equal after the trim, so only
     * sex, birth or the avatar can make the result true.
     */
    private boolean hasChanges() {
        if (!TextUtils.isEmpty(localAvatarPath)) {
            return true;
        }
        User user = BookUserMgr.getIns().getUser();
        if (user.name == null) {
            return true;
        }
        if (user.name != null && !user.name.equals(nameInput.getText().toString().trim())) {
            return true;
        }
        if (user.sex != sex) {
            return true;
        }
        // TextUtils.equals treats two nulls as equal, so a user with no stored birth date who
        // picked none counts as unchanged here.
        if (!TextUtils.equals(user.birth, birth)) {
            return true;
        }
        return false;
    }

    /**
     * Returns the app's external Sandbox folder with a trailing separator and creates the folder
     * when it is absent; UCrop writes cropped images there.
     */
    private String getSandboxDir() {
        File file = getExternalFilesDir("");
        File sandboxDir = new File(file.getAbsolutePath(), "Sandbox");
        if (!sandboxDir.exists()) {
            sandboxDir.mkdirs();
        }
        return sandboxDir.getAbsolutePath() + File.separator;
    }

    /**
     * Loads the stored user into the views and seeds sex and birth, so hasChanges starts with no
     * difference. It then sets the click handlers for the avatar, the copy button, sex and birth.
     */
    private void bindUserInfo() {
        User user = BookUserMgr.getIns().getUser();
        Glide.with(this)
                .load(user.headpic)
                .placeholder(R.drawable.default_avatar)
                .transform(new CircleCrop())
                .into(avatarView);
        nameInput.setText(user.name);
        ddidText.setText("" + user.ddid);
        // Any sex value other than 0 shows as 女, matching the dialog's use of 1.
        sexText.setText(user.sex == 0 ? "男" : "女");
        birthText.setText(user.birth);
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkStoragePermission();
            }
        });
        sex = user.sex;
        birth = user.birth;
        findViewById(R.id.btn_copy_ddid).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                if (cmb != null)
                    cmb.setPrimaryClip(ClipData.newPlainText(user.ddid + "", user.ddid + ""));
                ToastUtils2.showText("已复制");
            }
        });
        sexText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGenderDialog();
            }
        });
        birthText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (birthPicker == null) {
                    birthPicker = new BirthdayPickerDialog(context, birth);
                    birthPicker.setOnBirthdaySelectListener(new BirthdayPickerDialog.OnBirthdaySelectListener() {
                        @Override
                        public void onBirthdaySelect(Date birthday) {
                            // hasChanges compares this string to user.birth with TextUtils.equals,
                            // so only an exact text match counts as unchanged.
                            birth = DateUtils.formatDate(birthday);
                            birthText.setText(birth);
                        }
                    });
                }
                birthPicker.show(getWindow().getDecorView());
            }
        });
    }

    /**
     * Accepts only a real calendar date in yyyy-MM-dd form. The regex rejects other shapes, the
     * strict parser rejects impossible dates, and formatting the parsed date back must give the
     * input again. Example: "2023-02-29" passes the regex but fails strict parsing because 2023 is
     * not a leap year, so the result is false; "2024-02-29" round-trips and gives true.
     */
    private boolean isValidBirth(String birth) {
        if (birth == null || birth.trim().isEmpty()) {
            return false;
        }
        // 1. 基础格式校验（正则快速过滤）
        if (!birth.matches("\\d{4}-\\d{2}-\\d{2}")) {
            return false;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // In lenient mode a day such as 32 would roll into the next month instead of throwing, so
        // this setting is what makes impossible dates fail.
        sdf.setLenient(false);
        try {
            // 2. 精确解析日期（含闰年判断）
            Date date = sdf.parse(birth);
            String newBirth = sdf.format(date);
            return birth.equals(newBirth);
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * Opens the image picker for a single photo with no camera tile and sends the chosen image
     * through UCrop with createUCropOptions. The resulting path is stored in localAvatarPath and
     * previewed as a circle, and nothing is uploaded until the user saves. Cancelling leaves any
     * earlier choice as it was.
     */
    private void openGallery2() {
        PictureSelector.create(this)
                .openGallery(SelectMimeType.ofImage())
                .setImageEngine(ImageEngineFactory.create())
                .setMaxSelectNum(1)
                .isDisplayCamera(false)
                .setCropEngine(new CropFileEngine() {
                    @Override
                    public void onStartCrop(Fragment fragment, Uri srcUri, Uri destinationUri, ArrayList<String> dataSource, int requestCode) {
                        UCrop uCrop = UCrop.of(srcUri, destinationUri, dataSource);
                        uCrop.setImageEngine(new UCropImageEngine() {
                            @Override
                            public void loadImage(Context context, Uri url, int maxWidth, int maxHeight, UCropImageEngine.OnCallbackListener<Bitmap> call) {
                            }

                            @Override
                            public void loadImage(Context context, String url, ImageView imageView) {
                                Glide.with(context).load(url).into(imageView);
                            }
                        });
                        uCrop.withOptions(createUCropOptions());
                        uCrop.start(fragment.getActivity(), fragment, requestCode);
                    }
                }).forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        if (result != null && result.size() > 0) {
                            // Only the first item is read because setMaxSelectNum(1) allows one
                            // image; getAvailablePath gives the cropped file's path after a crop.
                            localAvatarPath = result.get(0).getAvailablePath();
                            Glide.with(context)
                                    .load(localAvatarPath)
                                    .transform(new CircleCrop())
                                    .into(avatarView);
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    /**
     * Shows a dialog with no title that closes on a tap outside. Each option sets sexText and sex
     * together (女 is 1, 男 is 0) and then closes the dialog, so closing it without a choice keeps
     * the current sex.
     */
    private void showGenderDialog() {
        final Dialog dialog = new Dialog(this, R.style.customDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_gender_select, null, false);
        dialog.setContentView(dialogView);
        dialog.setCanceledOnTouchOutside(true);
        dialogView
            .findViewById(R.id.gender_textview_femal)
            .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sexText.setText("女");
                    sex = 1;
                    dialog.dismiss();
                }
            });
        dialogView
            .findViewById(R.id.gender_textview_male)
            .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sexText.setText("男");
                    sex = 0;
                    dialog.dismiss();
                }
            });
        dialog.show();
    }

    /**
     * Last step of the chain. The dialog is dismissed and the screen closed only on code 0. A
     * non-zero code comes to onActionFailed, which dismisses it.
     */
    private void updateUserInfo() {
        // headpicUrl is sent as it stands, which is null when no avatar was uploaded, together
        // with the trimmed name and the current sex and birth.
        loadingDialog.setLoadingText("更新用户信息中...");
        BookUserMgr.getIns().updateUserinfo(headpicUrl, nameInput.getText().toString().trim(),
                sex, birth, new BookUserMgr.OnActionListener() {
                    @Override
                    public void onActionFailed() {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        ToastUtils2.showText("更新用户信息失败请重试。");
                    }

                    @Override
                    public void onActionSuccess(ApiResult resp) {
                        if (resp.status.code == 0) {
                            loadingDialog.dismiss();
                            // The screen closes first, and UserInfoChangeEvent is then posted so
                            // EventBus subscribers learn that the profile changed.
                            finish();
                            EventBus.getDefault().post(new UserEvents.UserInfoChangeEvent());
                        }
                    }
                });
    }

    /**
     * Uploads the picked file under a random UUID name that keeps the original extension, then
     * builds headpicUrl from the user's baseUrl and the same name. Example: "crop.jpg" gives
     * ".jpg", so the upload path is /chineseAI/headpic/<uuid>.jpg and the URL is baseUrl +
     * "headpic/<uuid>.jpg".
     */
    private void uploadAvatar() {
        loadingDialog.setLoadingText("上传头像中...");
        File file = new File(localAvatarPath);
        String fileType = file.getName().substring(file.getName().lastIndexOf("."));
        final String fileName = UUID.randomUUID().toString() + fileType;
        String uploadPath = "/chineseAI/headpic/" + fileName;
        Log.i("uploadPath", uploadPath);
        UploadUtil.upload(file, uploadPath, new UploadUtil.UploadCallback() {
            @Override
            public void onSuccess() {
                headpicUrl = BookUserMgr.getIns().getUser().baseUrl + "headpic/" + fileName;
                // If the user dismissed the loading dialog during the upload, the chain stops
                // here, although headpicUrl has already been recorded.
                if (uploadActive) {
                    // The next step touches the dialog and starts a Retrofit call from views'
                    // state, so it is moved to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            checkAvatar(headpicUrl);
                        }
                    });
                }
            }

            @Override
            public boolean onProgress(int responseCode, int respSize) {
                return true;
            }

            @Override
            public void onFailure() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        ToastUtils2.showText("上传头像失败请重试。");
                    }
                });
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_edit);
        setTitleText("个人资料");

        avatarView = findViewById(R.id.user_head);
        nameInput = findViewById(R.id.et_user_name);
        ddidText = findViewById(R.id.tv_ddid);
        sexText = findViewById(R.id.tv_sex);
        birthText = findViewById(R.id.tv_birthdate);

        View saveButton = findViewById(R.id.btn_save);
        // A view can have only one parent, so the button is detached from the layout before
        // addRightViewWithParams adds it to the toolbar at 60×25 dp.
        ViewGroup parent = (ViewGroup) saveButton.getParent();
        if (parent != null) {
            parent.removeView(saveButton);
        }
        addRightViewWithParams(saveButton, new FrameLayout.LayoutParams(
                DisplayUtils.dp2px(this, 60), DisplayUtils.dp2px(this, 25)));

        nameInput.setFilters(new InputFilter[] { new InputLengthFilter(12) });
        bindUserInfo();
        SoundPlayer.getInstance().play(R.raw.gerenziliao);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User user = BookUserMgr.getIns().getUser();
                if (TextUtils.isEmpty(nameInput.getText())) {
                    ToastUtils2.showRes(R.string.please_input_nickname);
                    return;
                }
                // A birth date is required only when birth holds none and the stored one is not a
                // valid yyyy-MM-dd date; after a date is picked, birth is non-null and this check
                // passes.
                if (birth == null && !isValidBirth(user.birth)) {
                    ToastUtils2.showText("请选择出生日期");
                    return;
                }
                // If nothing changed, the screen closes without any network call.
                if (!hasChanges()) {
                    finish();
                    return;
                }
                // Reset here because an earlier dismiss of the dialog may have cleared it.
                uploadActive = true;
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(context);
                    // The dismiss listener is attached once, with the dialog, and stays in place
                    // for every later save.
                    loadingDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() { // 中断上传头像操作
                            uploadActive = false;
                        }
                    });
                }
                loadingDialog.show(getWindow().getDecorView());

                // A changed or missing stored name goes through checkNickname, which then chooses
                // between upload and update itself. Otherwise the nickname check is skipped and
                // the same avatar-based choice is made here.
                if (user.name == null || !user.name.equals(nameInput.getText().toString().trim())) {
                    checkNickname(nameInput.getText().toString().trim()); // 检查昵称是否合规，合规后上传头像、更新信息。
                } else {
                    if (!TextUtils.isEmpty(localAvatarPath)) { //有更换头像，上传头像后更新信息。
                        uploadAvatar();
                    } else { // 没更换头像，更新其它用户信息。
                        updateUserInfo();
                    }
                }
            }
        });
    }
}
