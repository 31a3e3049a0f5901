/*
 * Robolectric tests of AppOpenAdManager, whose AppOpenAd answers loads and dismissals through
 * posts to the main looper, so each test idles the looper to let them land. They pin down loading
 * at start, a retry every 2000 ms after a failed load, the one-hour age limit, showing only one ad
 * at a time, immediate completion for activities that cannot show an ad, and how currentActivity
 * follows the activity lifecycle.
 */
package com.ralnenor.myanmar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AppOpenAdManagerTest {

    /**
     * Robolectric gives each test a fresh application, so the manager has just started its first
     * load.
     */
    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
    private final AppOpenAdManager manager = app.appOpenAdManager;
    /**
     * A one-element array, so the completion lambdas can increment it.
     */
    private final int[] completed = {0};

    /**
     * Advances the main looper's clock by millis and runs every task that falls due.
     */
    private static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    @Test
    public void loadsAtStartAndNotAgainWhileFresh() {
        shadowOf(Looper.getMainLooper()).idle();
        AppOpenAd ad = manager.appOpenAd;
        assertTrue(manager.isAdAvailable());
        // A second loadAd while a fresh ad is held must not replace that ad.
        manager.loadAd();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(ad, manager.appOpenAd);
    }

    @Test
    public void failedLoadIsRetriedEveryTwoSeconds() {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network every load fails.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(manager.appOpenAd);
        // The retry due at 2000 ms runs but fails again, because the device is still offline.
        idle(2000);
        assertNull(manager.appOpenAd);
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Back online, the next retry is due at 4000 ms, so 1999 ms leave it pending and the final
        // 1 ms loads the ad.
        idle(1999);
        assertNull(manager.appOpenAd);
        idle(1);
        assertTrue(manager.isAdAvailable());
    }

    @Test
    public void adOlderThanAnHourIsNotShownButReloaded() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        AppOpenAd old = manager.appOpenAd;
        // Exactly one hour older (3,600,000 ms) already counts as too old.
        manager.loadTime -= 3600000;
        assertFalse(manager.isAdAvailable());
        // A stale ad is not shown: completion runs at once, and a new load starts that lands on
        // the next idle.
        manager.showAdIfAvailable(activity, () -> completed[0]++);
        assertEquals(1, completed[0]);
        assertFalse(manager.isShowingAd());
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(old, manager.appOpenAd);
        assertTrue(manager.isAdAvailable());
    }

    @Test
    public void freshAdShowsOnceThenIsDroppedReloadedAndCompletes() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        AppOpenAd shown = manager.appOpenAd;
        manager.showAdIfAvailable(activity, () -> completed[0]++);
        // The dismissal is posted, so the ad counts as showing until the looper idles.
        assertTrue(manager.isShowingAd());
        assertEquals(0, completed[0]);
        // While an ad is showing, a second request completes at once and shows nothing.
        manager.showAdIfAvailable(activity, () -> completed[0]++);
        assertEquals(1, completed[0]);
        // The dismissal lands: showing ends, the first completion runs, and the used ad is
        // replaced by a new load.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(manager.isShowingAd());
        assertEquals(2, completed[0]);
        assertNotNull(manager.appOpenAd);
        assertNotSame(shown, manager.appOpenAd);
    }

    @Test
    public void invalidActivityCompletesAtOnceAndKeepsTheAd() {
        MainActivity finishing = Robolectric.setupActivity(MainActivity.class);
        finishing.finish();
        // setup() and then destroy() leave an activity that has been destroyed.
        MainActivity destroyed = Robolectric.buildActivity(MainActivity.class).setup().destroy().get();
        shadowOf(Looper.getMainLooper()).idle();
        AppOpenAd ad = manager.appOpenAd;
        // A null, a finishing and a destroyed activity each complete at once and leave the held ad
        // unused.
        manager.showAdIfAvailable(null, () -> completed[0]++);
        manager.showAdIfAvailable(finishing, () -> completed[0]++);
        manager.showAdIfAvailable(destroyed, () -> completed[0]++);
        assertEquals(3, completed[0]);
        assertFalse(manager.isShowingAd());
        assertSame(ad, manager.appOpenAd);
    }

    @Test
    public void currentActivityFollowsTheLastOneAndClearsOnlyOnItsDestroy() {
        // create, start and resume each make that activity current.
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).create();
        assertSame(first.get(), manager.currentActivity);
        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).create();
        assertSame(second.get(), manager.currentActivity);
        first.start();
        assertSame(first.get(), manager.currentActivity);
        second.resume();
        assertSame(second.get(), manager.currentActivity);
        // Destroying an activity that is not current leaves currentActivity unchanged; only
        // destroying the current one clears it.
        first.destroy();
        assertSame(second.get(), manager.currentActivity);
        second.destroy();
        assertNull(manager.currentActivity);
    }
}
