/*
 * Asserts nothing and runs against the real radio_url, printing the log, the status text and the
 * foreground notification after about five seconds.
 */
package com.ralnenor.myanmar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.ralnenor.myanmar.service.ForegroundService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The app's start, not a test: runs the manifest's application and MainActivity as a user would,
 * clicks Play and hands the started intent to ForegroundService, which streams radio_url.
 * Run with: mvn -q test -Dtest=RadioExample
 */
@RunWith(RobolectricTestRunner.class)
public class RadioExample {

    @Test
    public void run() throws Exception {
        // Sends Robolectric's android.util.Log output to the console.
        ShadowLog.stream = System.out;
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Lets the first ad load, so Play shows it and starts the service when the ad is
        // dismissed.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.play).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric only records startService, so the service is built by hand from the recorded
        // intent; startCommand(0, 1) passes flags 0 and start id 1.
        Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        ForegroundService service = Robolectric.buildService(ForegroundService.class, started)
                .create().startCommand(0, 1).get();
        // Interleaves 10 ms of main-looper time with 10 ms of real sleep for about five seconds,
        // so player threads can post their results and status broadcasts.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        System.out.println("status: " + ((TextView) activity.findViewById(R.id.status)).getText());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // Null when the service never went to the foreground.
        if (notification != null) {
            System.out.println("notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " / " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
            for (Notification.Action action : notification.actions) {
                System.out.println("action: " + action.title);
            }
        }
    }
}
