package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

/**
 * One group of routes: map puts each path and its model class and method into classPool.
 */
public interface IFilterMap {
    void map(Map<String, ReflectClassMethod> classPool);
}
