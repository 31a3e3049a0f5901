/*
 * Keeps one app-open ad loaded for the whole application and shows it on request. The constructor
 * registers the manager for activity lifecycle callbacks and starts the first load. A successful
 * load stores the ad in appOpenAd and its time in loadTime, and isAdAvailable checks both.
 * showAdIfAvailable calls the listener at once when it cannot show the ad; otherwise the dismiss
 * or show-failure callback calls it, after the ad is dropped and a new load begins.
 * currentActivity follows the latest created, started or resumed activity and is cleared when that
 * activity is destroyed.
 */
package com.ralnenor.myanmar;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

public class AppOpenAdManager implements Application.ActivityLifecycleCallbacks {

    private static final String LOG_TAG = "OpenAppAdManager";

    /**
     * Set by the load callback and set back to null after a failed load, a dismissal or a show
     * failure, so at most one ad is held at a time.
     */
    public AppOpenAd appOpenAd = null;
    public final Application application;
    /**
     * Milliseconds from Date.getTime() when the current ad loaded; it stays 0 until the first load
     * succeeds.
     */
    public long loadTime = 0;
    /**
     * True from the moment show is called until the ad is dismissed or fails to show, so a second
     * request in that window is refused.
     */
    public boolean showingAd = false;
    public Activity currentActivity;
    public final String adUnitId;

    public interface OnCompleteListener {
        void onComplete();
    }

    public AppOpenAdManager(Application application) {
        this.application = application;
        this.adUnitId= application.getString(R.string.ad_open);
        application.registerActivityLifecycleCallbacks(this);
        // Loading here gives the ad time to arrive before the first showAdIfAvailable call.
        loadAd();
    }

    public boolean isAdAvailable() {
        // A loaded ad is considered usable for one hour.
        return appOpenAd != null && (new Date().getTime() - loadTime) < 3600000;
    }

    public boolean isShowingAd() {
        return showingAd;
    }

    public void loadAd() {
        // A fresh ad is never replaced: an ad loaded 30 minutes earlier has 1,800,000 ms elapsed
        // and is kept, while at 61 minutes 3,660,000 ms fails the check and a new load starts.
        if (isAdAvailable()) {
            Log.d(LOG_TAG, "Ad is already available, skipping load.");
            return;
        }
        AppOpenAd.load(
                application,
                adUnitId,
                new AdRequest.Builder().build(),
                1,
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull AppOpenAd ad) {
                        appOpenAd = ad;
                        loadTime = new Date().getTime();
                        Log.d(LOG_TAG, "Open Ad Loaded.");
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        appOpenAd = null;
                        Log.e(LOG_TAG, "Failed to load Open Ad: " + loadAdError.getMessage());
                        // Failures retry every 2000 ms through loadAd with no limit, until a load
                        // succeeds.
                        retryLoadAd();
                    }

                    private void retryLoadAd() {
                        new android.os.Handler().postDelayed(() -> loadAd(), 2000);
                    }
                }
        );
    }

    public void showAdIfAvailable(@Nullable Activity activity, @NonNull OnCompleteListener listener) {
        // When the ad is missing or stale a new load starts, but an invalid activity in the next
        // check keeps the fresh ad for a later call.
        if (showingAd || !isAdAvailable()) {
            Log.d(LOG_TAG, "Ad not shown: isShowingAd=" + showingAd + ", isAdAvailable=" + isAdAvailable());
            listener.onComplete();
            loadAd();
            return;
        }
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            Log.e(LOG_TAG, "Activity is invalid, cannot show ad.");
            listener.onComplete();
            return;
        }
        // Set before show so that a call arriving while the ad is on screen takes the early
        // return.
        showingAd = true;
        currentActivity = activity;
        appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                Log.d(LOG_TAG, "Open App Ad dismissed");
                showingAd = false;
                // The shown ad is dropped so that isAdAvailable turns false and loadAd fetches a
                // new one before the listener runs.
                appOpenAd = null;
                loadAd();
                listener.onComplete();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                Log.e(LOG_TAG, "Failed to show Open App Ad: " + adError.getMessage());
                showingAd = false;
                appOpenAd = null;
                loadAd();
                listener.onComplete();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                Log.d(LOG_TAG, "Open App Ad is showing");
            }
        });
        appOpenAd.show(activity);
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {}

    @Override
    public void onActivityStopped(@NonNull Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {}

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        // Only the tracked activity clears the field, so destroying an older activity after a
        // newer one has resumed keeps the newer reference.
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }
}
