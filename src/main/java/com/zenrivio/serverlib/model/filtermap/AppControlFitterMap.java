/*
 * Binds the single /openappinfo path to the openappinfo operation of the app control model class.
 * Map.put replaces any entry already stored under that path.
 */
package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.Operation;
import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

public class AppControlFitterMap implements IFilterMap {

    @Override
    public void map(Map<String, ReflectClassMethod> classMethodMap) {

        //打开应用信息
        ReflectClassMethod reflectClassMethod = new ReflectClassMethod();
        reflectClassMethod.setClassName("com.zenrivio.anydroid.model.appcontrol.AppControlModel");
        reflectClassMethod.setMethod(Operation.openappinfo);
        classMethodMap.put("/openappinfo", reflectClassMethod);

    }
}
