/*
 * Adds a single path to the shared path map: /mediaupload is bound to the upload operation of the
 * air media model class. That class is named by a string the compiler does not check.
 */
package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.Operation;
import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

public class AirMediaFiltterMap implements IFilterMap {

    @Override
    public void map(Map<String, ReflectClassMethod> classMethodMap) {

        //上传空中播放
        ReflectClassMethod reflectClassMethod = new ReflectClassMethod();
        reflectClassMethod.setClassName("com.zenrivio.anydroid.model.airmedia.AirMediaModel");
        reflectClassMethod.setMethod(Operation.uplaod);
        classMethodMap.put("/mediaupload", reflectClassMethod);
    }
}
