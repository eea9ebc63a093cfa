/*
 * Registers the file-manager routes in the shared classPool. For each request path, map builds one
 * ReflectClassMethod, sets a class name and usually a method name as plain strings, and puts it
 * under a key that starts with a slash. RequestMapping calls map once while building its
 * singleton, so these entries stay in place from then on. Every entry names FileModel and differs
 * only in its method string, except /file, which has none.
 */
package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

public class FileFilterMap implements IFilterMap {

    @Override
    public void map(Map<String, ReflectClassMethod> classPool) {
        // Only /file leaves the method unset; every later entry here sets one, so a route taken
        // from this pool can carry a class name alone.
        ReflectClassMethod fileRoute = new ReflectClassMethod();
        fileRoute.setClassName("com.zenrivio.anydroid.model.file.FileModel");
        // Map.put replaces any earlier value under the same key, so if another mapper run by
        // RequestMapping also registers /file, whichever runs later wins.
        classPool.put("/file", fileRoute);

        // A fresh object is built for each path rather than reusing fileRoute, because the setters
        // would otherwise overwrite the method of an entry already in the map.
        ReflectClassMethod fileuploadRoute = new ReflectClassMethod();
        fileuploadRoute.setClassName("com.zenrivio.anydroid.model.file.FileModel");
        fileuploadRoute.setMethod("upload");
        classPool.put("/fileupload", fileuploadRoute);

        ReflectClassMethod filelistRoute = new ReflectClassMethod();
        filelistRoute.setClassName("com.zenrivio.anydroid.model.file.FileModel");
        filelistRoute.setMethod("list");
        classPool.put("/filelist", filelistRoute);

        ReflectClassMethod deletefileRoute = new ReflectClassMethod();
        deletefileRoute.setClassName("com.zenrivio.anydroid.model.file.FileModel");
        deletefileRoute.setMethod("delete");
        classPool.put("/deletefile", deletefileRoute);

        ReflectClassMethod createfolderRoute = new ReflectClassMethod();
        createfolderRoute.setClassName("com.zenrivio.anydroid.model.file.FileModel");
        createfolderRoute.setMethod("createfolder");
        classPool.put("/createfolder", createfolderRoute);

        ReflectClassMethod prefilepackRoute = new ReflectClassMethod();
        prefilepackRoute.setClassName("com.zenrivio.anydroid.model.file.FileModel");
        prefilepackRoute.setMethod("preparepack");
        classPool.put("/prefilepack", prefilepackRoute);

        ReflectClassMethod filepackRoute = new ReflectClassMethod();
        filepackRoute.setClassName("com.zenrivio.anydroid.model.file.FileModel");
        filepackRoute.setMethod("pack");
        classPool.put("/filepack", filepackRoute);

        ReflectClassMethod managerfilesearchRoute = new ReflectClassMethod();
        managerfilesearchRoute.setClassName("com.zenrivio.anydroid.model.file.FileModel");
        managerfilesearchRoute.setMethod("search");
        classPool.put("/managerfilesearch", managerfilesearchRoute);

        ReflectClassMethod renamefileRoute = new ReflectClassMethod();
        renamefileRoute.setClassName("com.zenrivio.anydroid.model.file.FileModel");
        renamefileRoute.setMethod("rename");
        classPool.put("/renamefile", renamefileRoute);

        ReflectClassMethod movefileRoute = new ReflectClassMethod();
        movefileRoute.setClassName("com.zenrivio.anydroid.model.file.FileModel");
        movefileRoute.setMethod("move");
        classPool.put("/movefile", movefileRoute);
    }
}
