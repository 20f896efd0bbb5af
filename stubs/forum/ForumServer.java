import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the game's support forum, which can't be reached here. It serves the boards and thread
 * pages that the app reads, from a data file read anew at each request: one post a line, tab-separated
 * server, board number, thread id, thread title, post HTML; a thread's posts in order. Requests come
 * through the JVM's proxy setting with the forum's own host, whose second label names the server.
 * Alone: java stubs/forum/ForumServer.java PORT DATAFILE
 */
public class ForumServer {

    static final int POSTS_A_PAGE = 10;

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), Paths.get(args[1]));
    }

    /** Starts the server on the port (0 for a free one) over the data file. */
    public static HttpServer start(int port, Path data) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            try {
                answer(exchange, page(exchange, data));
            } catch (RuntimeException e) {
                answer(exchange, null);
            }
        });
        server.start();
        return server;
    }

    /** The page for the request, or null when its server, board, thread or path is unknown. */
    static String page(HttpExchange exchange, Path data) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        String server = host.split("\\.")[1];
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
        // thread id -> its lines, in file order
        Map<String, List<String[]>> threads = new LinkedHashMap<>();
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            String[] post = line.split("\t", 5);
            if (post.length == 5 && post[0].equals(server)) {
                threads.computeIfAbsent(post[2], id -> new ArrayList<>()).add(post);
            }
        }
        String path = exchange.getRequestURI().getPath();
        StringBuilder html = new StringBuilder("<html><body>");
        if (path.equals("/board/forumdisplay.php")) {
            html.append("<table>");
            int row = 0;
            for (Map.Entry<String, List<String[]>> thread : threads.entrySet()) {
                String[] first = thread.getValue().get(0);
                if (!first[1].equals(query.get("f"))) {
                    continue;
                }
                String link = "showthread.php?t=" + thread.getKey();
                String preview = first[4].replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
                html.append("<tr class=\"").append(row++ % 2 == 0 ? "odd" : "even").append("\"><td title=\"")
                        .append(escape((preview.length() > 100 ? preview.substring(0, 100) : preview).trim()))
                        .append("\"><a href=\"").append(link).append("\">").append(escape(first[3])).append("</a>");
                int pages = (thread.getValue().size() + POSTS_A_PAGE - 1) / POSTS_A_PAGE;
                for (int p = 1; pages > 1 && p <= pages; p++) {
                    html.append(" <a href=\"").append(link).append(p == 1 ? "" : "&amp;page=" + p).append("\">")
                            .append(p).append("</a>");
                }
                html.append("</td></tr>");
            }
            if (row == 0) {
                return null;
            }
            html.append("</table>");
        } else if (path.equals("/board/showthread.php") && threads.containsKey(query.get("t"))) {
            List<String[]> posts = threads.get(query.get("t"));
            int from = (Integer.parseInt(query.getOrDefault("page", "1")) - 1) * POSTS_A_PAGE;
            if (from < 0 || from >= posts.size()) {
                return null;
            }
            html.append("<h1>").append(escape(posts.get(0)[3])).append("</h1>");
            for (String[] post : posts.subList(from, Math.min(from + POSTS_A_PAGE, posts.size()))) {
                html.append("<div class=\"post-message\">").append(post[4]).append("</div>");
            }
        } else {
            return null;
        }
        return html.append("</body></html>").toString();
    }

    static void answer(HttpExchange exchange, String page) throws IOException {
        byte[] body = (page == null ? "<html><body>Not found</body></html>" : page).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
        exchange.sendResponseHeaders(page == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
