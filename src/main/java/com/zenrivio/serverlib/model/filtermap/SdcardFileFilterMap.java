/*
 * Registers the secondary SD card file routes, all naming SdcardFileModel, into the shared
 * classPool. Each path gets its own ReflectClassMethod holding the class and method names as
 * strings. RequestMapping runs this mapper after FileFilterMap, and the keys carry an sdcard
 * prefix, so none of them overwrites a file route.
 */
package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

public class SdcardFileFilterMap implements IFilterMap {

    @Override
    public void map(Map<String, ReflectClassMethod> classPool) {
        // These method strings (upload, list, delete, createfolder, rename) match those in
        // FileFilterMap, but the class differs, so /sdcardfilelist and /filelist resolve to
        // different handlers.
        ReflectClassMethod sdcardfileuploadRoute = new ReflectClassMethod();
        sdcardfileuploadRoute.setClassName("com.zenrivio.anydroid.model.file.secondarysdcard.SdcardFileModel");
        sdcardfileuploadRoute.setMethod("upload");
        classPool.put("/sdcardfileupload", sdcardfileuploadRoute);

        ReflectClassMethod sdcardfilelistRoute = new ReflectClassMethod();
        sdcardfilelistRoute.setClassName("com.zenrivio.anydroid.model.file.secondarysdcard.SdcardFileModel");
        sdcardfilelistRoute.setMethod("list");
        classPool.put("/sdcardfilelist", sdcardfilelistRoute);

        ReflectClassMethod sdcarddeletefileRoute = new ReflectClassMethod();
        sdcarddeletefileRoute.setClassName("com.zenrivio.anydroid.model.file.secondarysdcard.SdcardFileModel");
        sdcarddeletefileRoute.setMethod("delete");
        classPool.put("/sdcarddeletefile", sdcarddeletefileRoute);

        ReflectClassMethod sdcardcreatefolderRoute = new ReflectClassMethod();
        sdcardcreatefolderRoute.setClassName("com.zenrivio.anydroid.model.file.secondarysdcard.SdcardFileModel");
        sdcardcreatefolderRoute.setMethod("createfolder");
        classPool.put("/sdcardcreatefolder", sdcardcreatefolderRoute);

        ReflectClassMethod sdcardrenamefileRoute = new ReflectClassMethod();
        sdcardrenamefileRoute.setClassName("com.zenrivio.anydroid.model.file.secondarysdcard.SdcardFileModel");
        sdcardrenamefileRoute.setMethod("rename");
        classPool.put("/sdcardrenamefile", sdcardrenamefileRoute);

    }
}
