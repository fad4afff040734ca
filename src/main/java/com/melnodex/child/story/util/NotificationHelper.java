/*
 * Shows the ongoing playback notification, built from a custom layout whose play/pause and next
 * buttons send app-private broadcasts. A static receiver turns those broadcasts into the player's
 * own pause and next broadcasts. showNotification gets the manager, creating the silent channel on
 * Android O and later, and then calls buildNotification. buildNotification registers the receiver
 * on each call and, if any step throws, returns a plain notification without buttons instead. The
 * class also opens the system notification settings and reports whether notifications are enabled.
 */
package com.melnodex.child.story.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.melnodex.base.utils.SdCardUtils;
import com.melnodex.base.utils.ToastUtils2;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.games.babysong.ui.main.MainActivity;
import com.melnodex.child.story.App;
import com.melnodex.child.story.AppEnvironment;
import com.melnodex.child.story.media.PlaybackState;
import com.melnodex.child.story.thirdparty.umeng.UmengShareHelper;
import com.melnodex.core.utils.StringUtils;

public class NotificationHelper {
    /**
     * Holds the last notification built from the custom layout; the fallback path does not update
     * it.
     */
    public static Notification noti;
    public final static int NOTIFICATION_ID = 0x10701;
    private static String playPauseAction = "Erge_Melnodex_PlayPauseBtn";
    private static String preAction = "Erge_Melnodex_PreBtn";
    private static String nextAction = "Erge_Melnodex_NextBtn";

    private static final String CHANNEL_ID = "channel_id_1";
    private static final String CHANNEL_NAME = "channel_name_1";

