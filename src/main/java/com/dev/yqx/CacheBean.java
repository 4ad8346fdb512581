/*
 * Keeps process-wide static state: the last known location and the logged-in client. The client is
 * lazily created under a lock and is never handed out as null.
 */
package com.dev.yqx;

import android.location.Location;

import com.dev.yqx.entity.Client;

/** 程序缓存数据 */
public class CacheBean {

    private static final Object lock = new Object();

    /** 定位信息 */
    public static Location location = null;

    /** 当前登录人员信息 */
    private static Client client = null;

    /**
     * 设置缓存的客户端信息
     *
     * @param c
     */
    public static void setClient(Client c) {
        synchronized(lock) {
            // Passing null stores an empty Client, so getClient() still returns an object.
            if (c == null) {
                client = new Client();
            } else {
                client = c;
            }
        }
    }

    /**
     * 返回缓存的客户端信息
     *
     * @return
     */
    public static Client getClient() {
        // The double check creates at most one Client even if several threads call this at once.
        if (client == null) {
            synchronized(lock) {
                if (client == null)
                    client = new Client();
            }
        }
        return client;
    }

    /**
     * 清空值
     */
    public static void clearCacheBean() {

        // Only the location is reset; the client stays cached.
        location = null;
    }
}
