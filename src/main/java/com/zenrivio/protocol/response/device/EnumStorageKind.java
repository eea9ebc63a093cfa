package com.zenrivio.protocol.response.device;

public enum EnumStorageKind {
    INTERNAL,
    SDCARD,
    SECONDARYSDCARD
}