    /**
     * Handles only the play/pause and next actions; any other action is ignored.
     */
    private static BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(playPauseAction)) {
                playOrPause(context);
            } else if (action.equals(nextAction)) {
                playNext(context);
            }
        }
    };

    /**
     * The id is fixed, so each call replaces the notification shown before. Exceptions are
     * swallowed and nothing is shown.
     */
    public static void showNotification(String songTitle) {
        Context appContext = App.getInstance();
        try {
            NotificationManager notificationManager = getNotificationManager(appContext);
            Notification notification = buildNotification(songTitle);
            notificationManager.notify(NOTIFICATION_ID, notification);
        } catch (Exception e) {
        }
    }

    public static void cancelNotification(Context context) {
        try {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // cancelAll removes every notification this app has posted, not only NOTIFICATION_ID.
            manager.cancelAll();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The channel is created on every call; the platform accepts a repeated create for an existing
     * channel id.
     */
    public static NotificationManager getNotificationManager(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            // A null sound makes the channel silent.
            channel.setSound(null, null); // Force set sound as null.
            notificationManager.createNotificationChannel(channel);
        }
        return notificationManager;
    }

    /**
     * Plain notification with the app name as title, the song title as text and ticker when it is
     * non-empty, and the large logo when it can be decoded; tapping it opens MainActivity.
     */
    public static Notification buildFallbackNotification(Context context, String songTitle) {
        // 使用NotificationCompat.Builder构建简单的通知
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.app_logo_small)
                .setContentTitle(AppEnvironment.getStringRes(R.string.short_app_name))
                .setOngoing(true);
        if (!StringUtils.isEmpty(songTitle)) {
            builder.setContentText(songTitle);
            builder.setTicker(AppEnvironment.getStringRes(R.string.playing) + ": " + songTitle);
        }
        // The probe bitmap is only checked for null; the next line decodes the resource again to
        // get the icon.
        if (decodeBitmapSafely(context.getResources(), R.drawable.app_logo) != null)
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.app_logo));
        Intent contentIntent = createContentIntent(context);
        builder.setContentIntent(PendingIntent.getActivity(context, 0, contentIntent, pendingIntentFlags()));
        return builder.getNotification();
    }

    /**
     * On OutOfMemoryError it asks for a garbage collection and retries once, and returns null if
     * the second attempt also fails.
     */
    private static Bitmap decodeBitmapSafely(Resources res, int id) {
        try {
            return decodeResource(res, id);
        } catch (OutOfMemoryError e) {
            System.gc();
            try {
                return decodeResource(res, id);
            } catch (OutOfMemoryError e2) {
                return null;
            }
        }
    }

    private static Bitmap decodeResource(Resources res, int id) {
        return BitmapFactory.decodeResource(res, id);
    }

    /**
     * From API 23 the PendingIntents are marked immutable, a state that API 31 and later require
     * every PendingIntent to declare; older versions get no flags.
     */
    private static int pendingIntentFlags() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
    }

    /**
     * Builds the same plain notification as buildFallbackNotification.
     */
    public static Notification buildMediaNotification(Context context, String songTitle, String artist) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.app_logo_small)
                .setContentTitle(AppEnvironment.getStringRes(R.string.short_app_name))
                .setOngoing(true);
        if (!StringUtils.isEmpty(songTitle)) {
            builder.setContentText(songTitle);
            builder.setTicker(AppEnvironment.getStringRes(R.string.playing) + ": " + songTitle);
        }
        if (decodeBitmapSafely(context.getResources(), R.drawable.app_logo) != null)
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.app_logo));
        Intent contentIntent = createContentIntent(context);
        builder.setContentIntent(PendingIntent.getActivity(context, 0, contentIntent, pendingIntentFlags()));
        return builder.getNotification();
    }

    public static Notification buildNotification(String songTitle) {
        Context context = App.getInstance();
        try {
            // The receiver is registered before the button PendingIntents exist, so their
            // broadcasts have a handler; on API 33 and later it is registered as not exported.
            registerActionReceiver(context);
            Intent playPauseIntent = new Intent(playPauseAction);
            Intent nextIntent = new Intent(nextAction);
            // Both broadcasts use request code 0, but their intents differ in action, so the
            // system keeps them as two separate PendingIntents.
            PendingIntent playPausePIntent = PendingIntent.getBroadcast(context, 0, playPauseIntent, pendingIntentFlags());
            PendingIntent nextPIntent = PendingIntent.getBroadcast(context, 0, nextIntent, pendingIntentFlags());
            Intent contentIntent = createContentIntent(context);

            RemoteViews contentView;
            contentView = new RemoteViews(context.getPackageName(),
                    R.layout.notification_content);
            contentView.setOnClickPendingIntent(
                    R.id.paly_pause_music, playPausePIntent);
            contentView.setOnClickPendingIntent(
                    R.id.next_music, nextPIntent);

            // An empty title leaves the text that the layout defines.
            if (!StringUtils.isEmpty(songTitle))
                contentView.setTextViewText(R.id.notify_artist, songTitle);

            Notification notification;
            //创建 PendingIntent
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, contentIntent, pendingIntentFlags());
            //通知栏构建器
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                    //小图标
                    .setSmallIcon(R.drawable.app_logo_small)
                    //通知点击触发事件
                    .setContentIntent(pendingIntent)
                    //自定义通知栏布局
                    .setContent(contentView)
                    .setOngoing(true);
            notification = builder.build();
            // Reached only on the success path; if an exception is thrown, noti keeps its previous
            // value.
            noti = notification;
            return notification;
        } catch (Exception e) {
        }
        // Used when any step in the try block throws, for example while inflating the layout or
        // registering the receiver.
        return buildFallbackNotification(context, songTitle);
    }

    @NonNull
    private static Intent createContentIntent(Context context) {
        return new Intent(context, MainActivity.class);
    }

    /**
     * Both branches open ACTION_APP_NOTIFICATION_SETTINGS. Before O the package and uid go in
     * plain "app_package" and "app_uid" extras, and NEW_TASK allows a non-Activity context to
     * start it.
     */
    public static void openNotificationSettings(Context context) {
        Intent intent = new Intent();
        //根据版本选择打开方式
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            intent.setAction(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            intent.setAction(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra("app_package", context.getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Reports false if the check throws.
     */
    public static boolean areNotificationsEnabled(Context context) {
        boolean areEnable = false;
        try {
            areEnable = NotificationManagerCompat.from(context).areNotificationsEnabled();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return areEnable;
    }

    /**
     * Does nothing unless something is playing. Otherwise it forwards the request as the
     * "melnodex.child.story.next" broadcast and logs an analytics event.
     */
    private static void playNext(Context context) {
        if (!PlaybackState.mPlaying) {
            return;
        }
        Intent i = new Intent("melnodex.child.story.next");
        context.sendBroadcast(i);
        UmengShareHelper.logEventWithValue("ActPlayOperate", "next");
    }

    /**
     * A press while nothing is playing never starts playback; it only shows one of three toasts:
     * no SD card, too little space, or a prompt to choose a song. While playing, it sends the
     * pause broadcast.
     */
    private static void playOrPause(Context context) {
        if (!PlaybackState.mPlaying) {
            if (!SdCardUtils.isMounted()) {
                ToastUtils2.show(AppConstants.TIP_NO_SDCARD_PLAY);
                return;
            } else if (SdCardUtils.getFreeSpaceMb() <= 10) {
                ToastUtils2.show(AppConstants.TIP_NO_SPACE);
                return;
            } else {
                ToastUtils2.show(
                        AppEnvironment.getStringRes(R.string.choose_song_to_play));
            }
        } else {
            //暂停播放的音频
            Intent stopIntent = new Intent("melnodex.child.story.pause");
            context.sendBroadcast(stopIntent);
            UmengShareHelper.logEventWithValue("ActPlayOperate", "PlayOrPause");
        }
    }

    /**
     * Listens for all three action strings, but onReceive acts only on play/pause and next.
     */
    private static void registerActionReceiver(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(playPauseAction);
        intentFilter.addAction(nextAction);
        intentFilter.addAction(preAction);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(actionReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(actionReceiver, intentFilter);
        }
    }
}
