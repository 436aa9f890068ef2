/*
 * Runs keyed upload tasks on a pool of five threads per manager and remembers which keys are in
 * flight. Subclasses submit a task under a key, ask whether a key is running, and release the key
 * when the task ends. All three calls are synchronized on the manager.
 */
package cc.velroro.circle.network;

import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public abstract class UploadTaskManager<T> {

	private final String TAG = "MultiUpload";

	private final int MAX_THREADS = 5;
	private final Executor executor = Executors.newFixedThreadPool(MAX_THREADS);
	private HashMap<String, Runnable> runningTasks = new HashMap<String, Runnable>();

	protected final synchronized void submitTask(String key, Runnable task) {
		executor.execute(task);
		runningTasks.put(key, task);
	}

	/**
	 * Only drops the key; a task already running on the pool is not interrupted.
	 */
	protected final synchronized void cancelTask(String key) {
		if (runningTasks.containsKey(key)) {
			String result = key + " 图片被移除线程池...";
			runningTasks.remove(key);
		}
	}

	protected final synchronized boolean isTaskRunning(String key) {
		if (runningTasks.containsKey(key)) {
			String message = key + "图片已在线程池中上传...";
			return true;
		} else {
			return false;
		}
	}

}
