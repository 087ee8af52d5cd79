// Stand-in for the ads library's RewardedVideoAdListener. Z() loaded, a(..) rewarded, P() closed,
// d(int) failed to load; R(), S(), p(), q() are the other four reports, which the stand-in never makes.
package com.google.android.gms.ads.z;

public interface d {
    void P();

    void R();

    void S();

    void Z();

    void a(b_2 rewardItem);

    void d(int errorCode);

    void p();

    void q();
}
