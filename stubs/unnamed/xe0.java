// The local broadcaster (shrunk name xe0): hands on to androidx's LocalBroadcastManager.
package unnamed;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class xe0 {

    private final LocalBroadcastManager manager;

    private xe0(LocalBroadcastManager manager) {
        this.manager = manager;
    }

    public static xe0 b(Context context) {
        return new xe0(LocalBroadcastManager.getInstance(context));
    }

    public boolean d(Intent intent) {
        return manager.sendBroadcast(intent);
    }
}
