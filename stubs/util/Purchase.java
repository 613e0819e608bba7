// Stand-in for the in-app billing helper, which is not served here: one purchase.
package util;

public class Purchase {
    private final String sku;
    private final String developerPayload;

    /**
     * Takes fields directly; the real class parses purchase JSON.
     */
    Purchase(String sku, String developerPayload) {
        this.sku = sku;
        this.developerPayload = developerPayload;
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }
}
