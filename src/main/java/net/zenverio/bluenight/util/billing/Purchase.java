package net.zenverio.bluenight.util.billing;

/**
 * A purchase whose signature verified, as the store reported it.
 */
public class Purchase {
    /**
     * The purchase data exactly as it was signed, kept together with its signature.
     */
    private final String originalJson;
    private final String signature;

    public Purchase(String originalJson, String signature) {
        this.originalJson = originalJson;
        this.signature = signature;
    }
}
