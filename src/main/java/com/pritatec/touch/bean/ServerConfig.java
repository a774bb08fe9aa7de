/*
 * Keeps the server host and endpoint URLs in static fields; refreshUrls fills them, and they stay
 * null until it has run.
 */
package com.pritatec.touch.bean;

import com.pritatec.touch.util.Logger;

public class ServerConfig {

    public static String host;

    public static String apiVersion = "v1";

    /*******************
     * 资源接口
     *****************/
    public static String skinListUrl;
    public static String navListUrl;

    public static String reserved;

    public static void refreshUrls() {

        if (Logger.isDebugEnabled()) {
            host = "http://test.launcher.example";
        } else {
            host = "http://api.launcher.example";
        }
        // A system property points the app at another server, such as a local replacement.
        host = System.getProperty("touch.server.host", host);

        // With apiVersion v1, skinListUrl becomes the host followed by a fixed path ending in
        // /v1/skin/list; a changed apiVersion takes effect only on the next refreshUrls.
        skinListUrl = host + "/miliLauncher/" + apiVersion + "/skin/list";
        navListUrl = host + "/miliLauncher/" + apiVersion
                + "/app_recommend/nav/list";

        reserved = "";
    }

}
