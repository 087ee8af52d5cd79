// Stand-in for the ads library's OnInitializationCompleteListener.
package com.google.android.gms.ads.x;

public interface c_2 {
    void a(b_2 status);
}
