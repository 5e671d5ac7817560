/*
 * Stand-in for the purchase data of the in-app billing library (com.anjlab.android.iab.v3): the
 * order id, the one field the app reads.
 */
package com.anjlab.android.iab.v3;

public class PurchaseData {

    public String orderId;
}
