/*
 * Gives the app one shared cached thread pool that runs each submitted task on a worker thread
 * rather than the caller's. getInstance returns the lazily created singleton, and execute hands
 * every task straight to the pool.
 */
package com.drarilix.bailingwo.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台线程池，任务不会在主线程上执行
 */
public class WorkerThreadPool {

    /**
     * A cached pool reuses idle threads and starts a new one when none is free, so tasks never
     * wait in a queue behind each other.
     */
    private final ExecutorService mPool = Executors.newCachedThreadPool();

    private WorkerThreadPool() {
    }

    /**
     * JVM class initialization creates exactly one instance, on the first call.
     */
    public static WorkerThreadPool getInstance() {
        return WorkerThreadPoolInner.sInstance;
    }

    private static class WorkerThreadPoolInner {
        private static final WorkerThreadPool sInstance = new WorkerThreadPool();
    }

    /**
     * Runs the task on a free worker thread. Only the parallel pool exists, so isSerial is not
     * used.
     */
    public void execute(Runnable runnable, boolean isSerial) {
        mPool.execute(runnable);
    }
}
