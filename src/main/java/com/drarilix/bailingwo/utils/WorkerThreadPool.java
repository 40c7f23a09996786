package com.drarilix.bailingwo.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台线程池，任务不会在主线程上执行
 */
public class WorkerThreadPool {

    /**
     * Independent tasks run here side by side.
     */
    private final ExecutorService mPool = Executors.newCachedThreadPool();

    /**
     * Tasks that must not overlap run here one at a time, in the order they were given.
     */
    private final ExecutorService mSerialPool = Executors.newSingleThreadExecutor();

    private WorkerThreadPool() {
    }

    /**
     * JVM class initialization creates exactly one instance, on the first call.
     */
    public static WorkerThreadPool getInstance() {
        return WorkerThreadPoolInner.sInstance;
    }

    public static class WorkerThreadPoolInner {
        private static final WorkerThreadPool sInstance = new WorkerThreadPool();
    }

    /**
     * @param isSerial true queues the task behind the other serial tasks; false runs it at once
     *                 on a free worker thread
     */
    public void execute(Runnable runnable, boolean isSerial) {
        if (runnable == null) {
            return;
        }
        if (isSerial) {
            mSerialPool.execute(runnable);
        } else {
            mPool.execute(runnable);
        }
    }
}
