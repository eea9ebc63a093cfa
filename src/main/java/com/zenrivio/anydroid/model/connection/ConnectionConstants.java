/*
 * Empty final class that declares no constants, fields or methods.
 */
package com.zenrivio.anydroid.model.connection;

public final class ConnectionConstants {
}
