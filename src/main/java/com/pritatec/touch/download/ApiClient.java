/*
 * Runs HTTP requests described by ApiRequest on a shared pool of three threads and reports each
 * outcome to an ApiCallback. execute lazily creates the single client and submits an
 * ApiRequestTask. On a pool thread the task calls performRequest, which opens the connection,
 * applies configureConnection, writes any body and reads the reply into an ApiResponse. The task
 * then either delivers on that pool thread or posts itself to the main-thread handler, where
 * running again takes the delivery branch. I/O failures do not escape performRequest; they become
 * message resource ids.
 */
package com.pritatec.touch.download;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.pritatec.touch.LauncherApplication;
import com.pritatec.touch.R;
import com.pritatec.touch.util.AndroidUtils;
import com.pritatec.touch.util.Logger;
import com.pritatec.touch.util.NetworkUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * 统一的对服务器端调用的客户端
 */
public class ApiClient {

    /**
     * Pool threads come from ApiThreadFactory, so they run below normal priority.
     */
    private ApiClient() {
        threadPool = (ThreadPoolExecutor) Executors.newFixedThreadPool(3, new ApiThreadFactory(this));
    }


    private static ApiClient client;

    /**
     * The future is stored on the task as well as returned, so the task can check for cancellation
     * once its request has finished.
     */
    public Future<?> submit(final ApiRequest request, final ApiCallback callback) {
        ApiRequestTask task = new ApiRequestTask(request, callback);
        return task.future = threadPool.submit(task);
    }

    /**
     * Bound to the main looper: a task posted here runs again on the main thread, which selects
     * its delivery branch.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final ThreadPoolExecutor threadPool;

    public static enum HttpMethod {
        GET, POST, PUT, DELETE;
    }

    /**
     * 请求的body类型
     */
    public static enum BodyType {
        /** 默认为无 */
        NONE,
        /** json类型 */
        JSON;
    }

    /**
     * Static entry point; cancelling the returned future before performRequest returns suppresses
     * the callback.
     */
    public static Future<?> execute(ApiRequest request, ApiCallback callback) {
        ensureInstance();
        return client.submit(request, callback);
    }


    private static void ensureInstance() {
        if (client == null) {
            client = new ApiClient();
        }
    }

    /**
     * Sets timeouts, headers and method; it must run before writeBody and getResponseCode, because
     * both open the connection, after which these settings can no longer be changed.
     */
    public void configureConnection(HttpURLConnection urlConn, ApiRequest request) throws ProtocolException {
        String connectType = NetworkUtils.getNetworkType(LauncherApplication.getInstance());

        int defaultReadTimeout = 30000;
        int defaultConnectTimeout = 30000;

        defaultReadTimeout = request.readTimeout == -1 ? defaultReadTimeout : request.readTimeout;
        defaultConnectTimeout = request.connectTimeout == -1 ? defaultConnectTimeout : request.connectTimeout;
        // Off wifi both timeouts are multiplied by 1.6 and narrowed back to int, so 30000 becomes
        // 48000 and 10000 becomes 16000.
        if (!"wifi".equals(connectType)) {
            defaultReadTimeout *= 1.6f;
            defaultConnectTimeout *= 1.6f;
        }

        urlConn.setConnectTimeout(defaultConnectTimeout);
        urlConn.setReadTimeout(defaultReadTimeout);
        urlConn.setDoInput(true);

        // With customHeaders set, only the request's own headers are sent, or none if its map is
        // null; otherwise the fixed default set is used and the map is ignored.
        if (request.customHeaders) {
            if (request.headers != null) {
                for (Map.Entry<String, String> entry : request.headers
                        .entrySet()) {
                    urlConn.addRequestProperty(entry.getKey(),
                            entry.getValue());
                }
            }
        } else {
            urlConn.addRequestProperty("Charset", "UTF-8");
            urlConn.addRequestProperty("Content-Type", "application/x-javascript");
            urlConn.addRequestProperty("language", AndroidUtils.getLanguage(LauncherApplication.getInstance()));
            String buildType;
            if (Logger.isDebugEnabled()) {
                buildType = "debug";
            } else {
                buildType = "release";
            }
            urlConn.addRequestProperty("X-API-ID",
                    "android/" + LauncherApplication.getInstance().getVersionName() + "/" + AndroidUtils.getChannelId(LauncherApplication.getInstance())
                            + "/" + buildType);
        }

        // Only POST and PUT enable output, matching writeBody, which writes a body for these two
        // methods alone.
        if (request.method == HttpMethod.POST || request.method == HttpMethod.PUT) {
            urlConn.setDoOutput(true);

            if (request.bodyType == BodyType.JSON) {
                urlConn.addRequestProperty("Content-Type",
                        "application/json; charset=UTF-8");
                urlConn.setRequestProperty("Accept", "application/json");
            } else {
                urlConn.addRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded; charset=UTF-8");
            }
        }

        urlConn.setRequestMethod(request.method.name());
    }

