/*
 * Stand-in for the maker's hit colouring library (com.beldetia.markush.hitcoloring), which cannot
 * be had: whether exemplified structures are checked against their Markush structure.
 */
package com.beldetia.markush.hitcoloring;

import org.openide.util.NbPreferences;

public class HitColoringOptions {

    public enum ValidationMode {
        /** Exemplified structures are checked against the Markush structure. */
        VALIDATION,
        NO_VALIDATION
    }

    private static final String PROP_VALIDATION_MODE = "hitcoloring.validation.mode";

    private ValidationMode validationMode;

    HitColoringOptions() {
        validationMode = ValidationMode.valueOf(NbPreferences.forModule(HitColoringOptions.class)
                .get(PROP_VALIDATION_MODE, ValidationMode.VALIDATION.name()));
    }

    public ValidationMode getValidationMode() {
        return validationMode;
    }

    /**
     * Holds for this session only.
     */
    public void setValidationMode(ValidationMode validationMode) {
        this.validationMode = validationMode;
    }

    /**
     * Holds for this session and is the mode of later sessions too.
     */
    public void storeValidationMode(ValidationMode validationMode) {
        this.validationMode = validationMode;
        NbPreferences.forModule(HitColoringOptions.class).put(PROP_VALIDATION_MODE, validationMode.name());
    }
}
