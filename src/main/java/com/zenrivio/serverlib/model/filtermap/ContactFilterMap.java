/*
 * Binds eight contact paths to the contact model class in the shared path map. Most pair a path
 * with the matching operation. The exceptions are /delcontact, which uses delete, and
 * /contactheadimage, which uses preview. Each path gets a fresh ReflectClassMethod, so earlier
 * entries keep their own method.
 */
package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.Operation;
import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

public class ContactFilterMap implements IFilterMap {

    @Override
    public void map(Map<String, ReflectClassMethod> classMethodMap) {
        //list
        ReflectClassMethod reflectClassMethod = new ReflectClassMethod();
        reflectClassMethod.setClassName("com.zenrivio.anydroid.model.contact.ContactModel");
        reflectClassMethod.setMethod(Operation.list);
        classMethodMap.put("/contactlist", reflectClassMethod);

        //delete obj
        reflectClassMethod = new ReflectClassMethod();
        reflectClassMethod.setClassName("com.zenrivio.anydroid.model.contact.ContactModel");
        reflectClassMethod.setMethod(Operation.delete);
        classMethodMap.put("/delcontact", reflectClassMethod);

        //insert obj
        reflectClassMethod = new ReflectClassMethod();
        reflectClassMethod.setClassName("com.zenrivio.anydroid.model.contact.ContactModel");
        reflectClassMethod.setMethod(Operation.insert);
        classMethodMap.put("/insertcontact", reflectClassMethod);

        //update obj
        reflectClassMethod = new ReflectClassMethod();
        reflectClassMethod.setClassName("com.zenrivio.anydroid.model.contact.ContactModel");
        reflectClassMethod.setMethod(Operation.update);
        classMethodMap.put("/updatecontact", reflectClassMethod);

        //head image
        reflectClassMethod = new ReflectClassMethod();
        reflectClassMethod.setClassName("com.zenrivio.anydroid.model.contact.ContactModel");
        reflectClassMethod.setMethod(Operation.preview);
        classMethodMap.put("/contactheadimage", reflectClassMethod);

        //erase
        reflectClassMethod = new ReflectClassMethod();
        reflectClassMethod.setClassName("com.zenrivio.anydroid.model.contact.ContactModel");
        reflectClassMethod.setMethod(Operation.erase);
        classMethodMap.put("/erasecontact", reflectClassMethod);

        //exportvcf
        reflectClassMethod = new ReflectClassMethod();
        reflectClassMethod.setClassName("com.zenrivio.anydroid.model.contact.ContactModel");
        reflectClassMethod.setMethod(Operation.exportvcf);
        classMethodMap.put("/exportvcf", reflectClassMethod);

        //importvcf
        reflectClassMethod = new ReflectClassMethod();
        reflectClassMethod.setClassName("com.zenrivio.anydroid.model.contact.ContactModel");
        reflectClassMethod.setMethod(Operation.importvcf);
        classMethodMap.put("/importvcf", reflectClassMethod);

    }
}
