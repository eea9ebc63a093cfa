/*
 * Registers two TransferFileModel routes, /transfercancel and /transferretry, each a new
 * ReflectClassMethod whose method string equals the key without its slash; RequestMapping calls
 * map once.
 */
package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

public class TransferFileFilterMap implements IFilterMap {

    @Override
    public void map(Map<String, ReflectClassMethod> classPool) {
        ReflectClassMethod transfercancelRoute = new ReflectClassMethod();
        transfercancelRoute.setClassName("com.zenrivio.anydroid.model.transfer.TransferFileModel");
        transfercancelRoute.setMethod("transfercancel");
        classPool.put("/transfercancel", transfercancelRoute);

        ReflectClassMethod transferretryRoute = new ReflectClassMethod();
        transferretryRoute.setClassName("com.zenrivio.anydroid.model.transfer.TransferFileModel");
        transferretryRoute.setMethod("transferretry");
        classPool.put("/transferretry", transferretryRoute);

    }
}
