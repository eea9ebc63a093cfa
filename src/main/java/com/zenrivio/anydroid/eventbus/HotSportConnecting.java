package com.zenrivio.anydroid.eventbus;

/**
 * 连接热点中
 */
public class HotSportConnecting {
}
