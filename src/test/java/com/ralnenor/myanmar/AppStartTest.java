/*
 * Checks the start path from end to end: the application creates the ad manager, MainActivity lays
 * out its views, and a Play click starts ForegroundService with the start action and the radio_url
 * extra once the ad has shown and been dismissed.
 */
package com.ralnenor.myanmar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.ralnenor.myanmar.service.ForegroundService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void playStartsTheRadioServiceAfterTheAd() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        assertNotNull(app.appOpenAdManager);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertNotNull(activity.findViewById(R.id.status));
        // Lets the first ad load, so the click shows it.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.play).performClick();
        // Runs the posted dismissal, which calls startRadio.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ForegroundService.class.getName(), started.getComponent().getClassName());
        assertEquals("com.ralnenor.oman.action.startforeground", started.getAction());
        assertEquals(app.getString(R.string.radio_url), started.getStringExtra("url"));
    }
}
