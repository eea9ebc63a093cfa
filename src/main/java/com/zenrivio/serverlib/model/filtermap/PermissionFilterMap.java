/*
 * Registers three PermissionModel routes in the shared classPool, each a new ReflectClassMethod
 * holding the class and method names as strings. RequestMapping calls map once, after the media,
 * message and device mappers.
 */
package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

public class PermissionFilterMap implements IFilterMap {

    @Override
    public void map(Map<String, ReflectClassMethod> classPool) {
        ReflectClassMethod checkpermissionRoute = new ReflectClassMethod();
        checkpermissionRoute.setClassName("com.zenrivio.anydroid.model.permission.PermissionModel");
        checkpermissionRoute.setMethod("checkpermission");
        classPool.put("/checkpermission", checkpermissionRoute);

        // The key is all lower case but the method string is permissionSettings with a capital S;
        // only the key must match the incoming path.
        ReflectClassMethod permissionsettingsRoute = new ReflectClassMethod();
        permissionsettingsRoute.setClassName("com.zenrivio.anydroid.model.permission.PermissionModel");
        permissionsettingsRoute.setMethod("permissionSettings");
        classPool.put("/permissionsettings", permissionsettingsRoute);

        ReflectClassMethod checksecondarysdcardsettingsRoute = new ReflectClassMethod();
        checksecondarysdcardsettingsRoute.setClassName("com.zenrivio.anydroid.model.permission.PermissionModel");
        checksecondarysdcardsettingsRoute.setMethod("checksecondarysdcardsettings");
        classPool.put("/checksecondarysdcardsettings", checksecondarysdcardsettingsRoute);


    }
}
