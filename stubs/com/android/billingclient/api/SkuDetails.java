// Stand-in for Play Billing's SkuDetails: a product read from its JSON ("productId", "price").
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final JSONObject json;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        this.json = new JSONObject(jsonSkuDetails);
    }

    /** The formatted price. */
    public String a() {
        return json.optString("price");
    }

    /** The product id. */
    public String b() {
        return json.optString("productId");
    }
}
