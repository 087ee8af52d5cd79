// Stand-in for Play Billing's BillingClient: no store and no payment. Setup finishes OK; a product
// query answers with the products a test has put in (none otherwise); a purchase flow answers
// ITEM_UNAVAILABLE with no purchase, unless a test's own call has set a purchase to deliver.
// Answers are posted on the main thread, as the real client's come later.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    private static List<SkuDetails> testProducts;
    private static Purchase testPurchase;
    private final PurchasesUpdatedListener purchasesListener;
    private final Handler main = new Handler(Looper.getMainLooper());

    public static final class BillingResponse {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;

        private BillingResponse() {
        }
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";

        private SkuType() {
        }
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * A null listener is not checked here, unlike Play Billing's builder, which throws when
         * none was set.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private BillingClient(PurchasesUpdatedListener purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** For tests only: the products later queries answer with; null for none. */
    public static void setTestProducts(List<SkuDetails> products) {
        testProducts = products;
    }

    /** For tests only: the purchase the next purchase flow delivers with OK (once); null for none. */
    public static void setTestPurchase(Purchase purchase) {
        testPurchase = purchase;
    }

    public void startConnection(final BillingClientStateListener listener) {
        main.post(() -> listener.onBillingSetupFinished(BillingResponse.OK));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> products = testProducts == null ? new ArrayList<>() : new ArrayList<>(testProducts);
        main.post(() -> listener.onSkuDetailsResponse(BillingResponse.OK, products));
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        final Purchase purchase = testPurchase;
        testPurchase = null;
        final int responseCode = purchase != null ? BillingResponse.OK : BillingResponse.ITEM_UNAVAILABLE;
        main.post(() -> purchasesListener.onPurchasesUpdated(responseCode,
                purchase != null ? Collections.singletonList(purchase) : null));
        return responseCode;
    }

    /**
     * Any token is reported consumed with OK here; Play Billing reports the store's answer for the
     * token.
     */
    public void consumeAsync(final String purchaseToken, final ConsumeResponseListener listener) {
        main.post(() -> listener.onConsumeResponse(BillingResponse.OK, purchaseToken));
    }
}
