// Stand-in for the ads library's rewarded video ad (RewardedVideoAd): no network, nothing shown. A
// load reports loaded; showing a loaded one reports the reward, then closed. Callbacks are posted on
// the main thread, as the real ones come later.
package com.google.android.gms.ads.z;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class c_2 {
    private final Handler main = new Handler(Looper.getMainLooper());
    private d listener;
    private boolean loaded;

    /** Sets the listener. */
    public void a(d listener) {
        this.listener = listener;
    }

    /** Loads an ad. */
    public void a(String adUnitId, com.google.android.gms.ads.d request) {
        main.post(() -> {
            loaded = true;
            if (listener != null) {
                listener.Z();
            }
        });
    }

    /** Whether an ad is loaded. */
    public boolean K() {
        return loaded;
    }

    /** Shows the loaded ad. */
    public void y() {
        if (!loaded) {
            return;
        }
        loaded = false;
        main.post(() -> {
            if (listener != null) {
                listener.a(new b_2() {
                });
                listener.P();
            }
        });
    }

    /** Resume. */
    public void a(Context context) {
    }

    /** Pause. */
    public void c(Context context) {
    }

    /** Destroy: no more reports. */
    public void b(Context context) {
        listener = null;
        loaded = false;
    }
}
