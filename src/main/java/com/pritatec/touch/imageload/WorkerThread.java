package com.pritatec.touch.imageload;

import java.util.concurrent.ConcurrentLinkedQueue;

public class WorkerThread extends Thread {
	final ConcurrentLinkedQueue<Runnable> taskQueue = new ConcurrentLinkedQueue<Runnable>();
	final Object lock = new Object();
	
	public WorkerThread(String name){
		super(name);
	}
	
	public void enqueue(Runnable task){
		taskQueue.offer(task);
		// Sent under the lock that run holds from its empty check to its wait, so it is never lost.
		synchronized(lock){
			lock.notify();
		}
	}
	
	@Override
	public void run() {
		
		while(!isInterrupted()){
			// Tasks run one at a time in FIFO order, so all decoding is serial.
			Runnable task = taskQueue.poll();
			if(task == null){
				synchronized(lock){
					try {
						if(taskQueue.isEmpty()){
							lock.wait();
						}
					} catch (InterruptedException e) {
						// The caught interrupt clears the interrupted status, so the loop keeps
						// running.
						e.printStackTrace();
					}
				}
			}else{
				task.run();
			}
		}
	}
}
