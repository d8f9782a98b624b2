/*
 * One column bound from two attributes, name and type; validate rejects a column whose name or
 * type is null, empty or whitespace only, and the owning list then drops it.
 */
package com.beldetia.chemcurator.project.xml;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

import org.apache.commons.lang3.StringUtils;

@XmlType(namespace = ProjectDescriptor.NAMESPACE)
public class Column extends AbstractProjectXmlType {

    private String name;
    private String type;

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    @XmlAttribute(required = true)
    public void setName(String name) {
        this.name = name;
    }

    @XmlAttribute(required = true)
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public void validate() throws JAXBException {
        // Name is checked first, so a column missing both values reports only the name, and the
        // type message can quote the name.
        if (StringUtils.isBlank(name)) {
            throw new JAXBException("Missing or empty column name in project XML.");
        } else if (StringUtils.isBlank(type)) {
            throw new JAXBException("Type of column \"" + name + "\" is missing or empty in project XML.");
        }
    }
}
