package com.zenrivio.anydroid.daemonservice;

/**
 *
 * <p>
 * Description: 服务状态
 */

public enum  ServiceLifecycle {
    stop, running,preRunning;
}
