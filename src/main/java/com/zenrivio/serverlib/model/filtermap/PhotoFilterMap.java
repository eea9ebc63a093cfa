/*
 * Registers the photo routes, all naming PhotoModel, into the shared classPool that RequestMapping
 * fills once. Each path gets its own ReflectClassMethod holding the class and method names as
 * strings. Several method strings, such as list, upload, delete, preparepack, pack and erase,
 * recur in the video and file mappers on other classes, so only the key tells these routes apart.
 */
package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

public class PhotoFilterMap implements IFilterMap {

    @Override
    public void map(Map<String, ReflectClassMethod> classPool) {
        ReflectClassMethod photoalbumlistRoute = new ReflectClassMethod();
        photoalbumlistRoute.setClassName("com.zenrivio.anydroid.model.media.photo.PhotoModel");
        photoalbumlistRoute.setMethod("albumList");
        classPool.put("/photoalbumlist", photoalbumlistRoute);

        ReflectClassMethod photolistRoute = new ReflectClassMethod();
        photolistRoute.setClassName("com.zenrivio.anydroid.model.media.photo.PhotoModel");
        photolistRoute.setMethod("list");
        classPool.put("/photolist", photolistRoute);

        ReflectClassMethod deletephotoRoute = new ReflectClassMethod();
        deletephotoRoute.setClassName("com.zenrivio.anydroid.model.media.photo.PhotoModel");
        deletephotoRoute.setMethod("delete");
        classPool.put("/deletephoto", deletephotoRoute);

        ReflectClassMethod photouploadRoute = new ReflectClassMethod();
        photouploadRoute.setClassName("com.zenrivio.anydroid.model.media.photo.PhotoModel");
        photouploadRoute.setMethod("upload");
        classPool.put("/photoupload", photouploadRoute);

        ReflectClassMethod photopreviewRoute = new ReflectClassMethod();
        photopreviewRoute.setClassName("com.zenrivio.anydroid.model.media.photo.PhotoModel");
        photopreviewRoute.setMethod("preview");
        classPool.put("/photopreview", photopreviewRoute);

        // /prephotopack and /photopack are separate entries, naming preparepack and pack
        // respectively; the map holds them independently and enforces no call order between them.
        ReflectClassMethod prephotopackRoute = new ReflectClassMethod();
        prephotopackRoute.setClassName("com.zenrivio.anydroid.model.media.photo.PhotoModel");
        prephotopackRoute.setMethod("preparepack");
        classPool.put("/prephotopack", prephotopackRoute);

        ReflectClassMethod photopackRoute = new ReflectClassMethod();
        photopackRoute.setClassName("com.zenrivio.anydroid.model.media.photo.PhotoModel");
        photopackRoute.setMethod("pack");
        classPool.put("/photopack", photopackRoute);

        // The path says album but the method string is createfolder, the same name FileFilterMap
        // uses on FileModel.
        ReflectClassMethod createalbumRoute = new ReflectClassMethod();
        createalbumRoute.setClassName("com.zenrivio.anydroid.model.media.photo.PhotoModel");
        createalbumRoute.setMethod("createfolder");
        classPool.put("/createalbum", createalbumRoute);

        // /erasephoto maps to erase and /deletephoto to delete, so these are two distinct method
        // names.
        ReflectClassMethod erasephotoRoute = new ReflectClassMethod();
        erasephotoRoute.setClassName("com.zenrivio.anydroid.model.media.photo.PhotoModel");
        erasephotoRoute.setMethod("erase");
        classPool.put("/erasephoto", erasephotoRoute);

        // deleteFolder has a capital F, unlike createfolder above; the method string is kept
        // exactly as written.
        ReflectClassMethod deletealbumRoute = new ReflectClassMethod();
        deletealbumRoute.setClassName("com.zenrivio.anydroid.model.media.photo.PhotoModel");
        deletealbumRoute.setMethod("deleteFolder");
        classPool.put("/deletealbum", deletealbumRoute);

        ReflectClassMethod photoeigenvalueRoute = new ReflectClassMethod();
        photoeigenvalueRoute.setClassName("com.zenrivio.anydroid.model.media.photo.PhotoModel");
        photoeigenvalueRoute.setMethod("eigenvalue");
        classPool.put("/photoeigenvalue", photoeigenvalueRoute);
    }
}
