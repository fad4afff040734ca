/*
 * Tests the picture-book mine tab, using open from PictureBooksScreens and reader helpers from
 * PictureBooksTest. It covers saving a new name and picture, the storage permission asked for on
 * an older SDK level, and the level popup after the review prompt is cancelled. It also covers
 * cache clearing behind the parent's quiz and the main program's sign-out reaching the reader.
 * mineTab readies a named reader, opens BookMainActivity on its mine tab and saves a screenshot;
 * the tests use different reader names, and server waits use LocalServers.settle or settleUntil
 * with a condition.
 */
package com.melnodex.games.aiword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.melnodex.child.story.App;
import com.melnodex.child.story.LocalServers;
import com.melnodex.child.story.Screenshot;
import com.melnodex.child.story.data.user.UserManager;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;
import com.melnodex.games.aiword.ui.activity.MyHonorActivity;
import com.melnodex.games.aiword.ui.activity.PictureBookProgressActivity;
import com.melnodex.games.aiword.ui.activity.ReadPictureBookActivity;
import com.melnodex.games.aiword.ui.activity.SettingUserEditActivity;
import com.melnodex.games.aiword.ui.activity.main.LevelPopup;
import com.melnodex.games.aiword.ui.model.PictureBook;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.melnodex.games.aiword.ui.activity.main.BookMainActivity;
import com.melnodex.games.aiword.ui.user.BookUserMgr;
import com.melnodex.games.aiword.ui.view.VerifyDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Picture books, job 58: the mine tab, profile edit, clear cache, sign out. */
@RunWith(RobolectricTestRunner.class)
public class PictureBooksMineTest extends PictureBooksScreens {

    BookMainActivity mineTab(String reader) throws Exception {
        PictureBooksTest.readyReader(reader);
        BookMainActivity main = open(BookMainActivity.class, null);
        main.findViewById(R.id.tab_mine).performClick();
        // Gives pending server answers time before the screenshot is taken.
        LocalServers.settle(500);
        Screenshot.write(main.getWindow().getDecorView(), "a_mine");
        return main;
    }

    @Test
    public void aNewNameReachesTheServerAndShowsOnMine() throws Exception {
        BookMainActivity main = mineTab("reader-edit");
        main.findViewById(R.id.iv_user_avatar).performClick();
        // The avatar tap must start the profile edit screen; its intent is then opened as a live
        // activity whose views the test drives.
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingUserEditActivity.class.getName(), edit.getComponent().getClassName());
        SettingUserEditActivity activity = open(SettingUserEditActivity.class, edit);
        Screenshot.write(activity.getWindow().getDecorView(), "a_profile_edit");
        ((EditText) activity.findViewById(R.id.et_user_name)).setText("Xiao Ming");
        activity.findViewById(R.id.user_head).performClick(); // the gallery, then uCrop: its cropped picture comes back
        assertTrue(shadowOf(activity).getNextStartedActivity().getComponent().getClassName().startsWith("com.luck.picture.lib"));
        // The cropped picture is a small file in the cache directory, given below as both the
        // media path and the cut path.
        File picture = new File(activity.getCacheDir(), "crop.jpg");
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        LocalMedia cropped = LocalMedia.generateLocalMedia(picture.getPath(), "image/jpeg");
        cropped.setCut(true);
        cropped.setCutPath(picture.getPath());
        // The picker's result listener is called directly with the cropped item, as the crop
        // screen would do on return.
        SelectorProviders.getInstance().getSelectorConfig().onResultCallListener.onResult(new ArrayList<>(List.of(cropped)));
        Files.delete(picture.toPath()); // gone before it is sent: the upload fails, and its spinner goes
        activity.findViewById(R.id.btn_save).performClick();
        // Waits for the upload failure toast, then requires the loading popup to be closed.
        LocalServers.settleUntil(() -> "上传头像失败请重试。".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        // The file is written back so the second save can upload it and finish the activity.
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        activity.findViewById(R.id.btn_save).performClick();
        LocalServers.settleUntil(activity::isFinishing);
        String headpic = BookUserMgr.getIns().getUser().headpic;
        // headpic is the assertion message, so a failed match prints the address received.
        assertTrue(headpic, headpic.matches("http://cdn.example/chineseAI/headpic/.+\\.jpg"));
        assertEquals("Xiao Ming", ((TextView) main.findViewById(R.id.tv_nickname)).getText().toString());
        PictureBooksTest.signIn("reader-edit"); // the server kept them
        assertEquals("Xiao Ming", BookUserMgr.getIns().getUser().name);
        assertEquals(headpic, BookUserMgr.getIns().getUser().headpic);
    }

