/*
 * Robolectric tests that sign a user in through UserManager against the local servers, open
 * UserInfoEditActivity with that user as the "user" extra, and check name and avatar edits.
 * Outside apps such as the camera, gallery and crop screen are played by hand through
 * ShadowActivity. The test takes the next intent started for result and answers it with
 * receiveResult. LocalServers.settle gives server round trips time to finish, and onServer reads
 * the server's copy of a user, so a change is checked there as well as in UserManager's current
 * user.
 */
package com.melnodex.child.story.ui.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.games.babysong.ui.main.MainActivity;
import com.melnodex.child.story.LocalServers;
import com.melnodex.child.story.Screenshot;
import com.melnodex.child.story.data.Callbacks.JsonCallback;
import com.melnodex.child.story.data.mgr.DataPathManager;
import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.data.user.UserManager;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.provider.MediaStore;

import com.melnodex.child.story.ui.activity.CropImageActivity;

import java.io.File;
import java.io.FileOutputStream;

import java.util.concurrent.atomic.AtomicReference;

/** Editing the signed-in user's profile. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileEditTest {

    @BeforeClass
    public static void servers() throws Exception {
        // Starts the servers once for the class. No test here stops them.
        LocalServers.start();
    }

    @Test
    public void aNameEditReachesTheServer() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Signs in as a QQ user with a null third argument. The settle gives the login round trip
        // time to set the current user.
        UserManager.getInstance().login(main, SHARE_MEDIA.QQ, null);
        LocalServers.settle(1500);
        DuoUser user = UserManager.getInstance().getCurrentUser();
        assertNotNull(user);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserInfoEditActivity.class);
        intent.putExtra("user", user);
        UserInfoEditActivity edit = Robolectric.buildActivity(UserInfoEditActivity.class, intent).setup().get();
        EditText name = edit.findViewById(R.id.et_user_name);
        // The name field must open filled with the current user's name.
        assertEquals(user.getName(), name.getText().toString());
        name.setText("Kiki");
        edit.findViewById(R.id.btn_save).performClick();
        LocalServers.settle(2500);

        // A finishing screen means the save went through.
        assertTrue(edit.isFinishing());
        assertEquals("Kiki", UserManager.getInstance().getCurrentUser().getName());
        AtomicReference<DuoUser> onServer = new AtomicReference<>();
        // onError is left empty, so a failed fetch leaves the reference null and the assertion
        // below throws NullPointerException.
        UserManager.getInstance().fetchUserById(user.getUid(), new JsonCallback<DuoUser>() {
            @Override
            public void onSuccess(DuoUser data) {
                onServer.set(data);
            }

            @Override
            public void onError(String reason) {
            }
        });
        LocalServers.settle(1500);
        assertEquals("Kiki", onServer.get().getName());
    }

    /** The server's record of a user (USR act=getinfo). */
    static DuoUser onServer(long uid) throws Exception {
        // Same fetch as in the name test. The result is null if the callback errored or did not
        // fire within the 1500 ms settle.
        AtomicReference<DuoUser> found = new AtomicReference<>();
        UserManager.getInstance().fetchUserById(uid, new JsonCallback<DuoUser>() {
            @Override
            public void onSuccess(DuoUser data) {
                found.set(data);
            }

            @Override
            public void onError(String reason) {
            }
        });
        LocalServers.settle(1500);
        return found.get();
    }

    @Test
    public void aPhotoTakenForTheAvatarOpensTheCropScreen() throws Exception {
        // a fresh start: the data folder is this app's (Robolectric keeps statics between tests)
        org.robolectric.util.ReflectionHelpers.setStaticField(DataPathManager.class, "rootPath", null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        UserManager.getInstance().login(main, SHARE_MEDIA.WEIXIN, null);
        LocalServers.settle(1500);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserInfoEditActivity.class);
        intent.putExtra("user", UserManager.getInstance().getCurrentUser());
        UserInfoEditActivity edit = Robolectric.buildActivity(UserInfoEditActivity.class, intent).setup().get();

        // a camera app, and the camera permission granted
        ResolveInfo cameraApp = new ResolveInfo();
        // A made-up camera app that resolves ACTION_IMAGE_CAPTURE. It is needed before the tap so
        // the app finds a handler for the capture intent.
        cameraApp.activityInfo = new ActivityInfo();
        cameraApp.activityInfo.packageName = "example.camera";
        cameraApp.activityInfo.name = "example.camera.Capture";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), cameraApp);
        // Granted ahead of time so no permission request comes between the tap and the capture
        // intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        edit.findViewById(R.id.btn_change_head).performClick();
        // Idles the looper so the chooser dialog is shown before its camera button is read from
        // the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.camera).performClick();
        ShadowActivity shadow = shadowOf(edit);
        // peek leaves the intent in place; the get on the next line consumes it.
        LocalServers.settleUntil(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult capture = shadow.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());

        // the camera writes the photo where it was asked to and answers with an Intent without data
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes a 64x64 solid blue JPEG at quality 90 to the EXTRA_OUTPUT uri the app supplied.
        Bitmap bmp = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.BLUE);
        try (java.io.OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(output)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result Intent carries no data, so the crop intent that follows can only have been
        // built from the output uri.
        shadow.receiveResult(capture.intent, Activity.RESULT_OK, new Intent());

        // The crop screen must be the next activity started for result after the camera answers.
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertNotNull(crop);
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
    }

    @Test
    public void aNewAvatarIsCroppedUploadedAndSaved() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        UserManager.getInstance().login(main, SHARE_MEDIA.WEIXIN, null);
        LocalServers.settle(1500);
        DuoUser user = UserManager.getInstance().getCurrentUser();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserInfoEditActivity.class);
        intent.putExtra("user", user);
        UserInfoEditActivity edit = Robolectric.buildActivity(UserInfoEditActivity.class, intent).setup().get();

        // the album button's pick, answered with a picture
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        Bitmap bmp = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent gallery = new Intent(Intent.ACTION_PICK);
        gallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        ResolveInfo galleryApp = new ResolveInfo();
        galleryApp.activityInfo = new ActivityInfo();
        galleryApp.activityInfo.packageName = "example.gallery";
        galleryApp.activityInfo.name = "example.gallery.Pick";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(gallery, galleryApp);
        // the avatar button's chooser: its album button asks for the storage permission (granted)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        edit.findViewById(R.id.btn_change_head).performClick();
        Dialog chooser = ShadowDialog.getLatestDialog();
        // Idles the looper so the chooser's layout is ready before it is captured and read.
        shadowOf(Looper.getMainLooper()).idle();
        Screenshot.write(chooser.getWindow().getDecorView(), "avatar_chooser");
        assertEquals("拍照", ((TextView) chooser.findViewById(R.id.camera)).getText().toString());
        chooser.findViewById(R.id.album).performClick();
        LocalServers.settle(500);
        ShadowActivity shadow = shadowOf(edit);
        // Takes the pick intent started by the album button and answers it with the picture's file
        // uri.
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        // the crop screen it opens, confirmed
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        // Builds the real crop screen from the app's own intent, so it works on the picked
        // picture.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        Screenshot.write(cropper.getWindow().getDecorView(), "crop_screen");
        assertEquals("确定", ((TextView) cropper.findViewById(R.id.cropimg_okbtn)).getText().toString());
        cropper.findViewById(R.id.cropimg_okbtn).performClick();
        // Gives the confirm step 2000 ms to finish before the result is read.
        LocalServers.settle(2000);
        assertTrue(cropper.isFinishing());
        // Forwards the cropper's own result code and intent to the edit screen as the answer to
        // the crop request.
        shadow.receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        edit.findViewById(R.id.btn_save).performClick();
        LocalServers.settle(3000);
        String icon = UserManager.getInstance().getCurrentUser().getIcon();
        // The icon is used as the failure message so a wrong URL shows in the report.
        assertTrue(icon, icon.contains("/duoduoerge/"));
        // The server's record must hold the same icon URL as the local current user.
        assertEquals(icon, onServer(user.getUid()).getIcon());
    }
}
