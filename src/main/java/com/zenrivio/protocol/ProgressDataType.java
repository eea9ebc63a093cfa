package com.zenrivio.protocol;

/**
 * Direction of a progress row; title marks a heading row in the lists.
 */
public enum ProgressDataType {
    send,
    receive,
    title
}
