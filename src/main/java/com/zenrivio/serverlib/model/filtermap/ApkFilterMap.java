/*
 * Adds four paths for the apk model class to the shared path map, each bound to one operation:
 * upload, preview, list and delete. Each path gets a fresh ReflectClassMethod, so every map entry
 * keeps its own class and method.
 */
package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.Operation;
import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

public class ApkFilterMap implements IFilterMap {

    @Override
    public void map(Map<String, ReflectClassMethod> classMethodMap) {

        //上传apk
        ReflectClassMethod reflectClassMethod = new ReflectClassMethod();
        reflectClassMethod.setClassName("com.zenrivio.anydroid.model.apk.ApkModel");
        reflectClassMethod.setMethod(Operation.uplaod);
        classMethodMap.put("/apkupload", reflectClassMethod);

        //预览apk
        reflectClassMethod = new ReflectClassMethod();
        reflectClassMethod.setClassName("com.zenrivio.anydroid.model.apk.ApkModel");
        reflectClassMethod.setMethod(Operation.preview);
        classMethodMap.put("/previewapk", reflectClassMethod);

        //LIST apk
        reflectClassMethod = new ReflectClassMethod();
        reflectClassMethod.setClassName("com.zenrivio.anydroid.model.apk.ApkModel");
        reflectClassMethod.setMethod(Operation.list);
        classMethodMap.put("/apklist", reflectClassMethod);

        //delete apk
        reflectClassMethod = new ReflectClassMethod();
        reflectClassMethod.setClassName("com.zenrivio.anydroid.model.apk.ApkModel");
        reflectClassMethod.setMethod(Operation.delete);
        classMethodMap.put("/deleteapk", reflectClassMethod);


    }
}
