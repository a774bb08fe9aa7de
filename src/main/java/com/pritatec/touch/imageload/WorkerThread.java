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
		// notify is only sent when the thread is waiting.
		if(getState() == State.WAITING){
			synchronized(lock){
				lock.notify();
			}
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
						lock.wait();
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
