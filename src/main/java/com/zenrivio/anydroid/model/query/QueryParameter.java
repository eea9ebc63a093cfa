/*
 * Plain holder for a projections string and a URI string, read and written only through getters
 * and setters with no validation.
 */
package com.zenrivio.anydroid.model.query;

public class QueryParameter {
    private String projections;
    private String uri;

    public String getProjections() {
        return projections;
    }

    public String getUri() {
        return uri;
    }

    public void setProjections(String projections) {
        this.projections = projections;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }
}
