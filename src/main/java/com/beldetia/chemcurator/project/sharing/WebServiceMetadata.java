/*
 * Bean for a web service's product name and API version, filled from a JSON document by the
 * Flexjson deserializer.
 */
package com.beldetia.chemcurator.project.sharing;

import flexjson.JSONDeserializer;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

final class WebServiceMetadata {

    private String product;
    private String apiVersion;

    public String getProduct() {
        return product;
    }

    public String getApiVersion() {
        return apiVersion;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public void setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
    }

    public static WebServiceMetadata fromJson(InputStream json) throws IOException {
        // The whole stream is read into a string first, and then the string overload does the
        // parsing.
        return fromJson(IOUtils.toString(json));
    }

    public static WebServiceMetadata fromJson(String json) {
        // Binding the root (null path) to this class makes Flexjson fill a new instance through
        // its setters.
        return (WebServiceMetadata) new JSONDeserializer().use(null, WebServiceMetadata.class).deserialize(json);
    }
}
