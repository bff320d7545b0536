package beepapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the Beep API server (JDK only), answering just what the app calls, under /api/:
 * <ul>
 * <li>POST hotels/{hotel}/modules/{module}/{georeport|survey}/answers, multipart/form-data with a
 * part "answers" (the answers as a JSON array) and one file part per photo. Each post is kept in
 * {folder}/{georeport|survey}/{hotel}/{module}/{n}/ as answers.json plus the photos, named
 * {part number}-{file name}; the answer is 201. A post that is not such a body gets 400.</li>
 * <li>GET images/{name}: the option image {folder}/images/{name}, or 404.</li>
 * </ul>
 * Run: {@code java stubs/server/beepapi/BeepApiServer.java [port, 8765] [folder, beep-data]}
 */
public class BeepApiServer {
    private static final Pattern ANSWERS = Pattern.compile("hotels/([\\w-]+)/modules/([\\w-]+)/(georeport|survey)/answers");
    private static final Pattern IMAGE = Pattern.compile("images/([\\w-]+(\\.\\w+)?)");
    private static final Pattern BOUNDARY = Pattern.compile("multipart/form-data;\\s*boundary=\"?([^\";]+)\"?");
    private static final Pattern DISPOSITION = Pattern.compile("form-data; name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?");

    public static HttpServer start(int port, Path folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/", exchange -> {
            try {
                handle(exchange, folder);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        Path folder = Paths.get(args.length > 1 ? args[1] : "beep-data");
        start(port, folder);
        System.out.println("Beep API stand-in on http://localhost:" + port + "/api/, keeping posts in " + folder.toAbsolutePath());
    }

    private static void handle(HttpExchange exchange, Path folder) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/api/".length());
        Matcher answers = ANSWERS.matcher(path);
        Matcher image = IMAGE.matcher(path);
        if (exchange.getRequestMethod().equals("POST") && answers.matches()) {
            byte[] body = exchange.getRequestBody().readAllBytes();
            Map<String, byte[]> parts = parseMultipart(exchange.getRequestHeaders().getFirst("Content-Type"), body);
            byte[] json = parts == null ? null : parts.remove("answers");
            if (json == null || !new String(json, StandardCharsets.UTF_8).trim().startsWith("[")) {
                send(exchange, 400, "expected multipart/form-data with an answers JSON array");
                return;
            }
            Path dir = store(folder.resolve(answers.group(3)).resolve(answers.group(1)).resolve(answers.group(2)), json, parts);
            send(exchange, 201, "{\"stored\":\"" + dir.getFileName() + "\"}");
        } else if (exchange.getRequestMethod().equals("GET") && image.matches()
                && Files.isRegularFile(folder.resolve("images").resolve(image.group(1)))) {
            byte[] content = Files.readAllBytes(folder.resolve("images").resolve(image.group(1)));
            exchange.sendResponseHeaders(200, content.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(content);
            }
        } else {
            send(exchange, 404, "not found");
        }
    }

    /**
     * The parts by name, except that a file part's key is
     * "{part number}-{file name}". Null when the body is not multipart/form-data.
     */
    private static Map<String, byte[]> parseMultipart(String contentType, byte[] body) {
        Matcher boundary = contentType == null ? null : BOUNDARY.matcher(contentType);
        if (boundary == null || !boundary.find()) {
            return null;
        }
        // ISO-8859-1 maps each byte to one char, so photo bytes survive the split.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary.group(1);
        if (!text.startsWith(delimiter) || !text.trim().endsWith(delimiter + "--")) {
            return null;
        }
        Map<String, byte[]> parts = new LinkedHashMap<>();
        String[] pieces = text.substring(0, text.lastIndexOf(delimiter + "--")).split(Pattern.quote(delimiter + "\r\n"), -1);
        for (int i = 1; i < pieces.length; i++) {
            int headersEnd = pieces[i].indexOf("\r\n\r\n");
            Matcher disposition = DISPOSITION.matcher(pieces[i]);
            if (headersEnd < 0 || !pieces[i].endsWith("\r\n") || !disposition.find() || disposition.start() > headersEnd) {
                return null;
            }
            String name = disposition.group(3) == null ? disposition.group(1)
                    : i + "-" + disposition.group(3).replaceAll("[^\\w.-]", "_");
            parts.put(name, pieces[i].substring(headersEnd + 4, pieces[i].length() - 2).getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }

    private static synchronized Path store(Path moduleFolder, byte[] json, Map<String, byte[]> files) throws IOException {
        Files.createDirectories(moduleFolder);
        Path dir;
        try (var existing = Files.list(moduleFolder)) {
            dir = moduleFolder.resolve(String.valueOf(existing.count() + 1));
        }
        Files.createDirectories(dir);
        Files.write(dir.resolve("answers.json"), json);
        for (Map.Entry<String, byte[]> file : files.entrySet()) {
            Files.write(dir.resolve(file.getKey()), file.getValue());
        }
        return dir;
    }

    private static void send(HttpExchange exchange, int status, String text) throws IOException {
        byte[] content = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, content.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(content);
        }
    }
}
