// Stand-in for the ads library's RewardItem: the project reads nothing from it.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
