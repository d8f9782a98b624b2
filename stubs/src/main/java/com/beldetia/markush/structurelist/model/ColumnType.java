/*
 * Stand-in for the maker's structure list library (com.beldetia.markush.structurelist), which
 * cannot be had: the kinds of structure table columns.
 */
package com.beldetia.markush.structurelist.model;

import java.util.Locale;

public enum ColumnType {
    /** The row number. */
    INTEGER,
    /** The structure itself. */
    STRUCTURE,
    /** A value worked out from the structure by a ColumnCalculator. */
    CALCULATED,
    STRING,
    DECIMAL;

    /**
     * The reverse of toString; an unknown name gives STRING.
     */
    public static ColumnType fromString(String name) {
        try {
            return valueOf(name.trim().toUpperCase(Locale.ENGLISH));
        } catch (IllegalArgumentException | NullPointerException e) {
            return STRING;
        }
    }
}
