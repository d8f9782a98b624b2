/*
 * Stand-in for the maker's structure list library (com.beldetia.markush.structurelist), which
 * cannot be had: a column of a structure table, equal to another of the same name and type.
 */
package com.beldetia.markush.structurelist.model;

import java.util.Objects;

public final class ColumnDescriptor {

    private final String name;
    private final ColumnType type;

    public ColumnDescriptor(String name, ColumnType type) {
        this.name = name;
        this.type = type;
    }

    public ColumnDescriptor(ColumnCalculator calculator) {
        this(calculator.getDefaultColumnName(), ColumnType.CALCULATED);
    }

    public String getName() {
        return name;
    }

    public ColumnType getType() {
        return type;
    }

    /**
     * @return the calculator of a calculated column, or null
     */
    ColumnCalculator getCalculator() {
        return type == ColumnType.CALCULATED ? ColumnCalculator.forName(name) : null;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ColumnDescriptor
                && name.equals(((ColumnDescriptor) obj).name)
                && type == ((ColumnDescriptor) obj).type;
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, type);
    }

    @Override
    public String toString() {
        return name;
    }
}
