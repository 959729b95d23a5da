// Stand-in for the app server at http://appserver.example/webix/, which can't be had here.
// It serves the list of other apps for each app id from a plain data file (one app a line:
// app id, application_name, application_link and icon file, separated by tabs) and the icons
// from the "images" folder beside that file. The data file is read again at each request.
// Run: java stubs/appserver/src/appserver/AppServer.java <port> <data file>
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class AppServer {

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("App server on 127.0.0.1:" + server.getAddress().getPort());
    }

    /** Starts on 127.0.0.1; port 0 picks a free one. */
    public static HttpServer start(int port, Path dataFile) throws IOException {
        Path images = dataFile.toAbsolutePath().resolveSibling("images");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/webix/exit_6/", exchange -> {
            String appId = rest(exchange, "/webix/exit_6/");
            StringBuilder json = new StringBuilder("{\"data\":[");
            String separator = "";
            try {
                for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
                    String[] f = line.split("\t");
                    if (f.length == 4 && f[0].equals(appId)) {
                        json.append(separator).append("{\"application_name\":").append(quote(f[1]))
                                .append(",\"application_link\":").append(quote(f[2]))
                                .append(",\"icon\":").append(quote(f[3])).append('}');
                        separator = ",";
                    }
                }
            } catch (IOException e) {
                send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            send(exchange, 200, "application/json", json.append("]}").toString().getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/webix/images/", exchange -> {
            Path icon = images.resolve(rest(exchange, "/webix/images/"));
            if (Files.isRegularFile(icon)) {
                send(exchange, 200, "image/png", Files.readAllBytes(icon));
            } else {
                send(exchange, 404, "text/plain", "no such icon".getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        return server;
    }

    private static String rest(HttpExchange exchange, String prefix) {
        return exchange.getRequestURI().getPath().substring(prefix.length());
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
