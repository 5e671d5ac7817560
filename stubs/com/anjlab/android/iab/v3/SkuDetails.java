/*
 * Stand-in for a product listing of the in-app billing library (com.anjlab.android.iab.v3): the
 * fields the app reads. The stand-in BillingProcessor finds no listing, so it never makes one.
 */
package com.anjlab.android.iab.v3;

public class SkuDetails {

    public String priceText;
    public String currency;
}
