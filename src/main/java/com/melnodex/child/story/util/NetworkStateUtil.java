/*
 * Keeps the device's connectivity in static volatile fields and answers connectivity questions
 * from them. refreshNetworkInfo queries ConnectivityManager and rewrites the cache, mapping a
 * mobile subtype to a generation level through SUBTYPE_LEVELS and LEVEL_NAMES. isConnected2 and
 * the checks built on it refresh before answering, while the getters and isConnectedState return
 * cached values. A single registered instance receives connectivity broadcasts, refreshes on the
 * thread pool and posts a StateChange event on EventBus when connected or wifi changes. An
 * override flag makes the connection checks report wifi only.
 */
package com.melnodex.child.story.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.melnodex.base.log.Logger;
import com.melnodex.child.story.App;
import com.melnodex.child.story.messagemgr.events.StateEvents;
import com.melnodex.core.thread.ThreadPool;

import org.greenrobot.eventbus.EventBus;

public class NetworkStateUtil extends BroadcastReceiver {
    public static final int OPERATOR_UNKNOWN = 0;
    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_2G = 1;
    public static final int TYPE_2_5G = 2;
    public static final int TYPE_2_75G = 3;
    public static final int TYPE_3G = 4;
    public static final int TYPE_3_5G = 5;
    public static final int TYPE_3G_3_5G = 6;
    public static final int TYPE_4G = 7;
    /**
     * Display names indexed by the TYPE_* level constants, so the order must stay UNKNOWN, 2G,
     * 2.5G, 2.75G, 3G, 3.5G, 3G-3.5G, 4G.
     */
    private static final String[] LEVEL_NAMES = new String[]{"UNKNOWN", " 2G ", "2.5G", "2.75G", " 3G ", "3.5G", "3G-3.5G", " 4G "};
    /**
     * SUBTYPE_LEVELS is indexed by these subtype numbers, so row n describes subtype n.
     */
    public static final int NETWORK_TYPE_GPRS = 1;
    public static final int NETWORK_TYPE_EDGE = 2;
    public static final int NETWORK_TYPE_UMTS = 3;
    public static final int NETWORK_TYPE_CDMA = 4;
    public static final int NETWORK_TYPE_EVDO_0 = 5;
    public static final int NETWORK_TYPE_EVDO_A = 6;
    public static final int NETWORK_TYPE_1xRTT = 7;
    public static final int NETWORK_TYPE_HSDPA = 8;
    public static final int NETWORK_TYPE_HSUPA = 9;
    public static final int NETWORK_TYPE_HSPA = 10;
    public static final int NETWORK_TYPE_IDEN = 11;
    public static final int NETWORK_TYPE_EVDO_B = 12;
    public static final int NETWORK_TYPE_LTE = 13;
    public static final int NETWORK_TYPE_EHRPD = 14;
    public static final int NETWORK_TYPE_HSPAP = 15;
    // indexed by subtype: {network level, subtype}
    private static final int[][] SUBTYPE_LEVELS = new int[][]{
            {TYPE_UNKNOWN, OPERATOR_UNKNOWN},
            {TYPE_2_5G, NETWORK_TYPE_GPRS},
            {TYPE_2_75G, NETWORK_TYPE_EDGE},
            {TYPE_3G, NETWORK_TYPE_UMTS},
            {TYPE_2G, NETWORK_TYPE_CDMA},
            {TYPE_3G, NETWORK_TYPE_EVDO_0},
            {TYPE_3_5G, NETWORK_TYPE_EVDO_A},
            {TYPE_2G, NETWORK_TYPE_1xRTT},
            {TYPE_3_5G, NETWORK_TYPE_HSDPA},
            {TYPE_3_5G, NETWORK_TYPE_HSUPA},
            {TYPE_3G, NETWORK_TYPE_HSPA},
            {TYPE_2G, NETWORK_TYPE_IDEN},
            {TYPE_3G_3_5G, NETWORK_TYPE_EVDO_B},
            {TYPE_4G, NETWORK_TYPE_LTE},
            {TYPE_3G, NETWORK_TYPE_EHRPD},
            {TYPE_3G, NETWORK_TYPE_HSPAP}
    };

