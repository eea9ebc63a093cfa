package com.zenrivio.anydroid.bean.sms;

/**
 * One message of a conversation (ThreadsEntity.messageList). No code reads its members yet.
 */
public class SmsEntity {
}
