/*
 * Stand-in for the in-app billing library (com.anjlab.android.iab.v3), which is not rebuilt here.
 * It always answers unpaid and has no switch to paid: the service reports itself available, no
 * product listing is found (getPurchaseListingDetails returns null), nothing is consumed, and
 * every purchase ends at once through the handler's onBillingError (6, error); onProductPurchased
 * is never called. Nothing is contacted.
 */
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class BillingProcessor {

    public interface IBillingHandler {
        void onProductPurchased(String productId, TransactionDetails details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }

    private final IBillingHandler handler;

    private BillingProcessor(IBillingHandler handler) {
        this.handler = handler;
    }

    public static BillingProcessor newBillingProcessor(Context context, String licenseKey, IBillingHandler handler) {
        return new BillingProcessor(handler);
    }

    public static boolean isIabServiceAvailable(Context context) {
        return true;
    }

    public void initialize() {
    }

    public void release() {
    }

    public boolean isOneTimePurchaseSupported() {
        return true;
    }

    public SkuDetails getPurchaseListingDetails(String productId) {
        return null;
    }

    public boolean consumePurchase(String productId) {
        return false;
    }

    public boolean purchase(Activity activity, String productId) {
        handler.onBillingError(6, null);
        return false;
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