    /**
     * A single receiver instance, so registerReceiver2 and unregisterReceiver2 act on the same
     * object.
     */
    private static NetworkStateUtil INSTANCE = new NetworkStateUtil();
    /**
     * Cache written by refreshNetworkInfo; volatile so readers on other threads, such as the pool
     * thread in onReceive, see the latest writes.
     */
    private static volatile int networkLevel = TYPE_UNKNOWN;
    private static volatile int operatorLevel = OPERATOR_UNKNOWN;
    private static volatile boolean wifi = false;
    private static volatile boolean connected = false;
    private static volatile String networkName = LEVEL_NAMES[TYPE_UNKNOWN];
    private static volatile String extraInfo = "None";
    private static boolean receiverRegistered;
    private static String TAG = "NetworkStateUtil";
    /**
     * When true, isConnected2 and isConnectedCached report the wifi flag instead of general
     * connectivity, so a mobile-only connection counts as disconnected.
     */
    private static Boolean overrideEnabled = false;

    /**
     * Only TYPE_3G and TYPE_4G count as fast; the 3.5G levels do not, e.g. HSDPA (subtype 8) maps
     * to TYPE_3_5G and gives false.
     */
    public static boolean isFastNetwork() {
        // the level is read before isConnected2() refreshes it
        boolean fastLevel = getNetworkLevel() == TYPE_3G || getNetworkLevel() == TYPE_4G;
        return isConnected2() && fastLevel;
    }

    /**
     * Returns the last cached value without refreshing.
     */
    public static boolean isConnectedState() {
        return connected;
    }
    /**
     * Queries ConnectivityManager on every call.
     */
    public static boolean isConnected2() {
        refreshNetworkInfo(App.getInstance().getApplicationContext());
        if (overrideEnabled) {
            return wifi;
        }
        return connected;
    }

    /**
     * With override on, returns the last cached wifi flag without refreshing; otherwise it
     * refreshes first, like isConnected2.
     */
    public static boolean isConnectedCached() {
        if (overrideEnabled) {
            return wifi;
        }
        refreshNetworkInfo(App.getInstance().getApplicationContext());
        return connected;
    }

    /**
     * isConnected2 refreshes first, so the wifi flag read here is the freshly written one.
     */
    public static boolean isWifi() {
        return isConnected2() && wifi;
    }

    /**
     * Refreshes twice: once here and once inside isWifi.
     */
    public static boolean isMobileOnly() {
        return isConnected2() && !isWifi();
    }

    public static boolean isGoodNetwork() {
        return isWifi() || isFastNetwork();
    }

    /**
     * Unregister failures are ignored and the flag is cleared anyway, so a second call does
     * nothing.
     */
    public static void unregisterReceiver2() {
        if (receiverRegistered) {
            try {
                App.getInstance().getApplicationContext().unregisterReceiver(INSTANCE);
            } catch (Exception e) {
            }
            receiverRegistered = false;
        }

    }

    public static String getExtraInfo2() {
        return extraInfo;
    }

    public static boolean isOverride() {
        return overrideEnabled;
    }

    public static int getNetworkLevel() {
        return networkLevel;
    }

    public static String getNetworkName() {
        return networkName;
    }

    public static int getOperatorLevel() {
        return operatorLevel;
    }

    public static boolean is3G() {
        return isConnected2() && (getNetworkLevel() == TYPE_3G);
    }

    public static boolean is4G() {
        return isConnected2() && (getNetworkLevel() == TYPE_4G);
    }

    public static void setOverride(boolean override) {
        NetworkStateUtil.overrideEnabled = override;
    }

