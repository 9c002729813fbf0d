/*
 * Runs background work on two shared fixed-size thread pools: one of ten threads for general tasks
 * and one of five threads for tasks passed to submitFileRunnable. Every method is synchronized on
 * the class, so swapping in a new pool cannot interleave with shutdownAll. A pool that has been
 * shut down is rebuilt on the next submit to it.
 */
package com.ixrerex.jone.http;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池
 *
 */
public class ExecutorServiceUtil {
    private static ExecutorService executorService = Executors.newFixedThreadPool(10);
    private static ExecutorService executorServiceFile = Executors.newFixedThreadPool(5);

    /**
     * 关闭线程池
     */
    public synchronized static void shutdownAll() {
        // shutdown stops new tasks from being accepted. shutdownNow then interrupts running tasks
        // and drops queued ones, and the list of dropped tasks it returns is ignored.
        executorService.shutdown();
        executorService.shutdownNow();
        executorServiceFile.shutdown();
        executorServiceFile.shutdownNow();
    }

    /**
     * 提交线程
     */
    public synchronized static void submit(Runnable run) {
        //如果线程池已经关闭 则重新建立new
        if (executorService.isShutdown()) {
            executorService = Executors.newFixedThreadPool(10);
        }

        executorService.submit(run);

    }

    public synchronized static void submitFileRunnable(Runnable run) {
        //如果线程池已经关闭 则重新建立new
        if (executorServiceFile.isShutdown()) {
            executorServiceFile = Executors.newFixedThreadPool(5);
        }

        executorServiceFile.submit(run);
    }

}
