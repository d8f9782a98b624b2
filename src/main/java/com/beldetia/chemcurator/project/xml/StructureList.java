/*
 * Binds a structure list: a required file attribute plus a columns element. The columns are kept
 * as a plain list and exposed to JAXB through a ColumnList wrapper.
 */
package com.beldetia.chemcurator.project.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import org.apache.commons.lang3.StringUtils;

@XmlType(namespace = ProjectDescriptor.NAMESPACE)
public class StructureList extends AbstractProjectXmlType {

    private List<Column> columns = new ArrayList<>();
    private String fileName;

    /**
     * Builds a new wrapper on each call that shares this object's list, so edits to the wrapper's
     * list reach this object, but setColumns on the wrapper does not.
     */
    public ColumnList getColumnList() {
        final ColumnList columnList = new ColumnList();
        columnList.setColumns(columns);
        return columnList;
    }

    public List<Column> getColumns() {
        return columns;
    }

    public String getFileName() {
        return fileName;
    }

    @XmlElement(namespace = ProjectDescriptor.NAMESPACE, name = "columns")
    public void setColumnList(ColumnList columnList) {
        // Unwraps on read; the columns property is marked transient so the same list is not bound
        // a second time.
        this.columns = columnList.getColumns();
    }

    @XmlTransient
    public void setColumns(List<Column> columns) {
        this.columns = columns;
    }

    @XmlAttribute(required = true, name = "file")
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public void validate() throws JAXBException {
        if (StringUtils.isBlank(fileName)) {
            throw new JAXBException("Missing or empty \"file\" attribute of structure list is project XML.");
        }
        // Invalid columns are dropped without failing; only a blank file attribute makes the whole
        // list invalid.
        columns = filterValid(columns);
    }
}
