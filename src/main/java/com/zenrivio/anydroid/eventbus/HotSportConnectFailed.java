package com.zenrivio.anydroid.eventbus;

/**
 * 热点连接失败
 */
public class HotSportConnectFailed {
}
