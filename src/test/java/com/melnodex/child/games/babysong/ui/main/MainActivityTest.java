/*
 * Exercises MainActivity in Robolectric. The first test checks that the bottom bar holds three
 * tabs labelled play, home and me, in that order, and that a tap swaps the selected and unselected
 * text colours. The second checks that the activity registers a NetworkStateUtil receiver. It also
 * checks that a disconnect followed by a reconnect makes the app report the device's Android id to
 * the content server. Servers start once per class.
 */
package com.melnodex.child.games.babysong.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.AppEnvironment;
import com.melnodex.child.story.LocalServers;
import com.melnodex.child.story.util.NetworkStateUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import contentserver.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        LocalServers.start();
    }

    @Test
    public void showsThreeTabsAndSelectsTheTappedOne() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup panel = activity.findViewById(R.id.main_tab_panel);
        assertEquals(3, panel.getChildCount());
        String[] labels = {activity.getString(R.string.play), activity.getString(R.string.home),
                activity.getString(R.string.me)};
        for (int i = 0; i < 3; i++) {
            TextView name = panel.getChildAt(i).findViewById(R.id.iv_tab_name);
            assertEquals(labels[i], name.getText().toString());
        }
        // The tabs are looked up again by their label views, so the colour checks below read the
        // same TextViews the label loop checked.
        TextView first = panel.getChildAt(0).findViewById(R.id.iv_tab_name);
        TextView second = panel.getChildAt(1).findViewById(R.id.iv_tab_name);
        // The first tab starts selected, so its colour must differ from the second's; after the
        // second is tapped the two colours must have swapped exactly.
        int selected = first.getCurrentTextColor();
        int unselected = second.getCurrentTextColor();
        assertNotEquals(selected, unselected);

        panel.getChildAt(1).performClick();
        // Idling the main looper runs the work the click posted before the colours are read again.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(selected, second.getCurrentTextColor());
        assertEquals(unselected, first.getCurrentTextColor());
    }

    @Test
    public void theStartsNetworkReceiverAsksTheDevicesVipOnceTheNetworkComesBack() throws Exception {
        // Read before the activity starts, so only reports made during this test count; the first
        // new one is expected at index before.
        int before = ContentServer.DEVICES.size();
        Robolectric.buildActivity(MainActivity.class).setup();
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(r -> r.getBroadcastReceiver() instanceof NetworkStateUtil));
        // the host reports the network going and coming back, as Android does
        NetworkInfo network = app.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        // DISCONNECTED and then CONNECTED imitate a network that returns; each state is set on the
        // shadow NetworkInfo, announced with CONNECTIVITY_ACTION, and given 300 ms to be handled.
        for (NetworkInfo.State state : new NetworkInfo.State[]{NetworkInfo.State.DISCONNECTED, NetworkInfo.State.CONNECTED}) {
            shadowOf(network).setConnectionStatus(state);
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            LocalServers.settle(300);
        }
        // Waits until at least one new device entry has arrived before reading it, so the
        // assertion does not race the report.
        LocalServers.settleUntil(() -> ContentServer.DEVICES.size() > before);
        assertEquals(AppEnvironment.ANDROID_ID, ContentServer.DEVICES.get(before));
    }
}
