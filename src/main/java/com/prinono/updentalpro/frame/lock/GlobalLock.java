/*
 * Holds a single static reentrant read-write lock that every caller of getAuthLock shares.
 */
package com.prinono.updentalpro.frame.lock;

import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class GlobalLock {
    private static final ReadWriteLock AUTH_LOCK = new ReentrantReadWriteLock();

    public static ReadWriteLock getAuthLock() {
        return AUTH_LOCK;
    }
}
