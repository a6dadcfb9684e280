/*
 * Runs scan requests on a small shared thread pool. A lazily created singleton holds a
 * RequestFactory that turns each BaseScanRequest into a Runnable, and execute hands that Runnable
 * to the static ThreadPoolExecutor. The pool and its queue are static, so they live for the whole
 * process no matter which context created the singleton.
 */
package com.evledex.scanlib.request;

import android.content.Context;

import com.evledex.scanlib.net.http.RequestFactory;
import com.evledex.scanlib.request.task.BaseScanRequest;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Description:启动网络请求线程
 */
public final class ScanTaskExecutor {
    private static ScanTaskExecutor instance;
    private static String tag = "b";
    /**
     * The queue is bounded to 5 waiting tasks. With 2 core threads busy, submissions three to
     * seven queue up and the eighth starts the third thread. A ninth while all are busy is
     * rejected by the default AbortPolicy with RejectedExecutionException.
     */
    private static final BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<>(5);
    private static final ThreadFactory threadFactory = new ThreadFactoryImpl();

    /**
     * Threads beyond the 2 core ones are reclaimed after 5 seconds idle.
     */
    private static final ThreadPoolExecutor executor = new ThreadPoolExecutor(2, 3, 5,
            TimeUnit.SECONDS, taskQueue, threadFactory);

    private RequestFactory requestHandler;

    private static class ThreadFactoryImpl implements ThreadFactory {
        private final AtomicInteger threadCount = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            // Each thread gets a numbered name and a 128 KB stack size request, and runs one step
            // below normal priority.
            Thread thread = new Thread(null, r, "Registration AsyncTask #" + threadCount.getAndIncrement(), 128 * 1024);
            thread.setPriority(Thread.NORM_PRIORITY - 1);
            return thread;
        }
    }

    private ScanTaskExecutor(Context context) {
        requestHandler = new RequestFactory(context);
    }

    /**
     * Only the context from the first call is used. Later calls return the existing instance
     * whatever context they pass.
     */
    public static ScanTaskExecutor getInstance(Context context) {
        if (instance == null) {
            synchronized (ScanTaskExecutor.class) {
                if (instance == null) {
                    instance = new ScanTaskExecutor(context);
                }
            }
        }
        return instance;
    }


    /**
     * 调用Runnable并启动线程
     */
    public void execute(BaseScanRequest request) {
        // When createRunnable returns null, the request is dropped silently and never reaches the
        // pool.
        Runnable runnable = requestHandler.createRunnable(request);
        if (null != runnable) {
            executor.execute(runnable);
        }
    }

}
