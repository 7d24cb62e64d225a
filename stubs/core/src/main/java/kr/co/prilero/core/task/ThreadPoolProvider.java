// Stand-in for the framework's ThreadPoolProvider: one shared pool that grows as tasks hold threads.
package kr.co.prilero.core.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class ThreadPoolProvider
{
	private static final AtomicInteger _count = new AtomicInteger();

	private static final ThreadFactory _factory = r ->
	{
		Thread t = new Thread(r, "frame-pool-" + _count.incrementAndGet());
		t.setDaemon(true);
		return t;
	};

	private static final ExecutorService _pool = Executors.newCachedThreadPool(_factory);

	public static ExecutorService get(ThreadPoolType type)
	{
		return _pool;
	}
}
