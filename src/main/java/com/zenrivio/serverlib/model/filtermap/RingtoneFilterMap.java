/*
 * Registers one route, /ringtonelist, pointing at the list method of RingtoneModel; RequestMapping
 * calls map once while filling its shared route pool.
 */
package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

public class RingtoneFilterMap implements IFilterMap {

    @Override
    public void map(Map<String, ReflectClassMethod> classPool) {
        ReflectClassMethod ringtonelistRoute = new ReflectClassMethod();
        ringtonelistRoute.setClassName("com.zenrivio.anydroid.model.ringtone.RingtoneModel");
        ringtonelistRoute.setMethod("list");
        classPool.put("/ringtonelist", ringtonelistRoute);
    }
}
