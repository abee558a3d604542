package net.zenverio.bluenight.util.billing;

/**
 * Told when the connection to the store's billing service is set up, or could not be.
 */
public interface BillingInitListener {
    /**
     * Called with the isBillingSupported response, or with 3 when there is no billing service.
     */
    void onSetupFinished(BillingResult result);
}
