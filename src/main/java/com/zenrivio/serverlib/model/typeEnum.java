package com.zenrivio.serverlib.model;

/**
 * Kind of body a ResponseData carries.
 */
public enum typeEnum {
    INPUTSTREAM,
    JSONSTRING,
    TEXT
}
