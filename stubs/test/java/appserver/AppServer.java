/*
 * Small working replacement for the app's own server (the skin list, the recommended apps, the
 * covers, icons, theme zips and APKs), which can't be had here: an HTTP server on 127.0.0.1 over
 * the catalogue in stubs/catalogue. Each skin is a folder holding skin.json (id, name, price,
 * describe, package_name), cover.png and, but for the default skin, manifest.xml and touch/; each
 * app is a folder holding app.json (id, name, package_full_name, type, describe), icon.png and
 * app.apk. Lists are paged by page_index (from 0) and page_size; a theme zip is built from the
 * skin's folder as <folder>/manifest.xml and <folder>/touch/...; files go out with their length.
 * Point the app at it with the system property touch.server.host set to url().
 */
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class AppServer {

    private final File catalogue;
    private final HttpServer server;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private AppServer(File catalogue) throws IOException {
        this.catalogue = catalogue;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
    }

    /** Starts a server over the catalogue folder on a free port of 127.0.0.1. */
    public static AppServer start(File catalogue) throws IOException {
        AppServer appServer = new AppServer(catalogue);
        appServer.server.start();
        return appServer;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The paths and queries asked for so far, in order. */
    public List<String> requests() {
        return new ArrayList<>(requests);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(query == null ? path : path + "?" + query);
        try {
            Map<String, String> params = params(query);
            if (path.equals("/miliLauncher/v1/skin/list")) {
                send(exchange, 200, "application/json", list("skins", "skin.json", "skin", params));
            } else if (path.equals("/miliLauncher/v1/app_recommend/nav/list")) {
                send(exchange, 200, "application/json", list("apps", "app.json", "recommend_app", params));
            } else if (path.startsWith("/skins/") && path.endsWith("/theme.zip")) {
                File folder = new File(catalogue, path.substring(1, path.length() - "/theme.zip".length()));
                if (!new File(folder, "manifest.xml").isFile()) {
                    notFound(exchange);
                } else {
                    send(exchange, 200, "application/zip", themeZip(folder));
                }
            } else {
                File file = new File(catalogue, path.substring(1));
                if (path.contains("..") || !file.isFile()) {
                    notFound(exchange);
                } else {
                    send(exchange, 200, path.endsWith(".png") ? "image/png" : "application/vnd.android.package-archive",
                            Files.readAllBytes(file.toPath()));
                }
            }
        } catch (JSONException e) {
            send(exchange, 500, "application/json", "{\"code\":500}".getBytes(StandardCharsets.UTF_8));
        }
    }

    private void notFound(HttpExchange exchange) throws IOException {
        send(exchange, 404, "application/json", "{\"code\":404}".getBytes(StandardCharsets.UTF_8));
    }

    /** One page of the folder's entries, sorted by id, in the reply the app parses. */
    private byte[] list(String kind, String infoName, String key, Map<String, String> params) throws IOException, JSONException {
        List<JSONObject> entries = new ArrayList<>();
        File[] folders = new File(catalogue, kind).listFiles(File::isDirectory);
        for (File folder : folders == null ? new File[0] : folders) {
            JSONObject entry = new JSONObject(new String(Files.readAllBytes(new File(folder, infoName).toPath()), StandardCharsets.UTF_8));
            String base = url() + "/" + kind + "/" + folder.getName();
            if (kind.equals("skins")) {
                entry.put("icon_url", base + "/cover.png");
                entry.put("file_url", base + "/theme.zip");
            } else {
                entry.put("icon", base + "/icon.png");
                entry.put("url", base + "/app.apk");
            }
            entries.add(entry);
        }
        entries.sort((a, b) -> Integer.compare(a.optInt("id"), b.optInt("id")));
        int size = Integer.parseInt(params.getOrDefault("page_size", "10"));
        int index = Integer.parseInt(params.getOrDefault("page_index", "0"));
        JSONArray page = new JSONArray();
        for (int i = index * size; i < Math.min(entries.size(), (index + 1) * size); i++) {
            page.put(entries.get(i));
        }
        return new JSONObject().put("code", 0).put(key, page).toString().getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] themeZip(File folder) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            String top = folder.getName() + "/";
            zip.putNextEntry(new ZipEntry(top));
            zip.closeEntry();
            addFile(zip, top + "manifest.xml", new File(folder, "manifest.xml"));
            File touch = new File(folder, "touch");
            zip.putNextEntry(new ZipEntry(top + "touch/"));
            zip.closeEntry();
            File[] images = touch.listFiles();
            if (images != null) {
                Arrays.sort(images);
                for (File image : images) {
                    addFile(zip, top + "touch/" + image.getName(), image);
                }
            }
        }
        return bytes.toByteArray();
    }

    private static void addFile(ZipOutputStream zip, String name, File file) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(Files.readAllBytes(file.toPath()));
        zip.closeEntry();
    }

    private static Map<String, String> params(String query) {
        Map<String, String> params = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        return params;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
