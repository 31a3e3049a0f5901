/*
 * Tests ForegroundService against a local HTTP server that serves a short silent MP3, observing
 * the RADIO_STATUS broadcasts collected in statuses, MainActivity's status view, and notification
 * 101 with its Play, Pause and Stop actions. Player work runs off the main thread, so runUntil
 * alternates main-looper time with real sleeps until the view shows the wanted state. Robolectric
 * only records the started service behind each notification action, so press hands that recorded
 * intent back to the same service instance.
 */
package com.ralnenor.myanmar.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralnenor.myanmar.MainActivity;
import com.ralnenor.myanmar.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ForegroundServiceTest {

    private HttpServer server;
    private String url;
    private MainActivity activity;
    private ForegroundService service;
    private final List<String> statuses = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // 400 silent MPEG-1 Layer III frames, 128 kbit/s at 44.1 kHz: about ten seconds of stream.
        byte[] mp3 = new byte[417 * 400];
        // Only the 4-byte header of each 417-byte frame is set and the rest stays zero; 400 frames
        // give 166,800 bytes.
        for (int i = 0; i < mp3.length; i += 417) {
            mp3[i] = (byte) 0xFF;
            mp3[i + 1] = (byte) 0xFB;
            mp3[i + 2] = (byte) 0x90;
            mp3[i + 3] = 0x64;
        }
        // Port 0 lets the system choose a free port, and a backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path gets the same whole body with a fixed Content-Length, and then the exchange
        // closes.
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, mp3.length);
            exchange.getResponseBody().write(mp3);
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/radio.mp3";
        activity = Robolectric.setupActivity(MainActivity.class);
        // A second receiver beside MainActivity's records every status in order, including
        // short-lived ones such as LOADING that the view overwrites.
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                statuses.add(intent.getStringExtra("status"));
            }
        }, new IntentFilter("RADIO_STATUS"));
        // isPlaying is static, so it is reset here and a value left over from an earlier test
        // cannot leak in.
        ForegroundService.isPlaying = false;
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Uses the same action as MainActivity; a null streamUrl leaves the url extra out.
     */
    private ForegroundService start(String streamUrl) {
        Intent intent = new Intent(activity, ForegroundService.class)
                .setAction("com.ralnenor.oman.action.startforeground");
        if (streamUrl != null) {
            intent.putExtra("url", streamUrl);
        }
        return Robolectric.buildService(ForegroundService.class, intent).create().startCommand(0, 1).get();
    }

    private String status() {
        return ((TextView) activity.findViewById(R.id.status)).getText().toString();
    }

    /**
     * Waits up to 15 seconds of wall time; if the wanted status never shows, the assertion reports
     * the last one.
     */
    private void runUntil(String wanted) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 15000;
                !status().equals(wanted) && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertEquals(wanted, status());
    }

    /**
     * Null once notification 101 has been cancelled or removed when the foreground stopped.
     */
    private Notification posted() {
        return shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(101);
    }

    private static String text(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private void press(PendingIntent action) throws Exception {
        action.send();
        // Delivers the recorded intent by hand with start id 2, then runs the queued main-looper
        // work.
        service.onStartCommand(shadowOf(activity.getApplication()).getNextStartedService(), 0, 2);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startPlaysTheUrlInTheForeground() throws Exception {
        service = start(url);
        runUntil("PLAYING");
        // LOADING must be the first broadcast, sent before PLAYING.
        assertEquals("LOADING", statuses.get(0));
        assertTrue(ForegroundService.isPlaying);
        assertTrue(service.player.isPlaying());
        assertEquals(101, shadowOf(service).getLastForegroundNotificationId());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("My Radios", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("is Playing...", text(notification));
        assertEquals("Play", notification.actions[0].title);
        assertEquals("Pause", notification.actions[1].title);
        assertEquals("Stop", notification.actions[2].title);
    }

    @Test
    public void startWithoutUrlShowsTheNotificationAndPlaysNothing() {
        service = start(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ForegroundService.isPlaying);
        assertEquals("is Playing...", text(shadowOf(service).getLastForegroundNotification()));
        // Without a URL nothing loads, so no status is broadcast at all.
        assertTrue(statuses.isEmpty());
    }

    @Test
    public void pauseActionPausesOnlyWhilePlaying() throws Exception {
        service = start(url);
        runUntil("PLAYING");
        PendingIntent pause = posted().actions[1].actionIntent;
        press(pause);
        assertFalse(service.player.isPlaying());
        assertEquals("Paused", text(posted()));
        // Cancelling the notification shows that a second Pause, sent while already paused, posts
        // nothing again.
        activity.getSystemService(NotificationManager.class).cancel(101);
        press(pause);
        assertNull(posted());
    }

    @Test
    public void playActionResumesOnlyWhilePaused() throws Exception {
        service = start(url);
        runUntil("PLAYING");
        press(posted().actions[1].actionIntent);
        // Clears the earlier statuses, so only those sent while resuming are checked.
        statuses.clear();
        PendingIntent play = posted().actions[0].actionIntent;
        press(play);
        assertEquals("LOADING", statuses.get(0));
        assertEquals("PLAYING", status());
        assertTrue(service.player.isPlaying());
        assertEquals("is Playing...", text(posted()));
        statuses.clear();
        // Play while already playing broadcasts nothing.
        press(play);
        assertTrue(statuses.isEmpty());
    }

    @Test
    public void stopActionReleasesThePlayerAndStopsTheService() throws Exception {
        service = start(url);
        runUntil("PLAYING");
        press(posted().actions[2].actionIntent);
        assertNull(service.player);
        assertFalse(ForegroundService.isPlaying);
        assertTrue(shadowOf(service).isForegroundStopped());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(posted());
    }

    @Test
    public void unreachableStreamReportsErrorAndStopsTheService() throws Exception {
        int port;
        // Takes a free port and closes it, so a connection to it is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        service = start("http://127.0.0.1:" + port + "/radio.mp3");
        runUntil("ERROR");
        assertTrue(shadowOf(service).isForegroundStopped());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(posted());
    }

    @Test
    public void tappingTheNotificationOpensMainActivity() throws Exception {
        service = start(null);
        // The content intent opens MainActivity with the main action.
        shadowOf(service).getLastForegroundNotification().contentIntent.send();
        Intent opened = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("com.ralnenor.oman.action.main", opened.getAction());
    }

    @Test
    public void nullIntentOrUnknownActionStartsNothing() {
        // Built without an intent and never started, so only the onStartCommand calls below reach
        // it.
        ServiceController<ForegroundService> controller = Robolectric.buildService(ForegroundService.class).create();
        service = controller.get();
        // Both return START_STICKY, yet neither starts the foreground nor broadcasts anything.
        assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 1));
        assertEquals(Service.START_STICKY, service.onStartCommand(new Intent("unknown"), 0, 2));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(service).getLastForegroundNotification());
        assertTrue(statuses.isEmpty());
        // Destroying a service that never played leaves player null.
        controller.destroy();
        assertNull(service.player);
    }
}
