package net.zenverio.bluenight.util.billing;

/**
 * A response code of the store's billing service: 0 ok, 1 user canceled, 3 billing unavailable,
 * 6 error, 7 item already owned.
 */
public class BillingResult {
    private final int response;

    public BillingResult(int response) {
        this.response = response;
    }

    public int getResponse() {
        return response;
    }

    /**
     * Only 0 counts as success; every other code, known or not, is a failure.
     */
    public boolean isSuccess() {
        return response == 0;
    }
}
