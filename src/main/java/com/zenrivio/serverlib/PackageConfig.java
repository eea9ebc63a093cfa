/*
 * Holds a single shared constant naming an application package.
 */
package com.zenrivio.serverlib;

public class PackageConfig {
    /**
     * A compile-time constant, so referencing classes must be recompiled after changing it.
     */
    public static final String packageName = "com.zenrivio.anydroid";
}
