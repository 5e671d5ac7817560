/*
 * Stand-in for the purchase info of the in-app billing library (com.anjlab.android.iab.v3): the
 * purchase JSON and its signature, with the order id read from the JSON (purchaseData is null when
 * the JSON does not parse). The signature is not checked.
 */
package com.anjlab.android.iab.v3;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseInfo {

    public final String responseData;
    public final String signature;
    public final PurchaseData purchaseData;

    public PurchaseInfo(String responseData, String signature) {
        this.responseData = responseData;
        this.signature = signature;
        PurchaseData data = new PurchaseData();
        try {
            data.orderId = new JSONObject(responseData).optString("orderId", null);
        } catch (JSONException e) {
            data = null;
        }
        this.purchaseData = data;
    }
}
