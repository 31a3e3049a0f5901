// Stand-in for the mobile ads SDK's app-open ad (shrunk name y5); the ad service is not rebuilt.
// A load answers later on the main looper: failed while the device has no connected network,
// else loaded. A shown ad draws nothing and is dismissed at once, as if the user closed it.
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public class y5 {

    private s30 callback;
    private boolean shown;

    /** The load callback: b(y5) loaded, a(oe0) failed. */
    public abstract static class a {
        public void b(y5 ad) {}

        public void a(oe0 loadAdError) {}
    }

    public static void b(Context context, String adUnitId, c2 request, int orientation, a callback) {
        ConnectivityManager connectivity =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        new Handler(Looper.getMainLooper()).post(() -> {
            NetworkInfo network = connectivity.getActiveNetworkInfo();
            if (network != null && network.isConnected()) {
                callback.b(new y5());
            } else {
                callback.a(new oe0("No network connection for ad unit " + adUnitId));
            }
        });
    }

    public void c(s30 callback) {
        this.callback = callback;
    }

    public void d(Activity activity) {
        if (shown) {
            callback.c(new q1("The ad has already been shown."));
            return;
        }
        shown = true;
        callback.e();
        new Handler(Looper.getMainLooper()).post(callback::b);
    }
}
