/*
 * Optional sharing state of a project: id and revision may be absent, while lastModified and dirty
 * are required attributes.
 */
package com.beldetia.chemcurator.project.xml;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlType(namespace = ProjectDescriptor.NAMESPACE)
public class ProjectSharing extends AbstractProjectXmlType {

    /**
     * Boxed types, so a missing attribute stays null instead of becoming 0 or false; that is what
     * lets validate detect absence.
     */
    private Long id;
    private Integer revision;
    private Long lastModified;
    private Boolean dirty;

    public Long getId() {
        return id;
    }

    public Integer getRevision() {
        return revision;
    }

    public Long getLastModified() {
        return lastModified;
    }

    /**
     * May return null before validation has passed; unboxing it in a condition would then throw
     * NullPointerException.
     */
    public Boolean isDirty() {
        return dirty;
    }

    @XmlAttribute
    public void setId(Long id) {
        this.id = id;
    }

    @XmlAttribute
    public void setRevision(Integer revision) {
        this.revision = revision;
    }

    @XmlAttribute(required = true)
    public void setLastModified(Long lastModified) {
        this.lastModified = lastModified;
    }

    @XmlAttribute(required = true)
    public void setDirty(Boolean dirty) {
        this.dirty = dirty;
    }

    @Override
    public void validate() throws JAXBException {
        // Only the required pair is checked, so id and revision can still be null after a
        // successful validate.
        if (lastModified == null) {
            throw new JAXBException("Missing \"lastModified\" attribute of projectSharing element in project XML.");
        } else if (dirty == null) {
            throw new JAXBException("Missing \"dirty\" attribute of projectSharing element in project XML.");
        }
    }
}
