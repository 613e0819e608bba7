// Stand-in for the in-app billing helper, which is not served here: the purchases the user owns,
// which are none, since this stand-in's purchase flow always fails.
package util;

public class Inventory {

    public boolean hasPurchase(String sku) {
        // Always false, unlike the real lookup.
        return false;
    }
}
