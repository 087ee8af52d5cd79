package com.velnotra.ludomasterking;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Owns the banner, interstitial and rewarded ads. pendingRewarded records a show request made
 * while the rewarded ad was not ready.
 */
public class AdManager {
    private com.google.android.gms.ads.g bannerAd;
    private com.google.android.gms.ads.e adSize;
    private com.google.android.gms.ads.j interstitialAd;
    private Context context;
    private FrameLayout container;
    private boolean pendingRewarded = false;
    private com.google.android.gms.ads.z.c_2 rewardedAd;

    public AdManager(Context context, FrameLayout container, com.google.android.gms.ads.e adSize) {
        com.google.android.gms.ads.l.a(context, new com.google.android.gms.ads.x.c_2() {
            @Override
            public void a(com.google.android.gms.ads.x.b_2 status) {
            }
        });
        this.context = context;
        this.container = container;
        this.adSize = adSize;
        // The banner is created in a posted runnable, so bannerAd stays null until that runs.
        // getBannerHeight and loadBanner must not be called before then.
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
        this.interstitialAd = new com.google.android.gms.ads.j(this.context);
        this.interstitialAd.a("YOUR_INTERSTITIAL_AD_UNIT_ID");
        this.interstitialAd.a(new com.google.android.gms.ads.b_2() {
            @Override
            public void a() {
                AdManager.this.loadInterstitial();
            }

            @Override
            public void a(int error) {
            }

            @Override
            public void c() {
            }

            @Override
            public void d() {
            }

            @Override
            public void e() {
            }
        });
    }

    private void setupRewarded() {
        this.rewardedAd = com.google.android.gms.ads.l.a(this.context);
        this.rewardedAd.a(new com.google.android.gms.ads.z.d() {
            @Override
            public void P() {
                AdManager.this.loadRewarded();
            }

            @Override
            public void R() {
            }

            @Override
            public void S() {
            }

            @Override
            public void Z() {
                // Honours a show request left by showRewardedWhenReady.
                if (AdManager.this.pendingRewarded) {
                    AdManager.this.showRewardedWhenReady();
                }
            }

            @Override
            public void a(com.google.android.gms.ads.z.b_2 rewardItem) {
                GameController.getInstance().grantVideoReward();
            }

            @Override
            public void d(int error) {
            }

            @Override
            public void p() {
            }

            @Override
            public void q() {
            }
        });
    }

    private void setupBanner() {
        this.bannerAd = new com.google.android.gms.ads.g(this.context);
        this.bannerAd.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
        // Clears the container first so it never holds more than one banner view.
        this.container.removeAllViews();
        this.container.addView(this.bannerAd);
        this.bannerAd.setAdSize(this.adSize);
        this.bannerAd.setAdListener(new com.google.android.gms.ads.b_2() {
            @Override
            public void a() {
            }

            @Override
            public void a(int error) {
            }

            @Override
            public void c() {
            }

            @Override
            public void d() {
                // 0 is View.VISIBLE. The board is redrawn because getBannerHeight now returns the
                // banner's height instead of 0.
                AdManager.this.bannerAd.setVisibility(0);
                GameController.getInstance().redrawBoard();
            }

            @Override
            public void e() {
            }
        });
        loadBanner();
    }

    public void pauseAds() {
        this.rewardedAd.b(this.context);
    }

    public void cancelPendingRewarded() {
        // Drops the deferred request so a later load does not trigger the show.
        this.pendingRewarded = false;
    }

    public int getBannerHeight() {
        // A banner that is not shown counts as zero height.
        if (this.bannerAd.isShown()) {
            return this.bannerAd.getHeight();
        }
        return 0;
    }

    public void loadBanner() {
        this.bannerAd.a(buildAdRequest());
    }

    public void loadInterstitial() {
        this.interstitialAd.a(buildAdRequest());
    }

    public void loadRewarded() {
        this.rewardedAd.a("YOUR_REWARDED_AD_UNIT_ID", buildAdRequest());
    }

    public void showInterstitial() {
        // Shows only when interstitialAd.b() is true; otherwise the call is ignored.
        if (this.interstitialAd.b()) {
            this.interstitialAd.c();
        }
    }

    public void showRewarded() {
        this.rewardedAd.c(this.context);
    }

    public boolean isRewardedReady() {
        return this.rewardedAd.K();
    }

    public void showRewardedWhenReady() {
        if (this.rewardedAd.K()) {
            // The loading dialog is dismissed before the ad is shown; the request is then met.
            this.pendingRewarded = false;
            GameController.getInstance().dismissVideoLoadingDialog();
            this.rewardedAd.y();
        } else {
            // Show as soon as the rewarded ad finishes loading
            this.pendingRewarded = true;
        }
    }

    com.google.android.gms.ads.d buildAdRequest() {
        // A new, empty request is built for every load.
        com.google.android.gms.ads.d builder = new com.google.android.gms.ads.d.a_2().a();
        return builder;
    }

    public void initRewarded() {
        this.rewardedAd.a(this.context);
    }
}
