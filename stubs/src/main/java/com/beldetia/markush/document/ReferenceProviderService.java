/*
 * Stand-in for the maker's Markush document library (com.beldetia.markush.document), which cannot
 * be had: holds the product's reference provider.
 */
package com.beldetia.markush.document;

public final class ReferenceProviderService {

    private static volatile ReferenceProvider instance;

    private ReferenceProviderService() {
    }

    public static void setInstance(ReferenceProvider provider) {
        instance = provider;
    }

    /**
     * @return the provider, or null before the product has set one
     */
    public static ReferenceProvider getInstance() {
        return instance;
    }
}
