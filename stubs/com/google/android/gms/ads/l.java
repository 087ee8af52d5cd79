// Stand-in for the ads library's entry point (MobileAds): no network.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class l {
    private l() {
    }

    /** Initializes; the completion is posted on the main thread. */
    public static void a(Context context, com.google.android.gms.ads.x.c_2 listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.a(new com.google.android.gms.ads.x.b_2() {
        }));
    }

    /** The rewarded video ad. */
    public static com.google.android.gms.ads.z.c_2 a(Context context) {
        return new com.google.android.gms.ads.z.c_2();
    }
}
