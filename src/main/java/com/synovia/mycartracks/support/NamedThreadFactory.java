/*
 * Names each new thread by its mode. Mode 0 gives "AsyncTask #n" counting from 1. Mode 1 gives
 * "arch_disk_io_n" counting from 0, and any other mode gives the same name counting from 1. The
 * atomic counter gives concurrent newThread calls distinct numbers.
 */
package com.synovia.mycartracks.support;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A named thread factory.
 */
public final class NamedThreadFactory implements ThreadFactory {
    public final int mode;
    public final AtomicInteger threadCounter;

    public NamedThreadFactory(int i) {
        this.mode = i;
        switch (i) {
            case 1:
                this.threadCounter = new AtomicInteger(0);
                return;
            default:
                this.threadCounter = new AtomicInteger(1);
                return;
        }
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        switch (mode) {
            case 0:
                return new Thread(runnable, "AsyncTask #" + this.threadCounter.getAndIncrement());
            default:
                Thread thread = new Thread(runnable);
                thread.setName("arch_disk_io_" + this.threadCounter.getAndIncrement());
                return thread;
        }
    }
}
