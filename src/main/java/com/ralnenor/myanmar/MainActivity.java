/*
 * Shows the radio status and a Play button; each tap goes through the application's app-open ad
 * manager, which calls startRadio once the ad is over or skipped, and startRadio hands radio_url
 * to ForegroundService. Status text arrives as local RADIO_STATUS broadcasts with a "status"
 * extra, and the receiver registered in onCreate writes it into the status view until onDestroy
 * unregisters it.
 */
package com.ralnenor.myanmar;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralnenor.myanmar.service.ForegroundService;

public class MainActivity extends Activity {

    private TextView statusView;

    private final BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // LocalBroadcastManager delivers on the main thread, and statusView is already set
            // because the receiver is registered after findViewById.
            statusView.setText(intent.getStringExtra("status"));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        statusView = findViewById(R.id.status);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Android 13 and later need this runtime permission before the service's notification
            // can appear; 1 is only the request code.
            requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1);
        }
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(statusReceiver, new IntentFilter("RADIO_STATUS"));
        findViewById(R.id.play).setOnClickListener(v ->
                ((MyApplication) getApplication()).appOpenAdManager.showAdIfAvailable(this, this::startRadio));
    }

    private void startRadio() {
        Intent intent = new Intent(this, ForegroundService.class);
        // ForegroundService starts nothing for any other action, as ForegroundServiceTest checks.
        intent.setAction("com.ralnenor.oman.action.startforeground");
        intent.putExtra("url", getString(R.string.radio_url));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O a started service must call startForeground soon after this call.
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(statusReceiver);
        super.onDestroy();
    }
}
