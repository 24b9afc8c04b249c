/*
 * Stand-in for the ad server of the pop layer (an outside ad service, not rebuilt here): a loopback
 * HTTP server that answers the page-config request and the pop request from a JSON data file
 * (see ads.json beside this file), read anew on every request, and serves a plain pop page that
 * reports show, click and close to the app's PopWebView.
 */
package adserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AdServer {
    private final HttpServer server;
    private final File dataFile;

    /** Starts on 127.0.0.1 at a free port. */
    public AdServer(File dataFile) throws IOException {
        this.dataFile = dataFile;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        JsonObject data = JsonParser.parseString(
                new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        if (path.endsWith("/pageinfo/v1/list")) {
            reply(exchange, 200, "application/json", pageConfig(data, query).toString());
        } else if (path.endsWith("/recommend")) {
            reply(exchange, 200, "application/json", pops(data, query).toString());
        } else if (path.equals("/pop") && query.containsKey("id")) {
            reply(exchange, 200, "text/html", popPage(query.get("id")));
        } else {
            reply(exchange, 404, "text/plain", "not found");
        }
    }

    /** {code, data:{openAll, pageList}}; an app_id missing from "appIds" gets code 1. */
    private JsonObject pageConfig(JsonObject data, Map<String, String> query) {
        boolean knownApp = false;
        for (JsonElement appId : data.getAsJsonArray("appIds")) {
            knownApp |= appId.getAsString().equals(query.get("app_id"));
        }
        JsonObject reply = new JsonObject();
        if (!knownApp) {
            reply.addProperty("code", 1);
            reply.addProperty("msg", "unknown app_id");
            return reply;
        }
        reply.addProperty("code", 0);
        reply.add("data", data.get("pageConfig"));
        return reply;
    }

    /**
     * {status_code, data:{sjpopfuceng:[...]}}: the pops of the page id in "extend" (all pops for
     * "all", and those marked "all" for any page), less the ids in "fatiguedegree". A url starting
     * with "/" points at this server.
     */
    private JsonObject pops(JsonObject data, Map<String, String> query) {
        String pageId = JsonParser.parseString(query.getOrDefault("extend", "{}"))
                .getAsJsonObject().get("page_id").getAsString();
        List<String> fatigued = Arrays.asList(query.getOrDefault("fatiguedegree", "").split(","));
        JsonArray pops = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("pops")) {
            JsonObject pop = element.getAsJsonObject();
            String popPage = pop.get("pageId").getAsString();
            boolean onPage = pageId.equals("all") || popPage.equals("all") || popPage.equals(pageId);
            if (!onPage || fatigued.contains(pop.get("id").getAsString())) continue;
            String url = pop.get("url").getAsString();
            if (url.startsWith("/")) pop.addProperty("url", baseUrl() + url);
            pops.add(pop);
        }
        JsonObject body = new JsonObject();
        body.add("sjpopfuceng", pops);
        JsonObject reply = new JsonObject();
        reply.addProperty("status_code", 0);
        reply.add("data", body);
        return reply;
    }

    private static String popPage(String id) {
        String js = "window.popLayer.%s('" + id + "')";
        return "<html><body style=\"margin:0;background:rgba(0,0,0,0.5)\">"
                + "<div style=\"margin:40% 10%;padding:24px;background:#ffffff;color:#222222;text-align:center\">"
                + "<p>Pop " + id + "</p>"
                + "<button onclick=\"" + String.format(js, "click") + "\">Open</button> "
                + "<button onclick=\"" + String.format(js, "close") + "\">Close</button></div>"
                + "<script>" + String.format(js, "show") + "</script></body></html>";
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) return query;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            query.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return query;
    }

    private static void reply(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
