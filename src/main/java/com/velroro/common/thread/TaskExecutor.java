/*
 * Runs submitted tasks on a shared fixed pool of two threads, each made by PriorityThreadFactory
 * at one below normal priority. execute queues a task on that pool, and getThreadPool hands out
 * the same executor for callers that need an Executor directly.
 */
package com.velroro.common.thread;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class TaskExecutor {
    private static final String TAG = TaskExecutor.class.getSimpleName();

    private static final Executor threadPool;
    private static final Executor singleExecutor;

    private TaskExecutor() {
    }

    static {
        threadPool = Executors.newFixedThreadPool(2, new PriorityThreadFactory());
        singleExecutor = Executors.newSingleThreadExecutor();
    }

    public static void execute (Runnable r) {
        threadPool.execute(r);
    }
    
    public static Executor getThreadPool () {
    	return threadPool;
    }
    
    private static final class PriorityThreadFactory implements ThreadFactory {
        @Override  
        public final Thread newThread(Runnable r) {  
            Thread t = new Thread(r);  
            // Thread.NORM_PRIORITY is 5, so pool threads run at priority 4.
            t.setPriority(Thread.NORM_PRIORITY - 1);  
  
            return t;  
        }
    }
}
