package com.melnodex.child.story.ui.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.games.babysong.ui.main.MainActivity;
import com.melnodex.child.story.LocalServers;
import com.melnodex.child.story.data.Callbacks.JsonCallback;
import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.data.user.UserManager;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

/** Editing the signed-in user's profile. */
@RunWith(RobolectricTestRunner.class)
public class ProfileEditTest {

    @BeforeClass
    public static void servers() throws Exception {
        LocalServers.start();
    }

    @Test
    public void aNameEditReachesTheServer() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        UserManager.getInstance().login(main, SHARE_MEDIA.QQ, null);
        LocalServers.settle(1500);
        DuoUser user = UserManager.getInstance().getCurrentUser();
        assertNotNull(user);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserInfoEditActivity.class);
        intent.putExtra("user", user);
        UserInfoEditActivity edit = Robolectric.buildActivity(UserInfoEditActivity.class, intent).setup().get();
        EditText name = edit.findViewById(R.id.et_user_name);
        assertEquals(user.getName(), name.getText().toString());
        name.setText("Kiki");
        edit.findViewById(R.id.btn_save).performClick();
        LocalServers.settle(2500);

        assertTrue(edit.isFinishing());
        assertEquals("Kiki", UserManager.getInstance().getCurrentUser().getName());
        AtomicReference<DuoUser> onServer = new AtomicReference<>();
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
}
