// Stand-in for the geolocation, MAC-vendor, what's-my-IP and ping web services the app calls;
// answers from the files in stubs/data (keys.txt, cells.csv, macvendors.csv). JDK only.
// Run: java stubs/server/StubServices.java [port1 port2 dataDir]   (defaults 8765 8766 stubs/data)
package stubservices;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServices {
    private static final String JSON = "application/json; charset=UTF-8";
    private static final String TEXT = "text/plain; charset=UTF-8";
    private static final String KEY_INVALID = "{\"error\": {\"code\": 400, \"message\": \"API key not valid. Please pass a valid API key.\", "
            + "\"errors\": [{\"message\": \"API key not valid. Please pass a valid API key.\", \"domain\": \"usageLimits\", "
            + "\"reason\": \"keyInvalid\"}], \"status\": \"INVALID_ARGUMENT\"}}";
    private static final String PARSE_ERROR = "{\"error\": {\"code\": 400, \"message\": \"Parse Error\", "
            + "\"errors\": [{\"domain\": \"global\", \"reason\": \"parseError\", \"message\": \"Parse Error\"}], "
            + "\"status\": \"INVALID_ARGUMENT\"}}";
    private static final String NOT_FOUND = "{\"error\": {\"code\": 404, \"message\": \"Requested entity was not found.\", "
            + "\"errors\": [{\"domain\": \"geolocation\", \"reason\": \"notFound\", \"message\": \"Requested entity was not found.\"}], "
            + "\"status\": \"NOT_FOUND\"}}";
    private static final String MAC_NOT_FOUND = "{\"errors\":{\"detail\":\"Not Found\"}}";
    private static final String[] CELL_FIELDS = {"mobileCountryCode", "mobileNetworkCode", "locationAreaCode", "cellId"};

    private final HttpServer server;
    private final List<String> requests = new ArrayList<>();
    private final Set<String> keys = new HashSet<>();
    private final Map<String, String> cells = new HashMap<>();   // "radio,mcc,mnc,area,cell" -> response JSON
    private final Map<String, String> vendors = new HashMap<>(); // "00:1A:11" -> vendor name

    private StubServices(int port, Path dataDir) throws IOException {
        for (String line : dataLines(dataDir.resolve("keys.txt"))) keys.add(line);
        for (String line : dataLines(dataDir.resolve("cells.csv"))) {
            String[] f = line.split(",");
            if (f.length != 8 || f[0].equals("radioType")) continue; // header or malformed
            String key = cellKey(f[0], Long.parseLong(f[1]), Long.parseLong(f[2]), Long.parseLong(f[3]), Long.parseLong(f[4]));
            cells.put(key, "{\"location\": {\"lat\": " + Double.parseDouble(f[5]) + ", \"lng\": " + Double.parseDouble(f[6])
                    + "}, \"accuracy\": " + Double.parseDouble(f[7]) + "}");
        }
        for (String line : dataLines(dataDir.resolve("macvendors.csv"))) {
            String[] f = line.split(",", 2);
            if (f.length == 2 && !f[0].equals("prefix")) vendors.put(f[0].trim().toUpperCase(), f[1].trim());
        }
        // The server binds to the loopback address only, so /ip always reports a loopback address
        // rather than the public address a real what's-my-IP service returns.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static StubServices start(int port, Path dataDir) throws IOException {
        return new StubServices(port, dataDir);
    }

    public void stop() {
        server.stop(0);
    }

    public List<String> requests() {
        synchronized (requests) {
            return List.copyOf(requests);
        }
    }

    private static List<String> dataLines(Path file) throws IOException {
        List<String> out = new ArrayList<>();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            String t = line.trim();
            if (!t.isEmpty() && !t.startsWith("#")) out.add(t);
        }
        return out;
    }

    private static String cellKey(String radio, long mcc, long mnc, long area, long cell) {
        return radio.trim().toLowerCase() + "," + mcc + "," + mnc + "," + area + "," + cell;
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            String rawQuery = ex.getRequestURI().getRawQuery();
            synchronized (requests) {
                requests.add(method + " " + ex.getRequestURI().getRawPath() + (rawQuery == null ? "" : "?" + rawQuery));
            }
            boolean get = method.equals("GET") || method.equals("HEAD");
            if (path.equals("/geolocation/v1/geolocate") && method.equals("POST")) {
                geolocate(ex, rawQuery);
            } else if (path.startsWith("/macvendor/") && get) {
                String hex = path.substring("/macvendor/".length()).replaceAll("[:\\-.]", "").toUpperCase();
                String vendor = hex.matches("[0-9A-F]{6,}")
                        ? vendors.get(hex.substring(0, 2) + ":" + hex.substring(2, 4) + ":" + hex.substring(4, 6)) : null;
                if (vendor != null) send(ex, 200, TEXT, vendor);
                else send(ex, 404, JSON, MAC_NOT_FOUND);
            } else if (path.equals("/ip") && get) {
                send(ex, 200, TEXT, ex.getRemoteAddress().getAddress().getHostAddress() + "\n");
            } else if (path.equals("/ping") && get) {
                send(ex, 200, null, "");
            } else {
                send(ex, 404, null, "");
            }
        } catch (RuntimeException e) {
            send(ex, 500, null, "");
        }
    }

    private void geolocate(HttpExchange ex, String rawQuery) throws IOException {
        String key = null;
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                if (pair.startsWith("key=")) key = URLDecoder.decode(pair.substring(4), StandardCharsets.UTF_8);
            }
        }
        if (key == null || !keys.contains(key)) {
            send(ex, 400, JSON, KEY_INVALID);
            return;
        }
        String body;
        try {
            body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            body = "";
        }
        // Only the enclosing braces are checked, so malformed JSON inside still gets through here,
        // where the real geolocation API answers with a parse error.
        if (!body.startsWith("{") || !body.endsWith("}")) {
            send(ex, 400, JSON, PARSE_ERROR);
            return;
        }
        // The first radioType and the first value of each cell field are taken from anywhere in
        // the body, so only one tower is looked up; Wi-Fi access points and considerIp are
        // ignored, and a miss gives 404 rather than the real API's fallback to the caller's IP.
        Matcher radio = Pattern.compile("\"radioType\"\\s*:\\s*\"(\\w+)\"").matcher(body);
        long[] v = new long[CELL_FIELDS.length];
        boolean complete = radio.find();
        for (int i = 0; i < v.length && complete; i++) {
            Matcher m = Pattern.compile("\"" + CELL_FIELDS[i] + "\"\\s*:\\s*\"?(-?\\d+)\"?").matcher(body);
            complete = m.find();
            if (complete) v[i] = Long.parseLong(m.group(1));
        }
        String found = complete ? cells.get(cellKey(radio.group(1), v[0], v[1], v[2], v[3])) : null;
        if (found != null) send(ex, 200, JSON, found);
        else send(ex, 404, JSON, NOT_FOUND);
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        boolean noBody = bytes.length == 0 || ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(code, noBody ? -1 : bytes.length);
        if (!noBody) ex.getResponseBody().write(bytes);
    }

    public static void main(String[] args) throws Exception {
        int port1 = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        int port2 = args.length > 1 ? Integer.parseInt(args[1]) : 8766;
        Path dataDir = Path.of(args.length > 2 ? args[2] : "stubs/data");
        for (int port : new int[] {port1, port2}) {
            start(port, dataDir);
            System.out.println("StubServices listening on http://" + InetAddress.getLoopbackAddress().getHostAddress()
                    + ":" + port + "/ (data " + dataDir + ")");
        }
        Thread.currentThread().join();
    }
}
