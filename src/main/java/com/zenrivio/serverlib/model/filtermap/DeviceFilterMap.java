/*
 * Binds the single /deviceinfo path to the list operation of the device model class in the shared
 * path map.
 */
package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.Operation;
import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

public class DeviceFilterMap implements IFilterMap {
    @Override
    public void map(Map<String, ReflectClassMethod> classMethodMap) {
        ReflectClassMethod reflectClassMethod = new ReflectClassMethod();
        reflectClassMethod.setClassName("com.zenrivio.anydroid.model.device.DeviceModel");
        reflectClassMethod.setMethod(Operation.list);
        classMethodMap.put("/deviceinfo", reflectClassMethod);
    }
}
