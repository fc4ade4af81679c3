package mailapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * STAND-IN for the mail API server that the PIN reset posts to. It listens on 127.0.0.1, takes
 * POST /send with a Basic Authorization header and a JSON body holding to, subject, message,
 * html, inline and files, keeps each mail as mail-N.json in a folder (and prints it), and
 * answers 200 with {"status":"sent","id":N}. A request without Basic authorization gets 401, one
 * missing a field 400. It sends no e-mail.
 *
 * Run: java stubs/mailapi/mailapi/MailApiServer.java [port, default 8025] [folder, default mails]
 */
public class MailApiServer {

    static final String[] FIELDS = {"to", "subject", "message", "html", "inline", "files"};

    public static HttpServer start(int port, Path folder) throws IOException {
        Files.createDirectories(folder);
        AtomicInteger count = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/send", exchange -> {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            String body;
            try (InputStream in = exchange.getRequestBody()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            if (!"POST".equals(exchange.getRequestMethod())) {
                answer(exchange, 405, "{\"error\":\"POST only\"}");
            } else if (auth == null || !auth.startsWith("Basic ")) {
                answer(exchange, 401, "{\"error\":\"Basic authorization required\"}");
            } else if (!hasFields(body)) {
                answer(exchange, 400, "{\"error\":\"to, subject, message, html, inline and files are required\"}");
            } else {
                int id = count.incrementAndGet();
                Files.writeString(folder.resolve("mail-" + id + ".json"), body);
                System.out.println("mail " + id + ": " + body);
                answer(exchange, 200, "{\"status\":\"sent\",\"id\":" + id + "}");
            }
        });
        server.start();
        return server;
    }

    static boolean hasFields(String body) {
        for (String field : FIELDS) {
            if (!body.matches("(?s).*\"" + field + "\"\\s*:.*")) {
                return false;
            }
        }
        return true;
    }

    static void answer(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8025;
        Path folder = Paths.get(args.length > 1 ? args[1] : "mails");
        HttpServer server = start(port, folder);
        System.out.println("Mail API stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/ keeping mails in " + folder.toAbsolutePath());
    }
}
