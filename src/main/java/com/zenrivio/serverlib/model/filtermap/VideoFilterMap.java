/*
 * Registers the video routes, all naming VideoModel, into the shared classPool that RequestMapping
 * fills once. Each path gets its own ReflectClassMethod holding the class and method names as
 * strings. The method strings largely mirror the photo mapper's, but the keys differ, so the two
 * sets do not overwrite each other.
 */
package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

public class VideoFilterMap implements IFilterMap {

    @Override
    public void map(Map<String, ReflectClassMethod> classPool) {
        ReflectClassMethod videoalbumlistRoute = new ReflectClassMethod();
        videoalbumlistRoute.setClassName("com.zenrivio.anydroid.model.media.video.VideoModel");
        videoalbumlistRoute.setMethod("albumList");
        classPool.put("/videoalbumlist", videoalbumlistRoute);

        // /playvideo maps to play; the path puts the verb first, while /videolist and /videoupload
        // put the noun first, so keys follow no single pattern.
        ReflectClassMethod playvideoRoute = new ReflectClassMethod();
        playvideoRoute.setClassName("com.zenrivio.anydroid.model.media.video.VideoModel");
        playvideoRoute.setMethod("play");
        classPool.put("/playvideo", playvideoRoute);

        ReflectClassMethod videolistRoute = new ReflectClassMethod();
        videolistRoute.setClassName("com.zenrivio.anydroid.model.media.video.VideoModel");
        videolistRoute.setMethod("list");
        classPool.put("/videolist", videolistRoute);

        ReflectClassMethod previewvideoRoute = new ReflectClassMethod();
        previewvideoRoute.setClassName("com.zenrivio.anydroid.model.media.video.VideoModel");
        previewvideoRoute.setMethod("preview");
        classPool.put("/previewvideo", previewvideoRoute);

        ReflectClassMethod videouploadRoute = new ReflectClassMethod();
        videouploadRoute.setClassName("com.zenrivio.anydroid.model.media.video.VideoModel");
        videouploadRoute.setMethod("upload");
        classPool.put("/videoupload", videouploadRoute);

        ReflectClassMethod deletevideoRoute = new ReflectClassMethod();
        deletevideoRoute.setClassName("com.zenrivio.anydroid.model.media.video.VideoModel");
        deletevideoRoute.setMethod("delete");
        classPool.put("/deletevideo", deletevideoRoute);

        // /prevideopack and /videopack are separate entries for preparepack and pack; nothing here
        // orders the two calls.
        ReflectClassMethod prevideopackRoute = new ReflectClassMethod();
        prevideopackRoute.setClassName("com.zenrivio.anydroid.model.media.video.VideoModel");
        prevideopackRoute.setMethod("preparepack");
        classPool.put("/prevideopack", prevideopackRoute);

        ReflectClassMethod videopackRoute = new ReflectClassMethod();
        videopackRoute.setClassName("com.zenrivio.anydroid.model.media.video.VideoModel");
        videopackRoute.setMethod("pack");
        classPool.put("/videopack", videopackRoute);

        ReflectClassMethod erasevideoRoute = new ReflectClassMethod();
        erasevideoRoute.setClassName("com.zenrivio.anydroid.model.media.video.VideoModel");
        erasevideoRoute.setMethod("erase");
        classPool.put("/erasevideo", erasevideoRoute);

        // The key is /vedioeigenvalue exactly as written, so a request for /videoeigenvalue gets
        // null from getRouteFitter.
        ReflectClassMethod vedioeigenvalueRoute = new ReflectClassMethod();
        vedioeigenvalueRoute.setClassName("com.zenrivio.anydroid.model.media.video.VideoModel");
        vedioeigenvalueRoute.setMethod("eigenvalue");
        classPool.put("/vedioeigenvalue", vedioeigenvalueRoute);
    }
}
