/*
 * JAXB wrapper that holds column elements inside one enclosing element; its validate never throws
 * and only replaces the list with one that keeps the valid columns.
 */
package com.beldetia.chemcurator.project.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(namespace = ProjectDescriptor.NAMESPACE)
public class ColumnList extends AbstractProjectXmlType {

    private List<Column> columns = new ArrayList<>();

    public List<Column> getColumns() {
        return columns;
    }

    @XmlElement(namespace = ProjectDescriptor.NAMESPACE, name = "column")
    public void setColumns(List<Column> columns) {
        this.columns = columns;
    }

    @Override
    public void validate() {
        columns = filterValid(columns);
    }
}
