/*
 * Plays a radio stream in a started foreground service driven by intent actions. startforeground
 * prepares a URL and posts the foreground notification, play and pause resume or pause the player,
 * and stopforeground releases the player and stops the service. All actions share the one
 * ExoPlayer built in onCreate, and after release it is null, so play and pause do nothing.
 * Loading, ready and error states go to the app as local "RADIO_STATUS" broadcasts. Notification
 * 101 is rebuilt with the same Play, Pause and Stop buttons, each of which sends its action back
 * to this service.
 */
package com.ralnenor.myanmar.service;

import static java.util.Objects.nonNull;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;

import com.ralnenor.myanmar.MainActivity;
import com.ralnenor.myanmar.R;

public class ForegroundService extends Service {

    /**
     * Built in onCreate and released either on stopforeground or in onDestroy; it is null after
     * release, and each use checks for that.
     */
    public ExoPlayer player;
    /**
     * Static, so it is readable without a service instance. It becomes true on startforeground
     * even when no url is given, and false on stopforeground or a player error; pause leaves it
     * unchanged.
     */
    public static boolean isPlaying = false;

    public static String defaultLabel = "nguy";

    public ForegroundService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Không cần binder trong service này
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Khởi tạo trình phát
        player = new ExoPlayer.Builder(this).build();
        // The listener lasts for the player's whole life; STATE_READY is reached after each
        // prepare and after each stall ends, so every recovery sends PLAYING again and marks the
        // notification as playing.
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                // 3: đang phát, 2: đang tải
                if (state == Player.STATE_READY) {
                    sendStatus(ForegroundService.this,"PLAYING");
                    refreshNotification(ForegroundService.this, true);
                }else if (state == Player.STATE_BUFFERING) {

                    sendStatus(ForegroundService.this,"LOADING");
                }
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                // ERROR goes out before the service stops; stopSelf then leads to onDestroy, which
                // releases the player.
                sendStatus(ForegroundService.this,"ERROR");
                isPlaying = false;
                stopForeground(true);
                stopSelf();
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart with no pending command delivers a null intent, so the recreated
        // service runs no action and its new player stays idle.
        if (intent != null) {
            String action = intent.getAction();
            if (action!=null){

                // The action strings here must match those put on the notification's pending
                // intents below; any other action is ignored.
                switch (action) {
                    case "com.ralnenor.oman.action.startforeground":
                        String url = intent.getStringExtra("url");
                        // Without a "url" extra nothing is prepared and no LOADING is sent, but
                        // the notification is still posted.
                        if (url != null) {
                            broadcastStatus("LOADING");
                            playUrl(url);
                        }
                        isPlaying = true;
                        // Promotes the service with notification 101, which later
                        // showPlaybackNotification calls replace in place.
                        showForegroundNotification();
                        break;
                    case "com.ralnenor.oman.action.play":
                        // Play and pause are gated on player.isPlaying() in opposite senses, so pressing
                        // the same button twice does nothing the second time.
                        if (player != null && !player.isPlaying()) {
                            broadcastStatus("LOADING");
                            player.play();
                            // Resuming a paused, still ready player changes no playback state, so
                            // PLAYING is sent here.
                            if (player.isPlaying()) {
                                broadcastStatus("PLAYING");
                            }
                            showPlaybackNotification(true);
                        }
                        break;

                    case "com.ralnenor.oman.action.stopforeground":
                        if (player != null) {
                            // The player is released and nulled here, so the null check in
                            // onDestroy skips a second release and later play or pause actions do
                            // nothing.
                            player.stop();
                            player.release();
                            player = null;
                        }
                        isPlaying = false;
                        stopForeground(true);
                        stopSelf();
                        break;

                    case "com.ralnenor.oman.action.pause":
                        if (player != null && player.isPlaying()) {
                            // Pausing leaves the player in STATE_READY, so the listener does not
                            // fire; the notification is switched to "Paused" directly, and no
                            // status is broadcast.
                            player.pause();
                            showPlaybackNotification(false);
                        }
                        break;
                }
            }
        }

