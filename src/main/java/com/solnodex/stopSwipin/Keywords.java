/*
 * Fixed strings: intent extra keys for an album's name and URIs, and the product id checked for
 * the pro purchase. Also five fragments that MainActivity joins, in declaration order, when
 * building its IabHelper.
 */
package com.solnodex.stopSwipin;

public enum Keywords {

    albumName("Album name"),
    albumUris("Album Uris"),
    ek("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAjSVPSsnfdai18Le/Xu"),
    be("RNSs6aAae07yeQFmTp0ByGGpdkUjHvvAOPKr1+0mIqWs7zDllmZawfJw8YZq8ijk"),
    tren("d1CSYKs2s1q/vKRH5CVZDX4a8TaVL6yyOzKqfB8/x9dm8bAhcYCXf8gWKqPqLsY8P"),
    cher("IU2cCTWrjbzAdn4UBRIMNzdACIajyuxs0KgMGCCu/37hJsXv8DV5kVw0JvlPRP0MELK"),
    pach("nNq6VbAaOXq2QaKLKLxNRF1FKo4JJWFiApKaWW7v4fJx1XAJiZQroY5JZhpvAtyi9GN"),
    SKU_PRO("stop_swipin_pro_version");

    String keyword;

    Keywords(String keyword) {
        this.keyword = keyword;
    }

    public String getKeyword() {
        return keyword;
    }

}
