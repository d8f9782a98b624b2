/*
 * Holds the id, name, revision and last-change details of a shared project, and converts them to
 * and from JSON with flexjson. toJson writes every getter property, fromJson reads one object, and
 * fromJsonList reads an array whose elements are all built as ProjectMetadata. Properties missing
 * from the JSON leave their fields null.
 */
package com.beldetia.chemcurator.project.sharing;

import flexjson.JSONDeserializer;
import flexjson.JSONSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.IOUtils;

/**
 * A project on the sharing server, as its JSON documents describe it. The setters exist so the
 * deserializer can fill the fields by property name.
 */
public final class ProjectMetadata {

    private Long id;
    private String name;
    private Integer revision;
    private Date lastModified;
    private String lastModifiedBy;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Integer getRevision() {
        return revision;
    }

    public Date getLastModified() {
        return lastModified;
    }

    public String getLastModifiedBy() {
        return lastModifiedBy;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRevision(Integer revision) {
        this.revision = revision;
    }

    public void setLastModified(Date lastModified) {
        this.lastModified = lastModified;
    }

    public void setLastModifiedBy(String lastModifiedBy) {
        this.lastModifiedBy = lastModifiedBy;
    }

    public String toJson() {
        // exclude("class") drops the class-name property flexjson adds by default, so only the
        // five data properties are written.
        return new JSONSerializer().exclude("class").serialize(this);
    }

    public static ProjectMetadata fromJson(InputStream json) throws IOException {
        // use(null, ...) fixes the root type, so the JSON needs no class hint. The stream is read
        // fully into a string with the platform default charset and is not closed here.
        return (ProjectMetadata) new JSONDeserializer().use(null, ProjectMetadata.class).deserialize(IOUtils.toString(json));
    }

    public static List<ProjectMetadata> fromJsonList(InputStream json) throws IOException {
        return (List<ProjectMetadata>) new JSONDeserializer()
                .use(null, ArrayList.class)
                .use("values", ProjectMetadata.class)
                .deserialize(IOUtils.toString(json));
    }
}
