/*
 * Holds the original path and the new path of a rename request as strings; its fields match the
 * move request, but it is a distinct type.
 */
package com.zenrivio.protocol.request.file;

public class FileRenameRequestData {
    private String oriPath;
    private String desPath;



    public String getDesPath() {
        return desPath;
    }

    public String getOriPath() {
        return oriPath;
    }

    public void setDesPath(String desPath) {
        this.desPath = desPath;
    }

    public void setOriPath(String oriPath) {
        this.oriPath = oriPath;
    }

}
