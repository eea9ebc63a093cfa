/*
 * Binds six calendar paths to operations of the calendar model class in the shared path map. Each
 * path gets a fresh ReflectClassMethod so that entries do not share state.
 */
package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.Operation;
import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

public class CalendarFilterMap implements IFilterMap {

    @Override
    public void map(Map<String, ReflectClassMethod> classMethodMap) {

        // /calendarlist uses the albumList operation, not list. The list operation goes to
        // /calendarevent below.
        ReflectClassMethod reflectClassMethod = new ReflectClassMethod();
        reflectClassMethod.setClassName("com.zenrivio.anydroid.model.calendar.CalendarModel");
        reflectClassMethod.setMethod(Operation.albumList);
        classMethodMap.put("/calendarlist", reflectClassMethod);

        reflectClassMethod = new ReflectClassMethod();
        reflectClassMethod.setClassName("com.zenrivio.anydroid.model.calendar.CalendarModel");
        reflectClassMethod.setMethod(Operation.list);
        classMethodMap.put("/calendarevent", reflectClassMethod);

        reflectClassMethod = new ReflectClassMethod();
        reflectClassMethod.setClassName("com.zenrivio.anydroid.model.calendar.CalendarModel");
        reflectClassMethod.setMethod(Operation.delete);
        classMethodMap.put("/deletecalendarevent", reflectClassMethod);

        reflectClassMethod = new ReflectClassMethod();
        reflectClassMethod.setClassName("com.zenrivio.anydroid.model.calendar.CalendarModel");
        reflectClassMethod.setMethod(Operation.update);
        classMethodMap.put("/updatecalendarevent", reflectClassMethod);

        reflectClassMethod = new ReflectClassMethod();
        reflectClassMethod.setClassName("com.zenrivio.anydroid.model.calendar.CalendarModel");
        reflectClassMethod.setMethod(Operation.insert);
        classMethodMap.put("/insertcalendarevent", reflectClassMethod);

        // /erasecalendar uses erase, which differs from the delete used by /deletecalendarevent.
        reflectClassMethod = new ReflectClassMethod();
        reflectClassMethod.setClassName("com.zenrivio.anydroid.model.calendar.CalendarModel");
        reflectClassMethod.setMethod(Operation.erase);
        classMethodMap.put("/erasecalendar", reflectClassMethod);
    }
}
