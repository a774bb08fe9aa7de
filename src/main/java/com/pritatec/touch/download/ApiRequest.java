/*
 * Describes one API call (base URL, method, body type, headers, params and timeouts) and builds
 * the final URL and body text that ApiClient sends.
 */
package com.pritatec.touch.download;

import android.text.TextUtils;

import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiRequest {
    /** Key whose value, when present, is used as the whole query string or body. */
    public static final String NO_QUERY_PARAMS = "NULL";

    private final String url;
    protected final ApiClient.HttpMethod method;
    protected Object tag;
    protected ApiClient.BodyType bodyType = ApiClient.BodyType.NONE;
    protected Map<String, String> headers;
    protected Map<String, String> params;
    /**
     * When true, as the constructor sets it, ApiClient posts the callback to the main thread.
     */
    public boolean postResult;
    public boolean customHeaders;
    /**
     * -1 keeps the client's default of 30000 for this timeout.
     */
    protected int connectTimeout = -1;
    protected int readTimeout = -1;

    public ApiRequest(String url) {
        postResult = true;
        this.url = url;
        // This constructor sets GET, so buildUrl puts the params into the URL query.
        this.method = ApiClient.HttpMethod.GET;

    }

    public void setConnectTimeout(int timeout) {
        connectTimeout = timeout;
    }

    public String buildUrl() {
        String url;
        if (method == ApiClient.HttpMethod.GET) {
            String query = buildBody();
            if (!TextUtils.isEmpty(query)) {
                url = this.url + "?" + query;
            } else {
                url = this.url;
            }
        } else {
            url = this.url;
        }
        return url;
    }

    /**
     * Precedence: a raw value under NO_QUERY_PARAMS wins, then a JSON object for BodyType.JSON,
     * else form pairs; null or empty params give an empty string.
     */
    public String buildBody() {
        String query = "";
        if (params != null && params.size() > 0) {
            if (params.get(NO_QUERY_PARAMS) != null) {
                query = params.get(NO_QUERY_PARAMS);
            } else if (bodyType == ApiClient.BodyType.JSON) {
                Set<String> keys = params.keySet();
                JSONObject json = new JSONObject();
                for (String k : keys) {
                    try {
                        json.put(k, params.get(k));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                query = json.toString();
            } else {
                StringBuilder sb = new StringBuilder();
                Set<String> keys = params.keySet();
                for (String k : keys) {
                    // Keys and values are appended as given, without URL encoding, in map
                    // iteration order; {a=1, b=2} yields a=1&b=2& and the trailing ampersand is
                    // cut below.
                    sb.append(k).append("=").append(params.get(k)).append("&");
                }
                query = sb.substring(0, sb.length() - 1);
            }
        }
        return query;
    }

    public void setParams(Map<String, String> params) {
        // The map is stored, not copied, so later edits to it change what buildUrl and buildBody
        // produce.
        this.params = params;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
