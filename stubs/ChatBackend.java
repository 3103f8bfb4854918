// Stand-in for the app's chat backend (http://chat-backend.example/api/), which can't be had here.
// Run: java stubs/ChatBackend.java PORT DATA_FOLDER, then point the app at it with the JVM proxy
// setting http.proxyHost=127.0.0.1, http.proxyPort=PORT. It answers only what the app calls:
//   POST /api/countryList.php  the countries in DATA_FOLDER/countries.txt (name TAB flag URL TAB online users)
//   POST /api/userImage.php    stores the multipart fileToUpload under its file name and the name's isVisible
//   GET  /FILE                 a file of DATA_FOLDER (flags, stored pictures)
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;

/**
 * Runs a local HTTP server that sends all requests to one handler, which picks a reply from the
 * end of the request path: a JSON country list built from a tab-separated file, a multipart upload
 * that saves the file part and records the name's isVisible value in a properties file, or else
 * the file in the data folder named by the path's last segment. The data folder is set once in
 * main and shared by all handlers.
 */
public class ChatBackend {
    static Path data;

    public static void main(String[] args) throws IOException {
        data = Paths.get(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", ChatBackend::handle);
        server.start();
        System.out.println("ChatBackend listening on " + args[0]);
    }

    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = ex.getRequestBody().readAllBytes();
        byte[] answer;
        if (path.endsWith("/countryList.php")) {
            answer = countries().getBytes(StandardCharsets.UTF_8);
        } else if (path.endsWith("/userImage.php")) {
            answer = userImage(ex.getRequestHeaders().getFirst("Content-Type"), body).getBytes(StandardCharsets.UTF_8);
        } else {
            Path file = data.resolve(Paths.get(path).getFileName().toString());
            if (!Files.isRegularFile(file)) {
                ex.sendResponseHeaders(404, -1);
                ex.close();
                return;
            }
            answer = Files.readAllBytes(file);
        }
        ex.sendResponseHeaders(200, answer.length);
        ex.getResponseBody().write(answer);
        ex.close();
    }

    static String countries() throws IOException {
        Path list = data.resolve("countries.txt");
        if (!Files.exists(list)) return "{\"status\":\"0\",\"response\":[]}";
        StringJoiner rows = new StringJoiner(",");
        for (String line : Files.readAllLines(list, StandardCharsets.UTF_8)) {
            String[] f = line.split("\t");
            if (f.length < 3) continue;
            rows.add("{\"countryName\":" + quote(f[0]) + ",\"flag\":" + quote(f[1]) + ",\"totalOnlineUsers\":" + quote(f[2]) + "}");
        }
        return "{\"status\":\"1\",\"response\":[" + rows + "]}";
    }

    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    // multipart/form-data: parts fileToUpload (the picture, may be absent), name and isVisible
    static String userImage(String type, byte[] body) throws IOException {
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        Map<String, String> fields = new HashMap<>();
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(boundary)) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split);
            String content = part.substring(split + 4, part.length() - 2);
            String name = attribute(head, "name");
            String filename = attribute(head, "filename");
            if (filename != null && !filename.isEmpty()) {
                Files.write(data.resolve(Paths.get(filename).getFileName()), content.getBytes(StandardCharsets.ISO_8859_1));
            } else if (name != null) {
                fields.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        if (!fields.containsKey("isVisible")) return "0";
        Path record = data.resolve("visible.properties");
        Properties visible = new Properties();
        if (Files.exists(record)) try (Reader in = Files.newBufferedReader(record)) { visible.load(in); }
        visible.setProperty(fields.getOrDefault("name", ""), fields.get("isVisible"));
        try (Writer out = Files.newBufferedWriter(record)) { visible.store(out, "isVisible by picture name"); }
        return "1";
    }

    static String attribute(String head, String key) {
        int at = head.indexOf(" " + key + "=\"");
        if (at < 0) return null;
        int start = at + key.length() + 3;
        return head.substring(start, head.indexOf('"', start));
    }
}
