/*
 * Follows the me tab's feedback row into FeedbackActivity and checks that an empty submission is
 * refused with a toast while a filled one reaches the local content server. The server's FEEDBACK
 * list is read before and after, and the new entry must carry the message and contact as JSON
 * fields.
 */
package com.melnodex.child.games.babysong.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.games.babysong.ui.main.MainActivity;
import com.melnodex.child.games.babysong.ui.main.me.MeFragmentTest;
import com.melnodex.child.story.LocalServers;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import contentserver.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        LocalServers.start();
    }

    @Test
    public void feedbackReachesTheServerAndAnEmptyOneIsRefused() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MeFragmentTest.openMeTab(main).getView().findViewById(R.id.cl_feedback).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Built from the intent the row started, so the screen gets whatever extras the row put in
        // it.
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
        LocalServers.settle(100);
        // FEEDBACK is shared by every test in the run; counting from here and reading the entry at
        // this index isolates this submission.
        int before = ContentServer.FEEDBACK.size();

        // Both fields are still empty, so the screen must refuse and show its prompt toast.
        feedback.findViewById(R.id.tv_btn_submit).performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());

        ((EditText) feedback.findViewById(R.id.et_fb_content)).setText("More bedtime songs, please");
        ((EditText) feedback.findViewById(R.id.et_fb_contact)).setText("parent@example.org");
        feedback.findViewById(R.id.tv_btn_submit).performClick();
        // The success toast appears before the server has the request, so the test still waits for
        // it below.
        assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
        // Polls up to 5 s of wall-clock time, settling 100 ms a pass, and stops as soon as the
        // list grows.
        long end = System.currentTimeMillis() + 5000;
        while (ContentServer.FEEDBACK.size() == before && System.currentTimeMillis() < end) {
            LocalServers.settle(100);
        }
        // Exactly one new entry: a second would mean the click was sent twice.
        assertEquals(before + 1, ContentServer.FEEDBACK.size());
        String received = ContentServer.FEEDBACK.get(before);
        // Matches the quoted JSON pair, so the text must arrive unchanged, without escaping.
        assertTrue(received, received.contains("\"Msg\":\"More bedtime songs, please\""));
        assertTrue(received, received.contains("\"Contact\":\"parent@example.org\""));
    }
}
