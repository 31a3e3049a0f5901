/*
 * Creates the one AppOpenAdManager when the process starts, so activities reach it through
 * getApplication().
 */
package com.ralnenor.myanmar;

import android.app.Application;

public class MyApplication extends Application {

    public AppOpenAdManager appOpenAdManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // The manager starts loading its first ad as soon as it is created.
        appOpenAdManager = new AppOpenAdManager(this);
    }
}
