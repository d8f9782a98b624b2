/*
 * Holds the single license service instance, configured with its environment name and the two
 * accepted license keys. It reports Markush editing as supported only when the active base key
 * equals the full key exactly.
 */
package com.beldetia.chemcurator.service;

import com.beldetia.markushsuite.service.AbstractLicenseService;

public final class CuratorLicenseService extends AbstractLicenseService {

    private static final CuratorLicenseService INSTANCE = new CuratorLicenseService();

    public static CuratorLicenseService getInstance() {
        return INSTANCE;
    }

    private CuratorLicenseService() {
        super("ChemCuratorLicenseEnvironment", new String[]{"ChemCurator Full", "ChemCurator Compound"});
    }

    public boolean isMarkushEditingSupported() {
        return this.getBaseLicenseKey().equals("ChemCurator Full");
    }

}
