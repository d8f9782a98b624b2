/*
 * Stand-in for the maker's licence service base (com.beldetia.markushsuite.service), which cannot
 * be had. No licence is installed and none can be: the base key names none of the levels.
 */
package com.beldetia.markushsuite.service;

public abstract class AbstractLicenseService {

    private static final String NO_LICENSE = "No License";

    /**
     * @param environmentName the licence environment the product belongs to
     * @param licenseLevels the levels the product knows, best first
     */
    protected AbstractLicenseService(String environmentName, String[] licenseLevels) {
    }

    /**
     * @return the installed licence level: always a key that is none of the levels
     */
    protected String getBaseLicenseKey() {
        return NO_LICENSE;
    }
}
