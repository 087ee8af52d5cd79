/*
 * Connects to the Play billing client, loads localized prices for the coin packs into the shared
 * shop catalog, launches purchases, and checks each returned purchase's RSA signature before
 * crediting coins and consuming it. The constructor starts the connection, and a successful setup
 * sets the connected flag and immediately queries prices. While disconnected, queryPrices and
 * launchPurchase only restart the connection and do nothing else, so a purchase asked for then has
 * to be requested again. Verification joins a base64 public key from two fields and literal
 * pieces, decodes it as an X.509 RSA key and checks a SHA1withRSA signature; any decode or crypto
 * failure counts as unverified. ShopCatalog.instance is dereferenced in both callbacks, so it must
 * exist before they arrive.
 */
package com.velnotra.ludomasterking;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Base64;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingManager implements PurchasesUpdatedListener {
    private Activity activity;
    private BillingClient billingClient;
    /**
     * Consume requests in flight, mapping purchase token to item id; created on first use, and an
     * entry is removed only when its consume returns OK.
     */
    private Map<String, String> pendingPurchases;
    /**
     * First piece of the base64 key that verifyPurchase concatenates; the pieces are decoded as
     * one string, so their order matters.
     */
    private String keyPrefix = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAgNh+hYI5lJiHahNDTDtPHWxeoIpI3stnichaOIwOAovO";
    String keySuffix = "tBTdTjBK2VSbA83apX1Fj+4z6+RO/RCTO1BYvFNideajMPnyTTYChweeNM0nC0JFkZZvxus";
    /**
     * Written only by the connection listener: true after an OK setup, false after a disconnect.
     */
    private boolean connected;

    public BillingManager(Activity billingActivity) {
        activity = billingActivity;

        // Registering this object as the listener routes results of launchBillingFlow into
        // onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(activity).setListener(this).build();

        startConnection();
    }

    private void consumePurchase(String purchaseToken, final String itemId) {
        if (pendingPurchases == null) {
            // If the same token arrives again while its consume is still pending, the return below
            // skips it, so no second consume request is sent.
            pendingPurchases = new HashMap<>();
        } else if (pendingPurchases.containsKey(purchaseToken)) {
            // Request for this token has already been made and is in progress.
            return;
        }

        pendingPurchases.put(purchaseToken, itemId);

        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(int responseCode, String outToken) {


                // Requiring the token to be in the map means only consumes started through this
                // method clear an entry.
                if (responseCode == BillingClient.BillingResponse.OK
                        && pendingPurchases.containsKey(outToken)) {
                    {
                        pendingPurchases.remove(outToken);
                    }
                }
            }

        };

        billingClient.consumeAsync(purchaseToken, listener);
    }

    private boolean verifyWithKey(String base64Key, String signedData, String signature) throws IOException {
        // Empty data, key or signature yields false before any decoding is attempted.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64Key) || TextUtils.isEmpty(signature)) {
            return false;
        }

        PublicKey key = decodePublicKey(base64Key);
        return verifyRsaSignature(key, signedData, signature);
    }

    private boolean verifyRsaSignature(PublicKey key, String signedData, String signature) {
        byte[] signatureBytes;
        try {
            // A signature that is not valid base64 makes decode throw IllegalArgumentException,
            // which is treated as a failed check.
            signatureBytes = Base64.decode(signature, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return false;
        }

        try {
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            // The signature is checked over these exact bytes, encoded with the platform default
            // charset.
            sig.update(signedData.getBytes());
            if (!sig.verify(signatureBytes)) {
                return false;
            }
        } catch (NoSuchAlgorithmException e) {
            return false;
        } catch (InvalidKeyException e) {
            return false;
        } catch (SignatureException e) {
            return false;
        }
        return true;
    }

    /**
     * A missing RSA algorithm is rethrown unchecked, while malformed key bytes become an
     * IOException, which verifyPurchase turns into false.
     */
    private PublicKey decodePublicKey(String base64PublicKey) throws IOException {
        try {
            byte[] decodedKey = Base64.decode(base64PublicKey, Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            throw new IOException("Invalid key specification: " + e);
        }
    }

    private boolean verifyPurchase(String signedData, String signature) {
        // The key is keyPrefix, then the first literal, then keySuffix, then the closing literal.
        String base64Key =
                keyPrefix
                        + "JCP6Sf49u63gP68q8t/O9NcUODjHk8xW/2v6AmRH6FGuYgjzmG8/b4wPuymnOnLR2KTMH4ecj7CmrPblAC22FNLI24QzibAL51Dkioey8rGK7+kMofQQV449Lilo2uV2tswY7/Q6RszOADZQ2VdNN/w9SV448nleuypOn6DoqKEPtpxpW+3LulDCdwjH7BT"
                        + keySuffix
                        + "MqlK6Z4ruQsZrfIclyAlVcbTTNbbNF34m7/QIDAQAB";

        try {
            return verifyWithKey(base64Key, signedData, signature);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Asks for details of the four paid skus only; the videoAd catalog entry is not requested. For
     * each returned sku found in itemsBySku, the catalog item's display text becomes the store
     * price and priceLoaded is set. Skus not in the catalog are skipped, and a non-OK response or
     * a null list leaves the empty initial text in place.
     */
    public void queryPrices() {
        if (!connected) {
            startConnection();
            return;
        }

        List<String> skuList = new ArrayList<String>();
        skuList.add("coin_small");
        skuList.add("coin_medium");
        skuList.add("coin_big");
        skuList.add("coin_exclusive");
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                // Process the result.

                if (responseCode == BillingClient.BillingResponse.OK && skuDetailsList != null)
                    for (SkuDetails skuDetails : skuDetailsList) {
                        String sku = skuDetails.b();
                        String price = skuDetails.a();
                        ShopCatalog.ShopItem item = ShopCatalog.instance.itemsBySku.get(sku);
                        if (item != null) {
                            item.displayText = price;
                            item.priceLoaded = true;
                        }
                    }
            }

        });
    }

    /**
     * For each purchase, the signature is verified, the item is looked up in itemsBySku, its
     * coinAmount is credited, a thank-you toast is shown and the purchase is consumed. For
     * example, a verified purchase whose lookup finds coin_medium adds 12500 coins. A failed check
     * or an unknown item shows the signature-error toast and credits nothing. A user cancel shows
     * nothing, an unavailable item gets its own toast and any other code shows a generic error.
     */
    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                if (verifyPurchase(purchase.a(), purchase.c())) {
                    ShopCatalog.ShopItem item = ShopCatalog.instance.itemsBySku.get(purchase.d());

                    if (item != null) {
                        GameController.getInstance().addCoins(item.coinAmount);

                        GameController.getInstance().showToast(R.string.billing_thank_you, true);

                        consumePurchase(purchase.b(), purchase.d());
                    } else {
                        GameController.getInstance().showToast(R.string.billing_signature_error, true);
                    }
                } else {
                    GameController.getInstance().showToast(R.string.billing_signature_error, true);
                }
            }
        } else if (responseCode == BillingClient.BillingResponse.USER_CANCELED) {

        } else if (responseCode == BillingClient.BillingResponse.ITEM_UNAVAILABLE) {
            GameController.getInstance().showToast(R.string.billing_item_unavailable, true);
        } else {
            GameController.getInstance().showToast(R.string.billing_error, true);
        }

    }

    /**
     * The flow params are built from itemKey with the in-app sku type, and the outcome arrives
     * later in onPurchasesUpdated.
     */
    public void launchPurchase(String itemKey) {
        if (!connected) {
            startConnection();
            return;
        }

        BillingFlowParams.Builder params = BillingFlowParams.newBuilder()
                .a(itemKey)
                .b(BillingClient.SkuType.INAPP);

        billingClient.launchBillingFlow(activity, params.build());
    }

    /**
     * On an OK setup, prices are loaded right away. A disconnect clears the flag, so the next
     * price query or purchase reconnects instead of running.
     */
    public void startConnection() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                if (responseCode == BillingClient.BillingResponse.OK) {
                    // The billing client is ready.

                    connected = true;
                    queryPrices();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                connected = false;
            }
        });
    }
}
