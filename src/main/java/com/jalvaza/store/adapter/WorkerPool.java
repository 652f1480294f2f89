/*
 * A shared background executor for loader tasks, reached through getInstance, which lazily creates
 * the instance under a class lock. The pool is built with core and maximum sizes of 3, a
 * keep-alive of 10000 ms, and a bounded queue of 1000.
 */
package com.jalvaza.store.adapter;

import com.jalvaza.utils.ThreadPoolExecutor;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class WorkerPool {
	public static WorkerPool wPool;
	
	public static synchronized WorkerPool getInstance() {
		if(wPool == null) {
			wPool = new WorkerPool();
		}
		return wPool;
	}
	
    private ThreadPoolExecutor mPoolExecutor = new ThreadPoolExecutor(3, 3,
            10000L, TimeUnit.MILLISECONDS, new ArrayBlockingQueue<Runnable>(1000));

    public WorkerPool() {
        // Lets idle threads time out.
        mPoolExecutor.allowCoreThreadTimeOut(true);
    }

    public Future<?> submit(Runnable task) {
        return mPoolExecutor.submit(task);
    }

    public void execute(WorkRunnable command) {
        mPoolExecutor.execute(command);
    }
    
    public void shutdown() {
    	mPoolExecutor.shutdown();
    }

    /**
     * A WorkRunnable argument selects this overload, which calls cancel before removing the task.
     * A plain Runnable reaches the later remove, which only removes.
     */
    public void remove(WorkRunnable task) {
        // Cancel and remove this task from the pool
        task.cancel();
        mPoolExecutor.remove(task);
    }

	public void execute(Runnable task) {
		mPoolExecutor.execute(task);
		
	}
	
	public void remove(Runnable task) {
		mPoolExecutor.remove(task);
	}
}
