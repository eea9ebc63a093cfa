/*
 * Holds the string constants that name operations. The filter-map classes pass them to
 * ReflectClassMethod.setMethod when they bind each request path. Each constant is a public static
 * final String initialized with a literal, so it is a compile-time constant that gets inlined into
 * every class that uses it. Changing a value therefore needs those classes recompiled.
 */
package com.zenrivio.serverlib.model;

public class Operation {
    public static final String list = "list";
    public static final String preview = "preview";
    public static final String preparepack = "preparepack";
    public static final String pack = "pack";
    public static final String search = "search";
    public static final String query = "query";
    public static final String albumList = "albumList";
    public static final String load = "load";
    /**
     * The field is named uplaod, but its value is "upload". The apk, audio and air media filter
     * maps reference it under this field name for their upload paths.
     */
    public static final String uplaod = "upload";
    public static final String download = "download";
    public static final String delete = "delete";
    public static final String deleteFolder = "deleteFolder";
    public static final String insert = "insert";
    public static final String move = "move";
    public static final String rename = "rename";
    public static final String update = "update";
    public static final String createfolder = "createfolder";
    public static final String play = "play";
    public static final String erase = "erase";
    public static final String eigenvalue = "eigenvalue";
    public static final String whatsapptype="whatsapptype";
    public static final String whatsappmedialist="whatsappmedialist";
    public static final String whatsappcontact="whatsappcontact";
    public static final String whatsappisbackup="whatsappisbackup";
    public static final String newmessagelist="newmessagelist";
    public static final String getgrouptask="getgrouptask";
    public static final String getContactHeaderImage="getContactHeaderImage";
    public static final String insertmessage = "insertmessage";
    public static final String getMessageAttachment = "getMessageAttachment";

    //default s
    public static final String isDefaultSMSApp = "isDefaultSMSApp";
    /**
     * The default SMS app keys appear in three forms, for checking, setting and resetting. Each
     * value repeats its field name exactly, case included.
     */
    public static final String setDefaultSMSApp = "setDefaultSMSApp";
    public static final String resetDefaultSMSApp = "resetDefaultSMSApp";
    //default e

    public static final String auth2code="auth2code";
    /**
     * Provider-specific variants of auth2code. CloudFitterMap binds each one to a path with the
     * same text.
     */
    public static final String pcloudauth2code="pcloudauth2code";
    public static final String boxauth2code="boxauth2code";

    //connect s
    public static final String phoneconnect = "phoneconnect";
    /**
     * ConnectionFilterMap binds each connection key to a path equal to "/" plus its value under
     * the connection model class.
     */
    public static final String disphoneconnect = "disphoneconnect";
    public static final String adbconnect = "adbconnect";
    public static final String findconnect = "findconnect";
    public static final String checkconnect = "checkconnect";
    public static final String checkonline = "checkonline";
    public static final String adddevice = "adddevice";
    /**
     * The field name is camel case, but the value is all lowercase "trustdevice". That value
     * matches the /trustdevice path.
     */
    public static final String trustDevice = "trustdevice";
    //connect e

    public static final String openappinfo = "openappinfo";
    /**
     * Used by FactoryResetFilterMap for its single /reset path.
     */
    public static final String reset="reset";
    public static final String flyshareindex="flyshareindex";
    /**
     * ContactFilterMap binds importvcf and exportvcf to /importvcf and /exportvcf.
     */
    public static final String importvcf = "importvcf";
    public static final String exportvcf = "exportvcf";

    /**
     * 权限设置需要使用到的key Start
     */
    public static final String checksecondarysdcardsettings = "checksecondarysdcardsettings";
    /**
     * These values copy their field names letter for letter, so anything that compares against
     * them must use the same spellings, such as "checkwhatsappstoragepermmsion".
     */
    public static final String checkpermission = "checkpermission";
    public static final String permissionSettings="permissionSettings";
    public static final String checkwhatsappstoragepermmsion = "checkwhatsappstoragepermmsion";
    public static final String checkwhatsapprestore = "checkwhatsapprestore";
    public static final String sharemeapk = "sharemeapk";
    /**End*/

    public static final String transferask = "transferask";
    public static final String transferretry = "transferretry";
    public static final String transfercancel = "transfercancel";
    public static final String transferanswer = "transferanswer";

}
