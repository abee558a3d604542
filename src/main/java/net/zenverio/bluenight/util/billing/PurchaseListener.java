package net.zenverio.bluenight.util.billing;

/**
 * Told when a purchase flow ends; info is null unless the purchase succeeded.
 */
public interface PurchaseListener {
    /**
     * result holds the store's code, or 1 or 6 from BillingProcessor itself.
     */
    void onPurchaseFinished(BillingResult result, Purchase info);
}
