/*
 * Stand-in for the maker's structure list library (com.beldetia.markush.structurelist), which
 * cannot be had: columns whose values are worked out from the structure.
 */
package com.beldetia.markush.structurelist.model;

import beldetia.struc.Molecule;

import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

public final class ColumnCalculator {

    public static final List<ColumnCalculator> DEFAULT_CALCULATORS = Arrays.asList(
            new ColumnCalculator("Name", Molecule::getName),
            new ColumnCalculator("Formula", Molecule::getFormula),
            new ColumnCalculator("Molecular weight", mol -> Math.round(mol.getMass() * 100) / 100.0));

    private final String defaultColumnName;
    private final Function<Molecule, Object> calculation;

    private ColumnCalculator(String defaultColumnName, Function<Molecule, Object> calculation) {
        this.defaultColumnName = defaultColumnName;
        this.calculation = calculation;
    }

    public String getDefaultColumnName() {
        return defaultColumnName;
    }

    public Object calculate(Molecule mol) {
        return calculation.apply(mol);
    }

    /**
     * @return the default calculator of that column name, or null
     */
    static ColumnCalculator forName(String columnName) {
        return DEFAULT_CALCULATORS.stream()
                .filter(calc -> calc.defaultColumnName.equals(columnName))
                .findFirst().orElse(null);
    }
}
