/*
 * Thread factory that names threads with a prefix and a per-factory counter: the prefix Task gives
 * Task-1, then Task-2. The atomic counter keeps the numbers distinct across concurrent calls.
 */
package com.pelrara.android.common;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class NamedThreadFactory implements ThreadFactory {
	private final String namePrefix;
	private final AtomicInteger threadCount;
	
	public NamedThreadFactory(String namePrefix) {
		this.threadCount = new AtomicInteger(0);
		this.namePrefix = namePrefix;
	}

	@Override
	public Thread newThread(Runnable task) {
		return new Thread(task, "" + namePrefix + '-' + threadCount.incrementAndGet());
	}
}
