/*
 * Adds a single entry that binds /reset to the reset operation of the factory reset model class.
 * Map.put replaces any entry already stored under /reset.
 */
package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.Operation;
import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

public class FactoryResetFilterMap implements IFilterMap {

    @Override
    public void map(Map<String, ReflectClassMethod> classMethodMap) {
        ReflectClassMethod reflectClassMethod = new ReflectClassMethod();
        reflectClassMethod.setClassName("com.zenrivio.anydroid.model.clean.FactoryResetModel");
        reflectClassMethod.setMethod(Operation.reset);
        classMethodMap.put("/reset", reflectClassMethod);
    }
}
