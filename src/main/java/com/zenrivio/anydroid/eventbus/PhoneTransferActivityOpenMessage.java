package com.zenrivio.anydroid.eventbus;

/**
 * 手机传输界面打开消息
 */
public class PhoneTransferActivityOpenMessage {
}
