// Stand-in for ONE store's com.onestore.iap.api.PurchaseData (one purchase the store reports).
package com.onestore.iap.api;

/**
 * Holds only the order id, package name, product id, purchase id and developer payload. ONE
 * store's PurchaseData also carries the purchase time, purchase state and signature.
 */
public class PurchaseData {
    private final String orderId;
    private final String packageName;
    private final String productId;
    private final String purchaseId;
    private final String developerPayload;

    PurchaseData(String orderId, String packageName, String productId, String purchaseId,
                 String developerPayload) {
        this.orderId = orderId;
        this.packageName = packageName;
        this.productId = productId;
        this.purchaseId = purchaseId;
        this.developerPayload = developerPayload;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getProductId() {
        return productId;
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }
}
