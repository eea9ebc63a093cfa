/*
 * Connection kinds; CheckWiFi proceeds only on TYPE_WIFI and treats a null type as
 * TYPE_NOCONNECTE.
 */
package com.zenrivio.anydroid.model.connection;

public enum InternetType {
    TYPE_MOBILE,
    TYPE_WIFI,

    TYPE_NOCONNECTE
}
