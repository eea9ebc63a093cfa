package com.zenrivio.serverlib.model;

/**
 * Route target: the model class to create by name and the method string passed to it.
 */
public class ReflectClassMethod {
    private String className;
    private String method;

    public String getClassName() {
        return className;
    }

    public String getMethod() {
        return method;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setMethod(String method) {
        this.method = method;
    }
}
