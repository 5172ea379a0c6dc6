// Stand-in for Google Play Billing Library's com.android.billingclient.api.Purchase.
package com.android.billingclient.api;

import java.util.List;

public final class Purchase {
    private final String orderId;
    private final String sku;
    private final String purchaseToken;

    /**
     * Built from three fields here; the library's Purchase is built from the purchase JSON and its
     * signature.
     */
    Purchase(String orderId, String sku, String purchaseToken) {
        this.orderId = orderId;
        this.sku = sku;
        this.purchaseToken = purchaseToken;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public static final class PurchasesResult {
        private final BillingResult billingResult;
        private final List<Purchase> purchases;

        PurchasesResult(BillingResult billingResult, List<Purchase> purchases) {
            this.billingResult = billingResult;
            this.purchases = purchases;
        }

        public int getResponseCode() {
            return billingResult.getResponseCode();
        }

        public List<Purchase> getPurchasesList() {
            return purchases;
        }
    }
}
