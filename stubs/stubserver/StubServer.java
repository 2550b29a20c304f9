// Stub server (stand-in, not part of the app): one small HTTP server on this machine standing in for
// the app's outside servers, with the sample data in stubs/data:
// - data server (storage.example, media.example): the files under stubs/data/<host>/...
//   (groups.json, sounds.json, scenes.json, i18n files, sound files, sound, group and scene images);
// - search API (api.service.example/v1/): sounds?query=w1,w2, sounds/<id> and scenes?query=w1,w2
//   search stubs/data/api.service.example/v1/{sounds,scenes}.jsonl (one entry a line) and return
//   the entries whose name or tags hold every query word;
// - stats server (stats.example): stores each POST (path, headers, body); a GET of the same path
//   returns the bodies posted there as a JSON array.
// Requests arrive as http://127.0.0.1:<port>/<original host>/<original path>: that is how
// app.network.RetrofitFactory sends them when the system property relaxsounds.server names this
// server (for example -Drelaxsounds.server=http://127.0.0.1:8080/).
// Run on its own: java stubs/stubserver/StubServer.java [port] [data dir]   (8080, stubs/data)
// In tests: StubServer.start(0) starts it in-process on a free port and sets relaxsounds.server.
package stubserver;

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
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class StubServer {

    /** The system property that app.network.RetrofitFactory reads. */
    public static final String SERVER_PROPERTY = "relaxsounds.server";
    public static final File DEFAULT_DATA = new File("stubs/data");

    private static final Pattern NAME = Pattern.compile("\"name\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");
    private static final Pattern TAGS = Pattern.compile("\"tags\"\\s*:\\s*\\[([^\\]]*)\\]");
    private static final Pattern ID = Pattern.compile("\"id\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

    /** One POST received by the stats server. */
    public static class Post {
        public final String path;
        public final Map<String, List<String>> headers;
        public final String body;

        Post(String path, Map<String, List<String>> headers, String body) {
            this.path = path;
            this.headers = headers;
            this.body = body;
        }
    }

    private final HttpServer server;
    private final File data;
    private final List<Post> posts = Collections.synchronizedList(new ArrayList<>());
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    private StubServer(int port, File data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server in-process (port 0: a free port) and points the app's addresses at it. */
    public static StubServer start(int port) throws IOException {
        return start(port, DEFAULT_DATA);
    }

    public static StubServer start(int port, File data) throws IOException {
        StubServer stub = new StubServer(port, data);
        System.setProperty(SERVER_PROPERTY, stub.url());
        return stub;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer stub = start(port, args.length > 1 ? new File(args[1]) : DEFAULT_DATA);
        System.out.println("Stub server on " + stub.url() + " serving " + stub.data.getAbsolutePath());
    }

    /** Stops the server and clears the setting, so the code's own addresses stand again. */
    public void stop() {
        server.stop(0);
        if (url().equals(System.getProperty(SERVER_PROPERTY))) {
            System.clearProperty(SERVER_PROPERTY);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Everything the stats server was sent, oldest first. */
    public List<Post> getPosts() {
        synchronized (posts) {
            return new ArrayList<>(posts);
        }
    }

    /** The paths (with query) of all requests so far, as "/<host>/<path>". */
    public List<String> getRequests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /**
     * The sound files a download puts in the app's sounds folder, relative to it: "<id>.ogg" for
     * single sounds and "<package id>/<entry>" for the files inside each package zip.
     */
    public static List<String> soundFiles(File data) throws IOException {
        List<String> names = new ArrayList<>();
        File[] files = new File(data, "storage.example/public/sounds").listFiles();
        if (files == null) {
            return names;
        }
        for (File file : files) {
            String name = file.getName();
            if (name.endsWith(".ogg")) {
                names.add(name);
            } else if (name.endsWith(".zip")) {
                try (ZipFile zip = new ZipFile(file)) {
                    for (ZipEntry entry : Collections.list(zip.entries())) {
                        names.add(name.substring(0, name.length() - 4) + "/" + entry.getName());
                    }
                }
            }
        }
        Collections.sort(names);
        return names;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath();
            String query = exchange.getRequestURI().getRawQuery();
            requests.add(query == null ? path : path + "?" + query);
            if (path.startsWith("/stats.example/")) {
                stats(exchange, path);
            } else if (path.startsWith("/api.service.example/v1/")) {
                search(exchange, path.substring("/api.service.example/v1/".length()), query);
            } else {
                file(exchange, path);
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private void stats(HttpExchange exchange, String path) throws IOException {
        if ("POST".equals(exchange.getRequestMethod())) {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            posts.add(new Post(path, exchange.getRequestHeaders(), body));
            send(exchange, 200, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        List<String> bodies = new ArrayList<>();
        for (Post post : getPosts()) {
            if (post.path.equals(path)) {
                bodies.add(post.body);
            }
        }
        send(exchange, 200, "application/json", ("[" + String.join(",", bodies) + "]").getBytes(StandardCharsets.UTF_8));
    }

    private void search(HttpExchange exchange, String endpoint, String query) throws IOException {
        String[] parts = endpoint.split("/");
        if (parts.length == 0 || !(parts[0].equals("sounds") || parts[0].equals("scenes")) || parts.length > 2) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        List<String> entries = Files.readAllLines(new File(data, "api.service.example/v1/" + parts[0] + ".jsonl").toPath(), StandardCharsets.UTF_8);
        if (parts.length == 2) {
            for (String entry : entries) {
                Matcher id = ID.matcher(entry);
                if (id.find() && id.group(1).equals(URLDecoder.decode(parts[1], StandardCharsets.UTF_8))) {
                    send(exchange, 200, "application/json", entry.getBytes(StandardCharsets.UTF_8));
                    return;
                }
            }
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        List<String> words = new ArrayList<>();
        for (String word : queryParameter(query, "query").split("[,\\s]+")) {
            if (!word.isEmpty()) {
                words.add(word.toLowerCase(Locale.ROOT));
            }
        }
        List<String> found = new ArrayList<>();
        for (String entry : entries) {
            if (!entry.isBlank() && !words.isEmpty() && matches(entry, words)) {
                found.add(entry);
            }
        }
        send(exchange, 200, "application/json", ("[" + String.join(",", found) + "]").getBytes(StandardCharsets.UTF_8));
    }

    /** An entry matches when each word is part of its name or of one of its tags. */
    private static boolean matches(String entry, List<String> words) {
        StringBuilder text = new StringBuilder();
        Matcher name = NAME.matcher(entry);
        if (name.find()) {
            text.append(name.group(1)).append(' ');
        }
        Matcher tags = TAGS.matcher(entry);
        if (tags.find()) {
            text.append(tags.group(1));
        }
        String searchable = text.toString().toLowerCase(Locale.ROOT);
        for (String word : words) {
            if (!searchable.contains(word)) {
                return false;
            }
        }
        return true;
    }

    private static String queryParameter(String query, String key) {
        if (query != null) {
            for (String pair : query.split("&")) {
                int split = pair.indexOf('=');
                if (split > 0 && pair.substring(0, split).equals(key)) {
                    return URLDecoder.decode(pair.substring(split + 1), StandardCharsets.UTF_8);
                }
            }
        }
        return "";
    }

    private void file(HttpExchange exchange, String path) throws IOException {
        File root = data.getCanonicalFile();
        File file = new File(root, URLDecoder.decode(path, StandardCharsets.UTF_8)).getCanonicalFile();
        if (!file.toPath().startsWith(root.toPath()) || !file.isFile()) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        send(exchange, 200, contentType(file.getName()), Files.readAllBytes(file.toPath()));
    }

    private static String contentType(String name) {
        if (name.endsWith(".json")) return "application/json";
        if (name.endsWith(".ogg")) return "audio/ogg";
        if (name.endsWith(".zip")) return "application/zip";
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".jpg")) return "image/jpeg";
        if (name.endsWith(".svg")) return "image/svg+xml";
        return "application/octet-stream";
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
