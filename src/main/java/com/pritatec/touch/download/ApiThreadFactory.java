/*
 * Creates plain threads for the ApiClient pool, each set one step below normal priority.
 */
package com.pritatec.touch.download;

import java.util.concurrent.ThreadFactory;

class ApiThreadFactory implements ThreadFactory {

    final ApiClient client;

    ApiThreadFactory(ApiClient apiClient) {
        this.client = apiClient;
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread thread = new Thread(r);
        thread.setPriority(Thread.NORM_PRIORITY - 1);
        return thread;
    }
}
