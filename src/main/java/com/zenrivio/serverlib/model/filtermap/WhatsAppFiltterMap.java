/*
 * Registers the WhatsApp routes, all naming WhatsAppModel, into the shared classPool that
 * RequestMapping fills once. Each path gets its own ReflectClassMethod holding the class and
 * method names as strings. Most method strings equal the key without its slash; /whatsappbackup is
 * the one exception.
 */
package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

public class WhatsAppFiltterMap implements IFilterMap {

    @Override
    public void map(Map<String, ReflectClassMethod> classPool) {
        // The key says backup but the method string is load, so finding the handler requires the
        // method name, not the path.
        ReflectClassMethod whatsappbackupRoute = new ReflectClassMethod();
        whatsappbackupRoute.setClassName("com.zenrivio.anydroid.model.whatsapp.WhatsAppModel");
        whatsappbackupRoute.setMethod("load");
        classPool.put("/whatsappbackup", whatsappbackupRoute);

        ReflectClassMethod whatsapptypeRoute = new ReflectClassMethod();
        whatsapptypeRoute.setClassName("com.zenrivio.anydroid.model.whatsapp.WhatsAppModel");
        whatsapptypeRoute.setMethod("whatsapptype");
        classPool.put("/whatsapptype", whatsapptypeRoute);

        // /whatsappisbackup and /whatsappbackup are distinct keys; the HashMap matches whole
        // strings, so neither is a prefix match for the other.
        ReflectClassMethod whatsappisbackupRoute = new ReflectClassMethod();
        whatsappisbackupRoute.setClassName("com.zenrivio.anydroid.model.whatsapp.WhatsAppModel");
        whatsappisbackupRoute.setMethod("whatsappisbackup");
        classPool.put("/whatsappisbackup", whatsappisbackupRoute);

        ReflectClassMethod whatsappmedialistRoute = new ReflectClassMethod();
        whatsappmedialistRoute.setClassName("com.zenrivio.anydroid.model.whatsapp.WhatsAppModel");
        whatsappmedialistRoute.setMethod("whatsappmedialist");
        classPool.put("/whatsappmedialist", whatsappmedialistRoute);

        ReflectClassMethod whatsappcontactRoute = new ReflectClassMethod();
        whatsappcontactRoute.setClassName("com.zenrivio.anydroid.model.whatsapp.WhatsAppModel");
        whatsappcontactRoute.setMethod("whatsappcontact");
        classPool.put("/whatsappcontact", whatsappcontactRoute);

        // The key and method string share the same spelling, so a request must use exactly this
        // path.
        ReflectClassMethod checkwhatsappstoragepermmsionRoute = new ReflectClassMethod();
        checkwhatsappstoragepermmsionRoute.setClassName("com.zenrivio.anydroid.model.whatsapp.WhatsAppModel");
        checkwhatsappstoragepermmsionRoute.setMethod("checkwhatsappstoragepermmsion");
        classPool.put("/checkwhatsappstoragepermmsion", checkwhatsappstoragepermmsionRoute);

        ReflectClassMethod checkwhatsapprestoreRoute = new ReflectClassMethod();
        checkwhatsapprestoreRoute.setClassName("com.zenrivio.anydroid.model.whatsapp.WhatsAppModel");
        checkwhatsapprestoreRoute.setMethod("checkwhatsapprestore");
        classPool.put("/checkwhatsapprestore", checkwhatsapprestoreRoute);

    }
}
