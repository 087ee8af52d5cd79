// Stand-in for Play Billing's Purchase: the signed purchase JSON ("productId", "purchaseToken")
// and its signature, as given.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    private final String originalJson;
    private final String signature;
    private final JSONObject json;

    public Purchase(String originalJson, String signature) throws JSONException {
        this.originalJson = originalJson;
        this.signature = signature;
        this.json = new JSONObject(originalJson);
    }

    /** The signed data: the original JSON. */
    public String a() {
        return originalJson;
    }

    /** The purchase token. */
    public String b() {
        // Only "purchaseToken" is read here; Play Billing's Purchase also takes a "token" key
        // first.
        return json.optString("purchaseToken");
    }

    /** The signature of a(). */
    public String c() {
        return signature;
    }

    /** The product id. */
    public String d() {
        return json.optString("productId");
    }
}
