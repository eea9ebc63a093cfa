/*
 * Binds five paths for the cloud model class in the shared path map: transfer to load, plus play
 * and three auth2code variants. Each later path builds a fresh ReflectClassMethod, so entries
 * stored earlier are not changed.
 */
package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.Operation;
import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

public class CloudFitterMap implements IFilterMap {

    @Override
    public void map(Map<String, ReflectClassMethod> classMethodMap) {

        // Created before the first comment and filled just below. The later paths each make their
        // own object.
        ReflectClassMethod reflectClassMethod = new ReflectClassMethod();

        //下载云文件
        reflectClassMethod.setClassName("com.zenrivio.anydroid.model.cloud.CloudModel");
        reflectClassMethod.setMethod(Operation.load);
        classMethodMap.put("/cloudtranfer", reflectClassMethod);

        //play
        reflectClassMethod = new ReflectClassMethod();
        reflectClassMethod.setClassName("com.zenrivio.anydroid.model.cloud.CloudModel");
        reflectClassMethod.setMethod(Operation.play);
        classMethodMap.put("/cloudplay", reflectClassMethod);

        //auth2code
        reflectClassMethod = new ReflectClassMethod();
        reflectClassMethod.setClassName("com.zenrivio.anydroid.model.cloud.CloudModel");
        reflectClassMethod.setMethod(Operation.auth2code);
        classMethodMap.put("/auth2code", reflectClassMethod);

        //pcloud auth2code
        reflectClassMethod = new ReflectClassMethod();
        reflectClassMethod.setClassName("com.zenrivio.anydroid.model.cloud.CloudModel");
        reflectClassMethod.setMethod(Operation.pcloudauth2code);
        classMethodMap.put("/pcloudauth2code", reflectClassMethod);

        //box auth2code
        reflectClassMethod = new ReflectClassMethod();
        reflectClassMethod.setClassName("com.zenrivio.anydroid.model.cloud.CloudModel");
        reflectClassMethod.setMethod(Operation.boxauth2code);
        classMethodMap.put("/boxauth2code", reflectClassMethod);


    }
}
