// Stand-in for the ads library's reward item (RewardItem): the project reads nothing from it.
package com.google.android.gms.ads.z;

public interface b_2 {
}
