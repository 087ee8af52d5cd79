/*
 * Owns three AdMob ad slots: a banner placed in a given container, an interstitial and a rewarded
 * video. The constructor starts the SDK, queues the banner setup onto the container and builds the
 * other two ads without loading them, so loadInterstitial and loadRewarded must be called before
 * either can be shown. Interstitial and rewarded ads reload themselves each time one is closed. A
 * rewarded request made before the ad is ready is remembered in pendingRewarded and met by the
 * load callback, and the reward and the banner load are both reported to GameController.
 */
package com.velnotra.ludomasterking;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class AdManager {
    private AdView bannerAd;
    private AdSize adSize;
    private InterstitialAd interstitialAd;
    private Context context;
    private FrameLayout container;
    /**
     * Set when a rewarded ad is asked for before one has loaded, and cleared once it is shown or
     * by cancelPendingRewarded, so a later load does not open an ad nobody is waiting for.
     */
    private boolean pendingRewarded = false;
    private RewardedVideoAd rewardedAd;

    public AdManager(Context context, FrameLayout container, AdSize adSize) {
        // The completion callback does nothing, and the ads below are built without waiting for
        // initialization to finish.
        MobileAds.initialize(context, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus status) {
            }
        });
        this.context = context;
        this.container = container;
        this.adSize = adSize;
        // Banner setup is posted to the container's message queue, so bannerAd stays null until
        // that runnable has run, and loadBanner and getBannerHeight depend on it.
        container.post(new Runnable() {
            @Override
            public void run() {
                AdManager.this.setupBanner();
            }
        });
        setupInterstitial();
        setupRewarded();
    }

    private void setupInterstitial() {
        this.interstitialAd = new InterstitialAd(this.context);
        this.interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        this.interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // The next interstitial starts loading as soon as one is dismissed, so one is
                // usually ready for the next showInterstitial.
                AdManager.this.loadInterstitial();
            }

            @Override
            public void onAdFailedToLoad(int error) {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdLeftApplication() {
            }
        });
    }

    private void setupRewarded() {
        this.rewardedAd = MobileAds.getRewardedVideoAdInstance(this.context);
        this.rewardedAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdClosed() {
                // A closed rewarded ad starts loading the next one, the same pattern as the
                // interstitial.
                AdManager.this.loadRewarded();
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
            }

            @Override
            public void onRewardedVideoAdOpened() {
            }

            @Override
            public void onRewardedVideoAdLoaded() {
                // Only a pending request is met here: showRewardedWhenReady now finds isLoaded
                // true, clears the flag and shows. A load with no pending request just leaves the
                // ad ready for isRewardedReady.
                if (AdManager.this.pendingRewarded) {
                    AdManager.this.showRewardedWhenReady();
                }
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                // The reward is granted when the SDK reports it; closing the ad only reloads.
                GameController.getInstance().grantVideoReward();
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int error) {
            }

            @Override
            public void onRewardedVideoStarted() {
            }

            @Override
            public void onRewardedVideoCompleted() {
            }
        });
    }

    private void setupBanner() {
        this.bannerAd = new AdView(this.context);
        this.bannerAd.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
        this.container.removeAllViews();
        this.container.addView(this.bannerAd);
        this.bannerAd.setAdSize(this.adSize);
        this.bannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdFailedToLoad(int error) {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLoaded() {
                // The board is redrawn because getBannerHeight now returns the banner's height
                // instead of 0.
                AdManager.this.bannerAd.setVisibility(View.VISIBLE);
                GameController.getInstance().redrawBoard();
            }

            @Override
            public void onAdLeftApplication() {
            }
        });
        // The banner starts loading at once, and onAdLoaded below makes it visible.
        loadBanner();
    }

    /**
     * destroy, pause and resume pass the activity lifecycle on to the rewarded ad, using the same
     * context it was created with.
     */
    public void destroyRewarded() {
        this.rewardedAd.destroy(this.context);
    }

    public void cancelPendingRewarded() {
        this.pendingRewarded = false;
    }

    /**
     * View.isShown is false while the banner or any ancestor is hidden or detached, so callers
     * laying out the board reserve no space until the banner appears.
     */
    public int getBannerHeight() {
        if (this.bannerAd.isShown()) {
            return this.bannerAd.getHeight();
        }
        return 0;
    }

    public void loadBanner() {
        this.bannerAd.loadAd(buildAdRequest());
    }

    public void loadInterstitial() {
        this.interstitialAd.loadAd(buildAdRequest());
    }

    public void loadRewarded() {
        // The rewarded ad unit is given with each load call, not set once on the object as it is
        // for the banner and interstitial.
        this.rewardedAd.loadAd("YOUR_REWARDED_AD_UNIT_ID", buildAdRequest());
    }

    public void showInterstitial() {
        // Shows only when an interstitial is loaded; otherwise the call is ignored.
        if (this.interstitialAd.isLoaded()) {
            this.interstitialAd.show();
        }
    }

    public void pauseRewarded() {
        this.rewardedAd.pause(this.context);
    }

    public boolean isRewardedReady() {
        return this.rewardedAd.isLoaded();
    }

    public void showRewardedWhenReady() {
        if (this.rewardedAd.isLoaded()) {
            // The loading dialog is dismissed before the ad is shown; the request is then met.
            this.pendingRewarded = false;
            GameController.getInstance().dismissVideoLoadingDialog();
            this.rewardedAd.show();
        } else {
            // Show as soon as the rewarded ad finishes loading
            this.pendingRewarded = true;
        }
    }

    AdRequest buildAdRequest() {
        return new AdRequest.Builder().build();
    }

    public void resumeRewarded() {
        this.rewardedAd.resume(this.context);
    }
}
