// Stand-in for the SDK's remote servers (the strategy server and the promo ad server), which are not rebuilt: a small
// HTTP server on 127.0.0.1 that answers the requests the code builds with the data files in stubs/server.
package standin;

import com.galvotor.network.HttpRequest;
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
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Routes by the request path's last segment: getSrcPrio answers with strategy.json, getDlAd with promo_ads.json
 * (where "{server}" stands for this server's address), each with the "list" entries of the request's sids only (and of
 * its sType, where an entry gives one), and /files/NAME serves stubs/server/files/NAME. Replies carry
 * Last-Modified from the data file, and a request whose If-Modified-Since is not older gets 304. Starting it sets
 * the setting "pkx.server" that points the SDK's request URLs here.
 */
public final class StandInServer {

    public static final String SETTING = HttpRequest.SERVER_SETTING;

    private static HttpServer sServer;

    private StandInServer() {
    }

    /** Starts the server once on a free port of 127.0.0.1 and returns its address, e.g. http://127.0.0.1:41234. */
    public static synchronized String start() throws IOException {
        if (sServer == null) {
            sServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            sServer.createContext("/", StandInServer::handle);
            sServer.start();
        }
        System.setProperty(SETTING, "http://127.0.0.1:" + sServer.getAddress().getPort());
        return System.getProperty(SETTING);
    }

    public static synchronized void stop() {
        if (sServer != null) {
            sServer.stop(0);
            sServer = null;
            System.clearProperty(SETTING);
        }
    }

    private static File dataDir() {
        return new File(System.getProperty("pkx.server.data", "stubs/server"));
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        File file;
        String type;
        if (path.endsWith("/getSrcPrio")) {
            file = new File(dataDir(), "strategy.json");
            type = "application/json";
        } else if (path.endsWith("/getDlAd")) {
            file = new File(dataDir(), "promo_ads.json");
            type = "application/json";
        } else if (path.startsWith("/files/")) {
            file = new File(new File(dataDir(), "files"), new File(path).getName());
            type = path.endsWith(".mp4") ? "video/mp4" : path.endsWith(".png") ? "image/png" : "application/octet-stream";
        } else {
            file = null;
            type = null;
        }
        try {
            if (file == null || !file.isFile()) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            SimpleDateFormat gmt = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
            gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
            long modified = file.lastModified() / 1000 * 1000;
            exchange.getResponseHeaders().set("Last-Modified", gmt.format(new Date(modified)));
            String since = exchange.getRequestHeaders().getFirst("If-Modified-Since");
            if (since != null && !type.startsWith("image") && !type.startsWith("video")) {
                try {
                    if (gmt.parse(since).getTime() >= modified) {
                        exchange.sendResponseHeaders(304, -1);
                        return;
                    }
                } catch (java.text.ParseException ignored) {
                    // an unreadable date asks for the whole reply
                }
            }
            byte[] body = Files.readAllBytes(file.toPath());
            if (type.equals("application/json")) {
                body = answer(new String(body, StandardCharsets.UTF_8), exchange.getRequestURI().getRawQuery())
                        .replace("{server}", System.getProperty(SETTING, "")).getBytes(StandardCharsets.UTF_8);
            }
            send(exchange, 200, type, body);
        } finally {
            exchange.close();
        }
    }

    /** The data file's reply with only the list entries whose sid the request lists and whose sType, if any, it asks. */
    private static String answer(String data, String query) throws IOException {
        List<String> sids = Arrays.asList(param(query, "sid").split(","));
        String sType = param(query, "sType");
        try {
            JSONObject reply = new JSONObject(data);
            JSONObject datas = reply.getJSONObject("response").getJSONObject("datas");
            JSONArray list = datas.getJSONArray("list");
            JSONArray kept = new JSONArray();
            for (int i = 0; i < list.length(); i++) {
                JSONObject entry = list.getJSONObject(i);
                if (sids.contains(entry.optString("sid")) && (!entry.has("sType") || entry.getString("sType").equals(sType))) {
                    kept.put(entry);
                }
            }
            datas.put("list", kept);
            if (datas.has("total")) {
                datas.put("total", kept.length());
            }
            return reply.toString();
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static String param(String query, String name) throws IOException {
        Matcher m = Pattern.compile("(?:^|&)" + name + "=([^&]*)").matcher(query == null ? "" : query);
        return m.find() ? URLDecoder.decode(m.group(1), "UTF-8") : "";
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
