/*
 * Converts between descriptor Column entries, which hold a name and a type string, and
 * ColumnDescriptor objects, and builds the default columns for a new structure list.
 */
package com.beldetia.chemcurator.project;

import com.beldetia.chemcurator.project.xml.Column;
import com.beldetia.chemcurator.project.xml.StructureList;
import com.beldetia.markush.structurelist.model.ColumnCalculator;
import com.beldetia.markush.structurelist.model.ColumnDescriptor;
import com.beldetia.markush.structurelist.model.ColumnType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CuratorRegistryUtils {

    private CuratorRegistryUtils() {
        // util class
    }

    private static final String[] EXTRA_COLUMNS = {"Original name", "Source"};

    public static StructureList createStructureListDescriptor(CuratorProject project) {
        StructureList structureList = new StructureList();
        List<Column> columnList = new ArrayList<>();

        // Columns are only ever added at this position, which always equals the list size, so they
        // keep their order; with two default calculators they take positions 0 and 1, then
        // Original name 2 and Source 3.
        int colInsertPosition = 0;
        for (ColumnCalculator calc : ColumnCalculator.DEFAULT_CALCULATORS) {
            // A calculator whose default name is already listed is skipped, so duplicate names
            // give one column; the extra columns are not checked this way.
            boolean found = findColumn(columnList, calc.getDefaultColumnName()) > -1;
            if (!found) {
                Column newCol = convert(new ColumnDescriptor(calc));
                columnList.add(colInsertPosition, newCol);
                colInsertPosition++;
            }
        }
        for (String extraCol : EXTRA_COLUMNS) {
            Column newCol = convert(new ColumnDescriptor(extraCol, ColumnType.STRING));
            columnList.add(colInsertPosition, newCol);
            colInsertPosition++;
        }
        structureList.setColumns(columnList);
        return structureList;
    }

    static List<ColumnDescriptor> getColumns(StructureList structureList) {
        List<Column> columns = structureList.getColumns();
        List<ColumnDescriptor> columnDescriptors = new ArrayList<>();

        for (Column col : columns) {
            // The type is parsed with ColumnType.fromString from the text that convert stored
            // through toString.
            columnDescriptors.add(new ColumnDescriptor(col.getName(), ColumnType.fromString(col.getType())));
        }
        return columnDescriptors;
    }

    /**
     * Replaces all of the list's columns, keeping the caller's order; the change stays in memory
     * until the caller persists.
     */
    static void setColumns(CuratorProject project, StructureList structureList,
            Collection<ColumnDescriptor> columns) {
        List<Column> columnList = new ArrayList<>();

        for (ColumnDescriptor colDescriptor : columns) {
            columnList.add(convert(colDescriptor));
        }
        structureList.setColumns(columnList);
    }

    /**
     * Case-sensitive linear scan that returns the index of the first match, or -1.
     */
    private static int findColumn(List<Column> columns, String colName) {
        int i = 0;
        for (Column col : columns) {
            if (colName.equals(col.getName())) {
                return i;
            }
            i++;
        }
        return -1;
    }

    private static Column convert(ColumnDescriptor descriptor) {
        Column col = new Column();
        col.setName(descriptor.getName());
        col.setType(descriptor.getType().toString());
        return col;
    }
}
