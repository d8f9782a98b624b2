/*
 * Binds a Markush structure entry: a required file attribute plus a required examples element,
 * which holds a structure list.
 */
package com.beldetia.chemcurator.project.xml;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import org.apache.commons.lang3.StringUtils;

@XmlType(namespace = ProjectDescriptor.NAMESPACE)
public class MarkushStructure extends AbstractProjectXmlType {

    private StructureList examples;
    private String fileName;

    public StructureList getExamples() {
        return examples;
    }

    public String getFileName() {
        return fileName;
    }

    @XmlElement(namespace = ProjectDescriptor.NAMESPACE, required = true)
    public void setExamples(StructureList examples) {
        this.examples = examples;
    }

    @XmlAttribute(required = true, name = "file")
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public void validate() throws JAXBException {
        // The file attribute is checked first, then that examples is present, then the examples'
        // own rules, so the first missing piece is the one reported.
        if (StringUtils.isBlank(fileName)) {
            throw new JAXBException("Missing or empty \"file\" attribute of Markush structure in project XML.");
        } else if (examples == null) {
            throw new JAXBException("Missing \"examples\" element of Markush structure in project XML.");
        } else {
            // A failure in the nested check propagates, so an examples list with a blank file
            // makes the parent drop this whole Markush structure.
            examples.validate();
        }
    }
}
