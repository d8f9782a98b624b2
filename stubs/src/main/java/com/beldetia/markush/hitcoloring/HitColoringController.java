/*
 * Stand-in for the maker's hit colouring library (com.beldetia.markush.hitcoloring), which cannot
 * be had: the options that all views share.
 */
package com.beldetia.markush.hitcoloring;

public final class HitColoringController {

    private static final HitColoringOptions COMMON_OPTIONS = new HitColoringOptions();

    private HitColoringController() {
    }

    public static HitColoringOptions getCommonOptions() {
        return COMMON_OPTIONS;
    }
}
