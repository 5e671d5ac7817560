/*
 * Stand-in for the purchase details of the in-app billing library (com.anjlab.android.iab.v3).
 * The stand-in BillingProcessor never makes one; only code among the tests may build one, e.g.
 * new TransactionDetails(new PurchaseInfo("{\"orderId\":\"...\"}", "")).
 */
package com.anjlab.android.iab.v3;

public class TransactionDetails {

    public final PurchaseInfo purchaseInfo;

    public TransactionDetails(PurchaseInfo info) {
        this.purchaseInfo = info;
    }
}
