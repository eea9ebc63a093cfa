package com.zenrivio.protocol.taskenum;

/**
 * Transfer task state. LinkTaskCodeWithEnum maps these to and from the codes 0 to 5, in this order.
 */
public enum TaskEnum {
    waiting,
    running,
    pause,
    failed,
    cancel,
    succeed
}
