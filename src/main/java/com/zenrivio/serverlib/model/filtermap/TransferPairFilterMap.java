/*
 * Registers three TransferPairModel routes in the shared classPool, each with a method string
 * equal to its key minus the leading slash. RequestMapping runs this mapper just before
 * TransferFileFilterMap, whose keys differ, so neither overwrites the other.
 */
package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

public class TransferPairFilterMap implements IFilterMap {

    @Override
    public void map(Map<String, ReflectClassMethod> classPool) {
        ReflectClassMethod transferaskRoute = new ReflectClassMethod();
        transferaskRoute.setClassName("com.zenrivio.anydroid.model.transfer.TransferPairModel");
        transferaskRoute.setMethod("transferask");
        classPool.put("/transferask", transferaskRoute);

        // Ask and answer are separate entries; the map records no order between them.
        ReflectClassMethod transferanswerRoute = new ReflectClassMethod();
        transferanswerRoute.setClassName("com.zenrivio.anydroid.model.transfer.TransferPairModel");
        transferanswerRoute.setMethod("transferanswer");
        classPool.put("/transferanswer", transferanswerRoute);

        ReflectClassMethod getgrouptaskRoute = new ReflectClassMethod();
        getgrouptaskRoute.setClassName("com.zenrivio.anydroid.model.transfer.TransferPairModel");
        getgrouptaskRoute.setMethod("getgrouptask");
        classPool.put("/getgrouptask", getgrouptaskRoute);
    }
}
