/*
 * Registers one route, /query, pointing at the query method of QueryModel; RequestMapping runs
 * this mapper last, so its put overrides any earlier /query entry.
 */
package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

public class QueryFilterMap implements IFilterMap {

    @Override
    public void map(Map<String, ReflectClassMethod> classPool) {
        ReflectClassMethod queryRoute = new ReflectClassMethod();
        queryRoute.setClassName("com.zenrivio.anydroid.model.query.QueryModel");
        queryRoute.setMethod("query");
        classPool.put("/query", queryRoute);
    }
}
