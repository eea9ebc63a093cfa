/*
 * Fills the shared path map with nine paths for the audio model class, each tied to one Operation
 * constant. The class name is a plain string, so the compiler does not check it. Each path gets
 * its own ReflectClassMethod. Map.put replaces any entry an earlier filter map stored under the
 * same path.
 */
package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.Operation;
import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

public class AudioFilterMap implements IFilterMap {

    @Override
    public void map(Map<String, ReflectClassMethod> classMethodMap) {

        //album
        ReflectClassMethod reflectClassMethod = new ReflectClassMethod();
        reflectClassMethod.setClassName("com.zenrivio.anydroid.model.media.audio.AudioModel");
        reflectClassMethod.setMethod(Operation.albumList);
        classMethodMap.put("/audioalbumlist", reflectClassMethod);

        //list
        reflectClassMethod = new ReflectClassMethod();
        reflectClassMethod.setClassName("com.zenrivio.anydroid.model.media.audio.AudioModel");
        reflectClassMethod.setMethod(Operation.list);
        classMethodMap.put("/audiolist", reflectClassMethod);

        //preview
        reflectClassMethod = new ReflectClassMethod();
        reflectClassMethod.setClassName("com.zenrivio.anydroid.model.media.audio.AudioModel");
        reflectClassMethod.setMethod(Operation.preview);
        classMethodMap.put("/previewaudio", reflectClassMethod);

        //upload
        reflectClassMethod = new ReflectClassMethod();
        reflectClassMethod.setClassName("com.zenrivio.anydroid.model.media.audio.AudioModel");
        reflectClassMethod.setMethod(Operation.uplaod);
        classMethodMap.put("/audioupload", reflectClassMethod);

        //delete
        reflectClassMethod = new ReflectClassMethod();
        reflectClassMethod.setClassName("com.zenrivio.anydroid.model.media.audio.AudioModel");
        reflectClassMethod.setMethod(Operation.delete);
        classMethodMap.put("/deleteaudio", reflectClassMethod);

        //preparepack
        reflectClassMethod = new ReflectClassMethod();
        reflectClassMethod.setClassName("com.zenrivio.anydroid.model.media.audio.AudioModel");
        reflectClassMethod.setMethod(Operation.preparepack);
        classMethodMap.put("/preaudiopack", reflectClassMethod);

        //pack
        reflectClassMethod = new ReflectClassMethod();
        reflectClassMethod.setClassName("com.zenrivio.anydroid.model.media.audio.AudioModel");
        reflectClassMethod.setMethod(Operation.pack);
        classMethodMap.put("/audiopack", reflectClassMethod);

        //erase
        reflectClassMethod = new ReflectClassMethod();
        reflectClassMethod.setClassName("com.zenrivio.anydroid.model.media.audio.AudioModel");
        reflectClassMethod.setMethod(Operation.erase);
        classMethodMap.put("/eraseaudio", reflectClassMethod);

        //eigenvalue
        reflectClassMethod = new ReflectClassMethod();
        reflectClassMethod.setClassName("com.zenrivio.anydroid.model.media.audio.AudioModel");
        reflectClassMethod.setMethod(Operation.eigenvalue);
        classMethodMap.put("/audioeigenvalue", reflectClassMethod);

    }
}
