package com.zenrivio.anydroid.eventbus;

/**
 * 关闭通知消息
 */
public class CloseNotificationMessage {
}