        return START_STICKY; // Tự động khởi tạo lại service nếu bị kill
    }

    public final void playUrl(String url) {
        if (player != null) {
            // setMediaSource replaces whatever was loaded, so a second startforeground with a new
            // url switches streams.
            MediaItem mediaItem = MediaItem.fromUri(url);
            DefaultDataSource.Factory dataSourceFactory =
                    new DefaultDataSource.Factory(this);
            // A progressive source reads the URL as one continuous stream; DefaultDataSource
            // resolves http, file and content URIs.
            ProgressiveMediaSource mediaSource =
                    new ProgressiveMediaSource.Factory(dataSourceFactory)
                            .createMediaSource(mediaItem);
            player.setMediaSource(mediaSource);
            player.prepare();

            // Playback starts as soon as the player is ready, and that is when the listener sends
            // PLAYING.
            player.setPlayWhenReady(true);
        }
    }

    @Override
    public void onDestroy() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        super.onDestroy();
    }

    /**
     * These static wrappers let the anonymous listener reach the instance methods through
     * ForegroundService.this; they do nothing more.
     */
    public static void sendStatus(ForegroundService service, String status) {
        service.broadcastStatus(status);
    }

    public static void refreshNotification(ForegroundService service, boolean isPlaying) {
        service.showPlaybackNotification(isPlaying);

    }

    public final void broadcastStatus(String status) {
        // LocalBroadcastManager delivers only to receivers registered in this process for action
        // "RADIO_STATUS"; the value travels in the "status" extra.
        Intent intent = new Intent("RADIO_STATUS");
        intent.putExtra("status", status);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
    @TargetApi(Build.VERSION_CODES.O)
    public final synchronized String createNotificationChannel() {
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(
                        NOTIFICATION_SERVICE);

        // Both notification methods call this each time, so channel "id" is registered again,
        // which the platform allows; IMPORTANCE_LOW posts without sound.
        String channelId = "id";
        NotificationChannel channel = new NotificationChannel(
                channelId,
                "RADIO_NOTIFICATION",
                NotificationManager.IMPORTANCE_LOW);
        channel.enableLights(true);
        channel.setLightColor(Color.BLUE);
        // With no manager the service stops itself, but the id is still returned and the
        // notification is still built.
        if (nonNull(mNotificationManager)) {
            mNotificationManager.createNotificationChannel(channel);
        } else {
            stopSelf();
        }
        return channelId;
    }

    public final void showForegroundNotification() {
        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.setAction("com.ralnenor.oman.action.main");
        // Tapping the notification opens MainActivity in a fresh task and clears any existing one.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent resultIntent;
        // From API 31 a PendingIntent must state FLAG_MUTABLE or FLAG_IMMUTABLE, so FLAG_MUTABLE
        // is chosen there and FLAG_UPDATE_CURRENT below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            resultIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_MUTABLE);
        } else {
            resultIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        Intent playIntent = new Intent(this, ForegroundService.class);
        playIntent.setAction("com.ralnenor.oman.action.play");
        PendingIntent playPendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Play, pause and stop use request codes 0, 1 and 2, and their actions differ too, so
            // each button keeps its own PendingIntent.
            playPendingIntent = PendingIntent.getService(this, 0, playIntent, PendingIntent.FLAG_MUTABLE);
        } else {
            playPendingIntent = PendingIntent.getService(this, 0, playIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        Intent pauseIntent = new Intent(this, ForegroundService.class);
        pauseIntent.setAction("com.ralnenor.oman.action.pause");
        PendingIntent pausePendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pausePendingIntent = PendingIntent.getService(this, 1, pauseIntent, PendingIntent.FLAG_MUTABLE);
        } else {
            pausePendingIntent = PendingIntent.getService(this, 1, pauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        // Intent xử lý nút Stop
        Intent stopIntent = new Intent(this, ForegroundService.class);
        stopIntent.setAction("com.ralnenor.oman.action.stopforeground");
        PendingIntent stopPendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            stopPendingIntent = PendingIntent.getService(this, 2, stopIntent, PendingIntent.FLAG_MUTABLE);
        } else {
            stopPendingIntent = PendingIntent.getService(this, 2, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // The flag bitmap is decoded on every call and scaled to 128 by 128 without filtering for
        // the large icon.
        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.flag);
        // Below API 26, NotificationCompat ignores the channel id, so the empty string is never
        // used as a channel.
        String channelId = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelId = createNotificationChannel();
        }
        Notification notification = new NotificationCompat.Builder(this, channelId)
                .setContentTitle("My Radios") // Tiêu đề
                .setContentText("is Playing...") // Nội dung
                .setSmallIcon(R.drawable.radio) // Icon nhỏ
                .setLargeIcon(Bitmap.createScaledBitmap(icon, 128, 128, false)) // Icon lớn
                .setContentIntent(resultIntent)
                .setOngoing(true)
                .addAction(R.drawable.buttonplay, "Play", playPendingIntent)         // Nút Play
                .addAction(R.drawable.buttonpause, "Pause", pausePendingIntent)         // Nút Pause
                .addAction(android.R.drawable.ic_delete, "Stop", stopPendingIntent)     // Nút Stop
                .build();
        // From API 34 the media playback type is passed, and it must match a type declared for the
        // service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            startForeground(101, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
        }else {
            startForeground(101, notification);
        }
    }

    /**
     * Builds the same intents and buttons as showForegroundNotification but posts with notify on
     * id 101, which replaces the foreground notification without calling startForeground again.
     * The isPlaying parameter hides the static field of that name and is not written to it.
     */
    public final void showPlaybackNotification(boolean isPlaying) {
        // PendingIntent để mở ứng dụng
        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.setAction("com.ralnenor.oman.action.main");
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent resultIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            resultIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_MUTABLE);
        } else {
            resultIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // Intent xử lý nút Play
        Intent playIntent = new Intent(this, ForegroundService.class);
        playIntent.setAction("com.ralnenor.oman.action.play");
        PendingIntent playPendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            playPendingIntent = PendingIntent.getService(this, 0, playIntent, PendingIntent.FLAG_MUTABLE);
        } else {
            playPendingIntent = PendingIntent.getService(this, 0, playIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        Intent pauseIntent = new Intent(this, ForegroundService.class);
        pauseIntent.setAction("com.ralnenor.oman.action.pause");
        PendingIntent pausePendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pausePendingIntent = PendingIntent.getService(this, 1, pauseIntent, PendingIntent.FLAG_MUTABLE);
        } else {
            pausePendingIntent = PendingIntent.getService(this, 1, pauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        // Intent xử lý nút Stop
        Intent stopIntent = new Intent(this, ForegroundService.class);
        stopIntent.setAction("com.ralnenor.oman.action.stopforeground");
        PendingIntent stopPendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            stopPendingIntent = PendingIntent.getService(this, 2, stopIntent, PendingIntent.FLAG_MUTABLE);
        } else {
            stopPendingIntent = PendingIntent.getService(this, 2, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.flag);

        String channelId = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelId = createNotificationChannel();
        }

        // For example, the pause action passes false and the text becomes "Paused", while
        // STATE_READY passes true and gives "is Playing...".
        String nameS = isPlaying?"is Playing...":"Paused";
        Notification notification = new NotificationCompat.Builder(this, channelId)
                .setContentTitle("My Radios") // Tiêu đề
                .setContentText(nameS) // Nội dung
                .setSmallIcon(R.drawable.radio) // Icon nhỏ
                .setLargeIcon(Bitmap.createScaledBitmap(icon, 128, 128, false)) // Icon lớn
                .setContentIntent(resultIntent)
                .setOngoing(true)
                .addAction(R.drawable.buttonplay, "Play", playPendingIntent)         // Nút Play
                .addAction(R.drawable.buttonpause, "Pause", pausePendingIntent)         // Nút Pause
                .addAction(android.R.drawable.ic_delete, "Stop", stopPendingIntent)     // Nút Stop
                .build();
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // With no manager the update is skipped and the old notification stays up.
        if (notificationManager != null) {
            notificationManager.notify(101, notification);
        }
    }
}
