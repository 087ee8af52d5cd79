// Stand-in for the ads library's banner size (AdSize): the stand-in banner shows nothing, so the
// size carries nothing.
package com.google.android.gms.ads;

import android.content.Context;

public final class e {
    private e() {
    }

    /** The adaptive banner size for a width in dp. */
    public static e a(Context context, int widthDp) {
        return new e();
    }
}
