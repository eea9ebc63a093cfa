/*
 * Creates an IModel by reflection from a class name; an instance that is not an IModel fails the
 * cast with ClassCastException.
 */
package com.zenrivio.anydroid.model.common;

import app.util2.ReflectUtil;

public class Factory {
    public static IModel create(String className) {
        return (IModel) ReflectUtil.newInstanceByName(className);
    }
}
