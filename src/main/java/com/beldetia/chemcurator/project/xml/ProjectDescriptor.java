/*
 * Root of the project XML: it holds Markush structures, structure lists, optional sharing data,
 * and the required project name and document file attributes. validate is the entry point. It
 * fails only when a root attribute is blank; otherwise it prunes, dropping invalid children and
 * clearing invalid sharing data, so one bad entry does not reject the document.
 */
package com.beldetia.chemcurator.project.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.apache.commons.lang3.StringUtils;

/**
 * propOrder names properties, not element names, and fixes the order in which the three child
 * element groups are written.
 */
@XmlType(namespace = ProjectDescriptor.NAMESPACE, propOrder = {"markushStructures", "structureLists", "projectSharing"})
@XmlRootElement(namespace = ProjectDescriptor.NAMESPACE)
public class ProjectDescriptor extends AbstractProjectXmlType {

    // Used as the namespace by the other binding classes too; changing it changes which documents
    // bind.
    public static final String NAMESPACE = "http://www.beldetia.com/chemcurator";
    // Both lists start empty, so until a setter replaces them the getters return an empty list
    // rather than null.
    private List<MarkushStructure> markushStructures = new ArrayList<>();
    private List<StructureList> structureLists = new ArrayList<>();
    private ProjectSharing projectSharing;
    private String projectName;
    private String documentFileName;

    public List<MarkushStructure> getMarkushStructures() {
        return markushStructures;
    }

    public List<StructureList> getStructureLists() {
        return structureLists;
    }

    public ProjectSharing getProjectSharing() {
        return projectSharing;
    }

    public String getProjectName() {
        return projectName;
    }

    public String getDocumentFileName() {
        return documentFileName;
    }

    @XmlElement(namespace = NAMESPACE, name = "markushStructure")
    public void setMarkushStructures(List<MarkushStructure> markushStructures) {
        this.markushStructures = markushStructures;
    }

    @XmlElement(namespace = NAMESPACE, name = "structureList")
    public void setStructureLists(List<StructureList> structureLists) {
        this.structureLists = structureLists;
    }

    @XmlElement(namespace = NAMESPACE)
    public void setProjectSharing(ProjectSharing projectSharing) {
        this.projectSharing = projectSharing;
    }

    @XmlAttribute(required = true)
    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    @XmlAttribute(required = true, name = "documentFile")
    public void setDocumentFileName(String documentFileName) {
        this.documentFileName = documentFileName;
    }

    @Override
    public void validate() throws JAXBException {
        // The root attributes fail hard: for example projectName="  " throws here, and no pruning
        // of children takes place.
        if (StringUtils.isBlank(projectName)) {
            throw new JAXBException("Missing or empty \"projectName\" attribute in project XML.");
        } else if (StringUtils.isBlank(documentFileName)) {
            throw new JAXBException("Missing or empty \"documentFile\" attribute in project XML.");
        }
        // Each child's validate also prunes its own nested columns; three structure lists with one
        // blank file attribute leave two.
        markushStructures = filterValid(markushStructures);
        structureLists = filterValid(structureLists);
        // Sharing data is optional: when invalid it is set to null instead of failing the
        // document, so callers must handle null.
        if (projectSharing != null && !projectSharing.tryToValidate()) {
            projectSharing = null;
        }
    }
}
