package com.Talriza.Util;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Every pool registers itself in a static table keyed by its creation time, so shutdownAll can
 * reach it. shutdown removes the entry.
 */
public class ThreadPool {
	private static Hashtable<Long, ThreadPool> pools = new Hashtable<Long, ThreadPool>(5);
	private ExecutorService executorService = null;
	private long index = 0;
	private ArrayList<Future<?>> futureList = null;

	/**
	 * Constructor, can't be called publicly, must use getNewInstance
	 */
	private ThreadPool(int poolSize) {
		executorService = Executors.newFixedThreadPool(poolSize);
		futureList = new ArrayList<Future<?>>(30);
		index = System.currentTimeMillis();
		// Two pools created in the same millisecond share a key, so the later one replaces the
		// earlier in the table.
		pools.put(Long.valueOf(index), this);
	}

	/**
	 * Get a new instance of ThreadPool
	 * 
	 * @return ThreadPool will return a new instance of ThreadPool
	 */
	public static ThreadPool getNewInstance(int poolSize) {
		return new ThreadPool(poolSize);
	}

	/**
	 * It will put the runnable in the runner, given runnable
	 * 
	 * @param runnable
	 * @return Future<?> object
	 */
	public Future<?> execute(Runnable runnable) {
		Future<?> future = executorService.submit(runnable);
		// Futures are kept until cancelTasks clears them, so the list grows with every submitted
		// task.
		futureList.add(future);
		return future;
	}

	/**
	 * To cancel all pending tasks
	 */
	public void cancelTasks() {
		int i, n;

		if (futureList != null) {
			n = futureList.size();
			for (i = 0; i < n; i++)
				futureList.get(i).cancel(true);
			futureList.clear();
		}
	}

	/**
	 * Shutdown the threadpool.
	 * 
	 * NOTE : You should call it only after finishing all the task.
	 */
	public void shutdown() {
		if (executorService != null) {
			// Shutting down first stops new tasks from being accepted while the pending ones are
			// cancelled.
			executorService.shutdown();
		}

		cancelTasks();// cancel all tasks

		try {
			if (executorService != null) {
				// Waits up to 2 s for running tasks, then interrupts them and waits up to 3 s
				// more, about 5 s in all.
				if (!executorService.awaitTermination(2, TimeUnit.SECONDS)) {
					executorService.shutdownNow();

					if (!executorService.awaitTermination(3, TimeUnit.SECONDS))
						System.err.println("Pool did not terminate : " + index);
				}

				executorService = null;
			}
		} catch (InterruptedException ie) {
			if (executorService != null)
				executorService.shutdownNow();
		}

		pools.remove(Long.valueOf(index));
	}

	/**
	 * It will shutdown all ThreadPools ever created
	 * 
	 * NOTE : You should call it only after finishing all the tasks.
	 */
	public static void shutdownAll() {
		// Runs on its own thread because each pool's shutdown may block for up to 5 seconds.
		Thread t = new Thread(new Runnable() {
			public void run() {
				// pools are keyed by creation time; copy since shutdown() removes entries
				for (ThreadPool pool : new ArrayList<ThreadPool>(pools.values())) {
					pool.shutdown();
				}
			}
		});
		t.start();
	}

}
