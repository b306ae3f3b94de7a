package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

/**
 * Stand-in for the app's update file server, which can't be had here. It serves one given
 * database file at /tension_version/tensionmaster.db, with its real Content-Length and a
 * Last-Modified taken from the file's time, and answers 404 for anything else. It listens on
 * this machine only; the app reaches it through the JVM's http.proxyHost=127.0.0.1 and
 * http.proxyPort=PORT settings, keeping its own URL.
 *
 * Start: java stubs/UpdateServer.java PORT DATABASE_FILE
 */
public class UpdateServer {
    static final String PATH = "/tension_version/tensionmaster.db";

    private final HttpServer server;

    public UpdateServer(int port, File database) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> serve(exchange, database));
    }

    private static void serve(HttpExchange exchange, File database) throws IOException {
        if (!PATH.equals(exchange.getRequestURI().getPath()) || !database.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = Files.readAllBytes(database.toPath());
        exchange.getResponseHeaders().set("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME
                .format(Instant.ofEpochMilli(database.lastModified()).atZone(ZoneOffset.UTC)));
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        exchange.close();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        UpdateServer server = new UpdateServer(Integer.parseInt(args[0]), new File(args[1]));
        server.start();
        System.out.println("Serving " + args[1] + " at http://127.0.0.1:" + server.port() + PATH);
    }
}
