package com.zenrivio.serverlib.websocket;

/**
 * Platform of the remote side in NotifyConnectData. Nothing sets or reads a value yet (the
 * platform travels as the code string), so no constants are defined.
 */
public enum PlatformCode {
}
