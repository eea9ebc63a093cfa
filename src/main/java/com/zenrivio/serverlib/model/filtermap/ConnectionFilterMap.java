/*
 * Registers eight connection paths for the connection model class in the shared path map. In every
 * case, the path text equals "/" plus the operation value; for example, /trustdevice pairs with
 * Operation.trustDevice, whose value is "trustdevice". Each path gets its own ReflectClassMethod.
 * A later put under the same path would replace that entry.
 */
package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.Operation;
import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

public class ConnectionFilterMap implements IFilterMap {

    @Override
    public void map(Map<String, ReflectClassMethod> classMethodMap) {

        //phone connect
        ReflectClassMethod reflectClassMethod = new ReflectClassMethod();
        reflectClassMethod.setClassName("com.zenrivio.anydroid.model.connection.ConnectionModel");
        reflectClassMethod.setMethod(Operation.phoneconnect);
        classMethodMap.put("/phoneconnect", reflectClassMethod);

        //disconnect
        reflectClassMethod = new ReflectClassMethod();
        reflectClassMethod.setClassName("com.zenrivio.anydroid.model.connection.ConnectionModel");
        reflectClassMethod.setMethod(Operation.disphoneconnect);
        classMethodMap.put("/disphoneconnect", reflectClassMethod);

        //adb connect
        reflectClassMethod = new ReflectClassMethod();
        reflectClassMethod.setClassName("com.zenrivio.anydroid.model.connection.ConnectionModel");
        reflectClassMethod.setMethod(Operation.adbconnect);
        classMethodMap.put("/adbconnect", reflectClassMethod);

        //findconnect
        reflectClassMethod = new ReflectClassMethod();
        reflectClassMethod.setClassName("com.zenrivio.anydroid.model.connection.ConnectionModel");
        reflectClassMethod.setMethod(Operation.findconnect);
        classMethodMap.put("/findconnect", reflectClassMethod);

        //checkconnect
        reflectClassMethod = new ReflectClassMethod();
        reflectClassMethod.setClassName("com.zenrivio.anydroid.model.connection.ConnectionModel");
        reflectClassMethod.setMethod(Operation.checkconnect);
        classMethodMap.put("/checkconnect", reflectClassMethod);


        //checkonline
        reflectClassMethod = new ReflectClassMethod();
        reflectClassMethod.setClassName("com.zenrivio.anydroid.model.connection.ConnectionModel");
        reflectClassMethod.setMethod(Operation.checkonline);
        classMethodMap.put("/checkonline", reflectClassMethod);

        //adddevice
        reflectClassMethod = new ReflectClassMethod();
        reflectClassMethod.setClassName("com.zenrivio.anydroid.model.connection.ConnectionModel");
        reflectClassMethod.setMethod(Operation.adddevice);
        classMethodMap.put("/adddevice", reflectClassMethod);

        //trustdevice
        reflectClassMethod = new ReflectClassMethod();
        reflectClassMethod.setClassName("com.zenrivio.anydroid.model.connection.ConnectionModel");
        reflectClassMethod.setMethod(Operation.trustDevice);
        classMethodMap.put("/trustdevice", reflectClassMethod);


    }
}
