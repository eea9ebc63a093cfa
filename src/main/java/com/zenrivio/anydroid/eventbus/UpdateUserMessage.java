/*
 * Field-less marker event, posted non-sticky through EventBusSendMsg.
 */
package com.zenrivio.anydroid.eventbus;

public class UpdateUserMessage  {
}
