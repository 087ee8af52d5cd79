// Stand-in for the ads library's interstitial (InterstitialAd): no network, nothing shown. A load
// reports loaded; showing a loaded one reports opened, then closed. Callbacks are posted on the
// main thread, as the real ones come later.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class j {
    private final Handler main = new Handler(Looper.getMainLooper());
    private b_2 adListener;
    private boolean loaded;

    public j(Context context) {
    }

    /** Sets the ad unit id. */
    public void a(String adUnitId) {
    }

    /** Sets the listener. */
    public void a(b_2 adListener) {
        this.adListener = adListener;
    }

    /** Loads an ad. */
    public void a(d request) {
        main.post(() -> {
            loaded = true;
            if (adListener != null) {
                adListener.d();
            }
        });
    }

    /** Whether an ad is loaded. */
    public boolean b() {
        return loaded;
    }

    /** Shows the loaded ad. */
    public void c() {
        if (!loaded) {
            return;
        }
        loaded = false;
        main.post(() -> {
            if (adListener != null) {
                adListener.c();
                adListener.a();
            }
        });
    }
}