    @Test
    public void onAnOlderPhoneThePictureAsksForThePermissionItChecks() throws Exception {
        PictureBooksTest.readyReader("reader-avatar");
        SettingUserEditActivity activity = open(SettingUserEditActivity.class, null);
        // SDK_INT is set by reflection to a level below 33, where reading pictures is requested
        // with READ_EXTERNAL_STORAGE.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32); // Android 12L
        activity.findViewById(R.id.user_head).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // the notice
        shadowOf(Looper.getMainLooper()).idle();
        // Raised again once the request has been made, so later code in this run does not see the
        // lowered level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        Intent ask = shadowOf(activity).getNextStartedActivity();
        // Robolectric records the permission request as a started activity whose names extra lists
        // the permissions; the first must be the storage read permission.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, ask.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")[0]);
    }

    @Test
    public void afterTheReviewPromptIsCancelledARisenLevelShowsItsPopup() throws Exception {
        BookMainActivity main = mineTab("reader-level"); // knows 2 characters: today's review prompt
        AlertDialog review = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button's text identifies the review prompt, which is then cancelled with
        // the negative button.
        assertEquals("去复习", review.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        review.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        PictureBook b = PictureBooksTest.book(70001, "Kitten Goes Fishing", true); // reading it raises the level
        PictureBookProgressActivity book = open(PictureBookProgressActivity.class, new Intent().putExtra("picture_book", b));
        // The read button is pressed only after the server has filled b.sen.
        LocalServers.settleUntil(() -> b.sen != null);
        book.findViewById(R.id.cl_book_progress_read).performClick();
        ReadPictureBookActivity reader = open(ReadPictureBookActivity.class, shadowOf(book).getNextStartedActivity());
        for (int i = 0; i < 3; i++) { // "next page" three times
            ((ViewGroup) ((ViewGroup) reader.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(2).performClick();
        }
        // A read count above 0 shows the reading was recorded before the honour screen loads the
        // level.
        LocalServers.settleUntil(() -> BookUserMgr.getIns().getUser().read > 0);
        ((GridView) main.findViewById(R.id.gv_btns)).performItemClick(null, 6, 0); // 我的荣誉 loads the level
        // The grid tap's started intent is opened as MyHonorActivity, which is expected to bring
        // up the level popup.
        open(MyHonorActivity.class, shadowOf(main).getNextStartedActivity());
        LocalServers.settleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof LevelPopup);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof LevelPopup);
        Screenshot.write(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "a_level_popup");
    }

    @Test
    public void clearCacheAfterTheParentsAnswerEmptiesTheCache() throws Exception {
        BookMainActivity main = mineTab("reader-cache");
        File cached = new File(App.getInstance().getCacheDir(), "page.png");
        assertTrue(cached.createNewFile());
        GridView buttons = main.findViewById(R.id.gv_btns);
        // Grid item 7 opens the VerifyDialog instead of clearing the cache at once.
        buttons.performItemClick(null, 7, 0);
        VerifyDialog verify = (VerifyDialog) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Only digits and × are kept: a question like 6 × 7 = ? becomes 6×7, split into 6 and 7,
        // so right is 42.
        String q = ((TextView) verify.getContentView().findViewById(R.id.tv_ques)).getText().toString().replaceAll("[^0-9×]", "");
        String right = String.valueOf(Integer.parseInt(q.split("×")[0]) * Integer.parseInt(q.split("×")[1]));
        GridView options = verify.getContentView().findViewById(R.id.gv_options);
        // Each option's view is built from the adapter to read its label. Every option equal to
        // the answer is clicked, and if none matches, nothing is clicked.
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            if (right.equals(((TextView) options.getAdapter().getView(i, null, options)).getText().toString())) {
                options.performItemClick(null, i, 0);
            }
        }
        LocalServers.settleUntil(() -> "清除缓存成功。".equals(ShadowToast.getTextOfLatestToast()));
        // The file made in the cache directory must be gone once the success toast shows.
        assertFalse(cached.exists());
    }

    @Test
    public void theProgramsSignOutSignsTheReaderOut() throws Exception {
        // No reader is readied here; only the picture-book app instance is obtained before its
        // activity opens.
        AiWordApp.getInstance();
        BookMainActivity main = open(BookMainActivity.class, null);
        main.findViewById(R.id.tab_mine).performClick();
        UserManager.getInstance().login(main, SHARE_MEDIA.WEIXIN, null); // the program's sign-in
        LocalServers.settleUntil(() -> UserManager.getInstance().getCurrentUser() != null);
        ((GridView) main.findViewById(R.id.gv_btns)).performItemClick(null, 0, 0); // "my works" signs the reader in
        LocalServers.settleUntil(() -> BookUserMgr.getIns().getUser() != null);
        UserManager.getInstance().logout(main);
        // The program's own sign-out must also clear the reader: no user is left, and
        // isDuoUserLogin reports false.
        assertNull(BookUserMgr.getIns().getUser());
        assertFalse(BookUserMgr.isDuoUserLogin());
    }
}
