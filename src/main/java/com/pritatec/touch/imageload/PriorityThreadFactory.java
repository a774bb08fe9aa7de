/*
 * Makes the download pool's threads one step below normal priority, keeping default names so that
 * LoadTask.run routes them to downloading rather than decoding.
 */
package com.pritatec.touch.imageload;

import java.util.concurrent.ThreadFactory;

class PriorityThreadFactory implements ThreadFactory {
	final ImageEngine engine;
	PriorityThreadFactory(ImageEngine engine) {
		this.engine = engine;
	}

	@Override
	public Thread newThread(Runnable r) {
		Thread thread = new Thread(r);
		thread.setPriority(Thread.NORM_PRIORITY - 1);
		return thread;
	}
}
