/*
 * Registers the message routes, all naming MessageModel, into the shared classPool that
 * RequestMapping fills once. Each path gets its own ReflectClassMethod holding the class and
 * method names as strings. Several keys keep mixed case, and the pool is a HashMap, so a request
 * path must match each key character for character to be found.
 */
package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

public class MessageFilterMap implements IFilterMap {

    @Override
    public void map(Map<String, ReflectClassMethod> classPool) {

        ReflectClassMethod messagelistRoute = new ReflectClassMethod();
        messagelistRoute.setClassName("com.zenrivio.anydroid.model.message.MessageModel");
        messagelistRoute.setMethod("list");
        classPool.put("/messagelist", messagelistRoute);

        // The method string equals the key without its leading slash; several entries below follow
        // that pattern, but /messagelist, /deletemessage and /erasemessage do not.
        ReflectClassMethod newmessagelistRoute = new ReflectClassMethod();
        newmessagelistRoute.setClassName("com.zenrivio.anydroid.model.message.MessageModel");
        newmessagelistRoute.setMethod("newmessagelist");
        classPool.put("/newmessagelist", newmessagelistRoute);

        ReflectClassMethod deletemessageRoute = new ReflectClassMethod();
        deletemessageRoute.setClassName("com.zenrivio.anydroid.model.message.MessageModel");
        deletemessageRoute.setMethod("delete");
        classPool.put("/deletemessage", deletemessageRoute);

        // The capitals are part of the key: getRouteFitter("/getcontactheaderimage") finds nothing
        // and returns null.
        ReflectClassMethod getContactHeaderImageRoute = new ReflectClassMethod();
        getContactHeaderImageRoute.setClassName("com.zenrivio.anydroid.model.message.MessageModel");
        getContactHeaderImageRoute.setMethod("getContactHeaderImage");
        classPool.put("/getContactHeaderImage", getContactHeaderImageRoute);

        ReflectClassMethod getMessageAttachmentRoute = new ReflectClassMethod();
        getMessageAttachmentRoute.setClassName("com.zenrivio.anydroid.model.message.MessageModel");
        getMessageAttachmentRoute.setMethod("getMessageAttachment");
        classPool.put("/getMessageAttachment", getMessageAttachmentRoute);

        // The check, set and reset of the default SMS app are three separate entries, each with
        // its own method string; nothing here ties them together or orders their calls.
        ReflectClassMethod isDefaultSMSAppRoute = new ReflectClassMethod();
        isDefaultSMSAppRoute.setClassName("com.zenrivio.anydroid.model.message.MessageModel");
        isDefaultSMSAppRoute.setMethod("isDefaultSMSApp");
        classPool.put("/isDefaultSMSApp", isDefaultSMSAppRoute);

        ReflectClassMethod setDefaultSMSAppRoute = new ReflectClassMethod();
        setDefaultSMSAppRoute.setClassName("com.zenrivio.anydroid.model.message.MessageModel");
        setDefaultSMSAppRoute.setMethod("setDefaultSMSApp");
        classPool.put("/setDefaultSMSApp", setDefaultSMSAppRoute);

        ReflectClassMethod resetDefaultSMSAppRoute = new ReflectClassMethod();
        resetDefaultSMSAppRoute.setClassName("com.zenrivio.anydroid.model.message.MessageModel");
        resetDefaultSMSAppRoute.setMethod("resetDefaultSMSApp");
        classPool.put("/resetDefaultSMSApp", resetDefaultSMSAppRoute);

        ReflectClassMethod insertmessageRoute = new ReflectClassMethod();
        insertmessageRoute.setClassName("com.zenrivio.anydroid.model.message.MessageModel");
        insertmessageRoute.setMethod("insertmessage");
        classPool.put("/insertmessage", insertmessageRoute);

        // /erasemessage maps to erase while /deletemessage maps to delete, so these are two
        // distinct method names on the same class.
        ReflectClassMethod erasemessageRoute = new ReflectClassMethod();
        erasemessageRoute.setClassName("com.zenrivio.anydroid.model.message.MessageModel");
        erasemessageRoute.setMethod("erase");
        classPool.put("/erasemessage", erasemessageRoute);
    }
}
