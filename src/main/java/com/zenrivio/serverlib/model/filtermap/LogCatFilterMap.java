/*
 * Registers one route, /logcat, pointing at the list method of LogCatModel; RequestMapping calls
 * map once while filling its shared route pool.
 */
package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

public class LogCatFilterMap implements IFilterMap {

    @Override
    public void map(Map<String, ReflectClassMethod> classPool) {
        ReflectClassMethod logcatRoute = new ReflectClassMethod();
        logcatRoute.setClassName("com.zenrivio.anydroid.model.logcat.LogCatModel");
        logcatRoute.setMethod("list");
        classPool.put("/logcat", logcatRoute);
    }
}
