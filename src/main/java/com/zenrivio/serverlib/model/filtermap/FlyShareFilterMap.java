/*
 * Adds three FlyShareModel routes to the shared classPool, one ReflectClassMethod per path, each
 * naming the class and a method as strings. RequestMapping runs this once, late in its mapper
 * list.
 */
package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

public class FlyShareFilterMap implements IFilterMap {

    @Override
    public void map(Map<String, ReflectClassMethod> classPool) {
        ReflectClassMethod flysharelistRoute = new ReflectClassMethod();
        flysharelistRoute.setClassName("com.zenrivio.anydroid.model.flyshare.FlyShareModel");
        flysharelistRoute.setMethod("list");
        classPool.put("/flysharelist", flysharelistRoute);

        ReflectClassMethod sharemeapkRoute = new ReflectClassMethod();
        sharemeapkRoute.setClassName("com.zenrivio.anydroid.model.flyshare.FlyShareModel");
        sharemeapkRoute.setMethod("sharemeapk");
        classPool.put("/sharemeapk", sharemeapkRoute);

        // The key /shareindex and the method flyshareindex differ, so a search by path text alone
        // will not find the handler name.
        ReflectClassMethod shareindexRoute = new ReflectClassMethod();
        shareindexRoute.setClassName("com.zenrivio.anydroid.model.flyshare.FlyShareModel");
        shareindexRoute.setMethod("flyshareindex");
        classPool.put("/shareindex", shareindexRoute);

    }
}
