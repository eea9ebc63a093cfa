/*
 * Holds the source path (oriPath) and destination path (desPath) of a move request as plain
 * strings, with no validation.
 */
package com.zenrivio.protocol.request.file;

public class FileMoveRequestData {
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
