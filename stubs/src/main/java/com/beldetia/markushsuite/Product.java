/*
 * Stand-in for the maker's suite framework (com.beldetia.markushsuite), which cannot be had: the
 * products that share the framework.
 */
package com.beldetia.markushsuite;

public enum Product {
    CHEMCURATOR
}
