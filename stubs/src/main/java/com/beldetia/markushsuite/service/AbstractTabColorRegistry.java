/*
 * Stand-in for the maker's suite framework (com.beldetia.markushsuite.service), which cannot be
 * had: hands out tab colours from a fixed palette, one after the other.
 */
package com.beldetia.markushsuite.service;

import java.awt.Color;

public abstract class AbstractTabColorRegistry {

    private static final Color[] PALETTE = {
        new Color(0x1f5fbf), new Color(0xb03a2e), new Color(0x1e8449), new Color(0x8e44ad),
        new Color(0xb9770e), new Color(0x117a65), new Color(0x6e2c00), new Color(0x2e4053)
    };

    private int next;

    /**
     * The palette's colours in turn, starting again after the last.
     */
    protected synchronized Color nextColor() {
        Color color = PALETTE[next % PALETTE.length];
        next++;
        return color;
    }
}