    /**
     * Scans the networks in array order and uses the first connected one. connected and wifi are
     * written only at the end, and both are false if nothing is connected or the query fails.
     * networkLevel and operatorLevel change only for mobile networks, so after a switch to wifi
     * they keep the last mobile values.
     */
    public static void refreshNetworkInfo(Context ctx) {
        ConnectivityManager mgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (mgr == null) {
            return;
        }
        NetworkInfo[] networkInfos = null;
        try {
            // A failure here leaves the array null, which the code below treats as no connection.
            networkInfos = mgr.getAllNetworkInfo();
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
        boolean cchNetworkState = false;
        boolean cchWifiState = false;
        if (networkInfos != null) {
            for (int i = 0; i < networkInfos.length; i++) {
                if (networkInfos[i].isConnected()) {
                    // Type name recorded first; for a mobile network inside the table it is
                    // replaced by getExtraInfo below.
                    extraInfo = networkInfos[i].getTypeName();

                    if (networkInfos[i].getType() == ConnectivityManager.TYPE_WIFI) {
                        networkName = "WIFI";
                        cchNetworkState = true;
                        cchWifiState = true;
                        break;
                    }

                    if (networkInfos[i].getType() == ConnectivityManager.TYPE_MOBILE) {
                        int level = networkInfos[i].getSubtype();
                        // Subtypes past the 16-row table, e.g. 20, count as connected with an
                        // unknown level, and operatorLevel keeps its previous value.
                        if (level >= SUBTYPE_LEVELS.length) {
                            networkLevel = TYPE_UNKNOWN;
                            cchNetworkState = true;
                            networkName = LEVEL_NAMES[TYPE_UNKNOWN];
                            break;
                        }

                        extraInfo = networkInfos[i].getExtraInfo();
                        // Row lookup by subtype, e.g. 13 (LTE) gives level TYPE_4G, operatorLevel
                        // 13 and name " 4G ".
                        networkLevel = SUBTYPE_LEVELS[level][0];
                        operatorLevel = SUBTYPE_LEVELS[level][1];
                        networkName = LEVEL_NAMES[networkLevel];

                        cchNetworkState = true;
                        break;
                    }
                    // Any other connected type, e.g. ethernet, counts as connected with an unknown
                    // name.
                    networkName = LEVEL_NAMES[TYPE_UNKNOWN];
                    cchNetworkState = true;
                    break;
                }
            }
        }

        // Written as two separate volatile stores, so a reader may briefly see the new connected
        // value alongside the old wifi value.
        connected = cchNetworkState;
        wifi = cchWifiState;

    }

    /**
     * Registers for CONNECTIVITY_ACTION on the application context, not exported on API 33 and
     * above. On failure receiverRegistered stays false. The cache is refreshed either way, so
     * state is current before the first broadcast.
     */
    public static void registerReceiver2() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // 在 Android 13.0（API 级别 33）及更高版本上，可能需要使用 RECEIVER_EXPORTED 或 RECEIVER_NOT_EXPORTED 标志
                App.getInstance().getApplicationContext().registerReceiver(INSTANCE, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                App.getInstance().getApplicationContext().registerReceiver(INSTANCE, filter);
            }
            receiverRegistered = true;
        } catch (Exception e) {
        }
        refreshNetworkInfo(App.getInstance().getApplicationContext());
    }

    /**
     * Work moves to the thread pool. The old connected and wifi values are captured before
     * refreshing, and a StateChange is posted only if either flag changed, so repeated broadcasts
     * with no change post nothing.
     */
    @Override
    public final void onReceive(final Context context, Intent intent) {
        ThreadPool.execute(ThreadPool.TaskType.NORMAL, new Runnable() {
            @Override
            public void run() {
                boolean isConnectedNow = connected;
                boolean isWifiNow = wifi;
                refreshNetworkInfo(context);
                if (isConnectedNow != connected || isWifiNow != wifi) {
                    EventBus.getDefault().post(new StateEvents.StateChange(connected, wifi));
                }
            }
        });


    }

}
