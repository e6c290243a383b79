/*
 * Supplies one cached thread pool through a holder-class singleton: SingletonHolder.instance is
 * created when the holder class first loads, and getExecutor builds the pool on its first call.
 */
package app.chat3;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPool {
	public ExecutorService executor = null;
	private ThreadPool() {}
	public ExecutorService getExecutor() {
		if(executor == null)
			executor=Executors.newCachedThreadPool();
		
		return executor;
	}
	public static class SingletonHolder {
		public static ThreadPool instance = new ThreadPool();
	}
}
