/*
 * Runs posted Runnables one at a time, in posting order, on the Looper of the thread that
 * constructed the queue. Only the head of the list is ever scheduled. A plain task is scheduled by
 * sending an empty message to the handler. A postIdle task is scheduled by registering the handler
 * as an idle handler, so it waits until the message queue has nothing else pending. After each
 * task, processNext schedules the next head. The list is guarded by its own lock, and each task
 * runs outside that lock so it can post further tasks.
 */
package com.pritatec.touch.dialog;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;

import java.util.LinkedList;

public class TaskQueue
{
    private class QueueHandler extends Handler
            implements MessageQueue.IdleHandler
    {

        @Override
        public void handleMessage(Message message)
        {
            Runnable runnable;
            synchronized (tasks)
            {
                // A message that arrives after the list has emptied is ignored.
                if(tasks.size() == 0)
                    return;
                runnable = tasks.removeFirst();
            }
            runnable.run();
            synchronized (tasks)
            {
                processNext();
            }
        }

        @Override
        public boolean queueIdle()
        {
            handleMessage(null);
            // Returning false unregisters the idle handler after this single call. Each idle task
            // at the head registers it again through processNext.
            return false;
        }

        private QueueHandler()
        {
        }

    }

    /** Marks a task that runs only once the message queue is idle. */
    private class TaskWrapper
            implements Runnable
    {

        @Override
        public void run()
        {
            task.run();
        }

        Runnable task;

        TaskWrapper(Runnable runnable)
        {
            task = runnable;
        }
    }


    public TaskQueue()
    {
        tasks = new LinkedList<>();
        // The queue and the handler both bind to the constructing thread, which must already have
        // a Looper.
        queue = Looper.myQueue();
        handler = new QueueHandler();
    }

    public void post(Runnable runnable)
    {
        synchronized (tasks)
        {
            tasks.add(runnable);
            // A size of 1 means the list was empty and nothing was scheduled. Example: post A and
            // then B before A runs, and A is scheduled while B waits until processNext runs after
            // A.
            if(tasks.size() == 1)
                processNext();
        }
    }

    public void postIdle(Runnable runnable)
    {
        post(new TaskWrapper(runnable));
    }

    void processNext()
    {
        // Must be called with the tasks lock held; both callers hold it. Only the head is
        // inspected.
        if(tasks.size() > 0)
            if(tasks.getFirst() instanceof TaskWrapper)
                queue.addIdleHandler(handler);
            else
                handler.sendEmptyMessage(1);
    }

    private LinkedList<Runnable> tasks;
    private MessageQueue queue;
    private QueueHandler handler;

}
