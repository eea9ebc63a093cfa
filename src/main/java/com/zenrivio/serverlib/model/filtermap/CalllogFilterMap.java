/*
 * Binds four call log paths to the call log model class in the shared path map: list, delete,
 * insert and erase. Each path gets its own ReflectClassMethod instance.
 */
package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.Operation;
import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

public class CalllogFilterMap implements IFilterMap {

    @Override
    public void map(Map<String, ReflectClassMethod> classMethodMap) {

        //list
        ReflectClassMethod reflectClassMethod = new ReflectClassMethod();
        reflectClassMethod.setClassName("com.zenrivio.anydroid.model.calllog.CallLogModel");
        reflectClassMethod.setMethod(Operation.list);
        classMethodMap.put("/callloglist", reflectClassMethod);

        //delete
        reflectClassMethod = new ReflectClassMethod();
        reflectClassMethod.setClassName("com.zenrivio.anydroid.model.calllog.CallLogModel");
        reflectClassMethod.setMethod(Operation.delete);
        classMethodMap.put("/deletecalllog", reflectClassMethod);

        //INSERT
        reflectClassMethod = new ReflectClassMethod();
        reflectClassMethod.setClassName("com.zenrivio.anydroid.model.calllog.CallLogModel");
        reflectClassMethod.setMethod(Operation.insert);
        classMethodMap.put("/insertcalllog", reflectClassMethod);

        //DELETE ALL
        reflectClassMethod = new ReflectClassMethod();
        reflectClassMethod.setClassName("com.zenrivio.anydroid.model.calllog.CallLogModel");
        reflectClassMethod.setMethod(Operation.erase);
        classMethodMap.put("/erasecalllog", reflectClassMethod);


    }
}