    /**
     * Returns a response instead of throwing for I/O errors: success is set only for a 2xx code,
     * and any IOException, including a malformed URL, becomes a message id.
     */
    public ApiResponse performRequest(final ApiRequest request) {
        ApiResponse datas = new ApiResponse();
        URL url;
        HttpURLConnection urlConn = null;
        try {
            url = new URL(request.buildUrl());
            Logger.debug("HttpClient", "URL --- " + request.buildUrl());
            // When the network reports a proxy, the connection goes through a fixed HTTP proxy
            // address instead of connecting directly.
            if (NetworkUtils.isProxyEnabled(LauncherApplication.getInstance())) {
                urlConn = (HttpURLConnection) url.openConnection(new Proxy(
                        Proxy.Type.HTTP, new InetSocketAddress("10.0.0.172", 80)));
            } else {
                urlConn = (HttpURLConnection) url.openConnection();
            }

            configureConnection(urlConn, request);

            writeBody(urlConn, request);

            // getResponseCode sends the request and waits for the status; a timeout here lands in
            // the InterruptedIOException branch.
            int code = urlConn.getResponseCode();
            datas.code = code;

            Logger.debug("HttpClient", "code --- " + code);

            // Codes 200 to 299 count as success, for example 204; any other code, such as 304 or
            // 404, gives the error body and service_fail.
            if (200 <= code && code < 300) {
                datas.body = readInputStream(urlConn);
                Logger.debug("HttpClient", "Data --- " + datas.body);
                datas.success = true;
            } else {
                datas.errorBody = readErrorStream(urlConn);
                Logger.debug("HttpClient", "error --- " + datas.errorBody);
                datas.messageResId = R.string.service_fail;
            }

        } catch (IOException e) {
            e.printStackTrace();
            // UnknownHostException maps to no_net and InterruptedIOException, which includes
            // socket timeouts, to socket_fail; other I/O errors map to service_fail, and code
            // stays 0 if no status was read.
            if (e instanceof UnknownHostException) {
                datas.messageResId = R.string.no_net;
            } else if (e instanceof InterruptedIOException) {
                datas.messageResId = R.string.socket_fail;
            } else {
                datas.messageResId = R.string.service_fail;
            }
        } finally {
            if (urlConn != null) {
                urlConn.disconnect();
            }
        }

        return datas;
    }

    private String readErrorStream(HttpURLConnection urlConn) throws IOException {
        String result;
        InputStream inputStream = urlConn.getErrorStream();
        // An error reply without a body has no error stream.
        if (inputStream == null) {
            return null;
        }
        BufferedReader bufferReader = new BufferedReader(new InputStreamReader(inputStream));
        String temp;
        StringBuffer strBuffer = new StringBuffer();
        while ((temp = bufferReader.readLine()) != null) {
            strBuffer.append(temp);
        }
        result = strBuffer.toString();
        inputStream.close();
        return result;
    }

    /**
     * Joins the body's lines with no separator, so a reply of a, a line break and b comes back as
     * ab.
     */
    private String readInputStream(HttpURLConnection urlConn) throws IOException {
        String result;
        InputStream inputStream = urlConn.getInputStream();
        BufferedReader bufferReader = new BufferedReader(new InputStreamReader(inputStream));
        String temp;
        StringBuffer strBuffer = new StringBuffer();
        while ((temp = bufferReader.readLine()) != null) {
            strBuffer.append(temp);
        }
        result = strBuffer.toString();
        inputStream.close();
        return result;
    }

    /**
     * Writes the built body for POST and PUT only; an empty body writes nothing.
     */
    private void writeBody(HttpURLConnection urlConn, ApiRequest request) throws IOException {
        if (request.method == HttpMethod.POST || request.method == HttpMethod.PUT) {
            String query = request.buildBody();
            if (!TextUtils.isEmpty(query)) {
                OutputStream outputStream = urlConn.getOutputStream();
                outputStream.write(query.getBytes());
                outputStream.flush();
                outputStream.close();
            }
        }

    }

    /**
     * http请求结果回调
     */
    public interface ApiCallback {
        public void onSuccess(Object tag, String data);

        /**
         * statusCode is the HTTP status or 0 if none was read; msgId is a string resource id;
         * errorObjectData is the error body and may be null.
         */
        public void onFailure(Object tag, int statusCode, int msgId, String errorObjectData);
    }

    /**
     * http请求的主体
     */
    final class ApiRequestTask implements Runnable {

        final ApiRequest request;

        Future<?> future;

        private ApiCallback callback;

        private ApiResponse response;

        public ApiRequestTask(ApiRequest request, ApiCallback callback) {
            this.callback = callback;
            this.request = request;
        }

        /**
         * Serves two roles: on a pool thread it performs the request, and when reposted to the
         * main handler it only delivers the stored response.
         */
        public void run() {
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                deliver();
            } else {
                ApiResponse response = performRequest(this.request);
                this.response = response;
                // Cancelled.
                // The pool may run the task before submit has stored its future.
                if (future != null && future.isCancelled()) {
                } else if (this.request.postResult) {
                    // With postResult set, this same task is posted so the callback runs on the
                    // main thread; otherwise it runs on this pool thread.
                    mainHandler.post(this);
                } else {
                    deliver();
                }
                future = null;
            }
        }

        /**
         * Calls one callback method when a callback is set, then drops response and callback, so a
         * second call finds callback null and does nothing.
         */
        private void deliver() {
            if (callback != null) {
                if (response.success) {
                    callback.onSuccess(request.tag, response.body);
                } else {
                    callback.onFailure(request.tag, response.code, response.messageResId, response.errorBody);
                }
            }
            response = null;
            callback = null;
        }
    }

    /** 具体请求返回结果 */
    public class ApiResponse {
        public String body;

        public String errorBody;

        /**
         * HTTP status, or 0 when an exception came before the status was read.
         */
        public int code;

        public int messageResId;

        public boolean success;
    }
}
