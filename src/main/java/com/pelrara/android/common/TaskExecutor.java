/*
 * Shared pool of five threads named Task-N behind an unbounded queue, so extra work waits in the
 * queue instead of starting more threads. All entry points feed this one executor; submit returns
 * a Future, while execute, runInBackground and executeWithPriority return nothing.
 */
package com.pelrara.android.common;

import android.annotation.SuppressLint;

import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

@SuppressLint("InlinedApi")
public class TaskExecutor {
	
    public static final ThreadPoolExecutor executor;
    static {
        executor = new ThreadPoolExecutor(5, //core_pool_size
										  5, //max_pool_size
										  1L, //keep_alive
										  TimeUnit.MINUTES, //keep_alive time_unit
										  new LinkedBlockingQueue<Runnable>(), //work_queue
										  new NamedThreadFactory("Task")); //thread_factory
    }
    
    public static Future<?> submit(Runnable task) {
        return executor.submit(task);
    }
    
    public static void execute(Runnable task) {
        executor.execute(task);
    }

    public static void runInBackground(Runnable task) {
        execute(task);
    }

    public static void executeWithPriority(final Runnable r, final int priority) {
        execute(new Runnable() {
            @Override
			public void run() {
                Thread currentThread = Thread.currentThread();
                int oldPriority = currentThread.getPriority();
                currentThread.setPriority(priority);

                try {
                    r.run();
                } finally {
                    // Pool threads are reused, so the old priority is restored even if the task
                    // throws, which keeps it from carrying over to later tasks.
                    currentThread.setPriority(oldPriority);
                }
            }
        });
    }
}
