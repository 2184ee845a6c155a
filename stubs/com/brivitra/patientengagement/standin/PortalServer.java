// Stand-in for the organization's portal server: a loopback HTTP server that answers from the data folder portal/.
package com.brivitra.patientengagement.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

/**
 * A request for /a/b is answered with the data file portal/a/b, or portal/a/b.json, whatever the
 * method; none gives 404. In text files "${server}" stands for the server's address and "${host}"
 * for its host. A job that needs state adds a handler of its own for its path with handle().
 */
public final class PortalServer {

    private final HttpServer _server;

    private PortalServer() throws IOException {
        _server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        _server.createContext("/", exchange -> {
            String name = exchange.getRequestURI().getPath().substring(1);
            byte[] data = data(name);
            if (data == null && (data = data(name + ".json")) != null) {
                name += ".json";
            }
            if (data == null) {
                send(exchange, 404, "text/plain", ("No data for " + name).getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, contentType(name), data);
            }
        });
        _server.start();
    }

    /** Starts a server on a free loopback port. */
    public static PortalServer start() throws IOException {
        return new PortalServer();
    }

    /** The server's address, ending in "/": the organization's server URL. */
    public String getUrl() {
        return "http://" + _server.getAddress().getAddress().getHostAddress() + ":" + _server.getAddress().getPort() + "/";
    }

    /** Answers requests for path (and below it) with the handler instead of the data folder. */
    public void handle(String path, HttpHandler handler) {
        _server.createContext(path, handler);
    }

    public void stop() {
        _server.stop(0);
    }

    /** The data file portal/name as text, "${server}" filled in; null when there is none. */
    public String text(String name) {
        byte[] data = data(name);
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    /** The data file portal/name, "${server}" filled in when it is text; null when there is none. */
    public byte[] data(String name) {
        if (name.isEmpty() || name.endsWith("/")) {
            return null;
        }
        try (InputStream in = PortalServer.class.getResourceAsStream("portal/" + name)) {
            if (in == null) {
                return null;
            }
            byte[] data = in.readAllBytes();
            String type = contentType(name);
            if (type.startsWith("text/") || type.endsWith("json")) {
                return new String(data, StandardCharsets.UTF_8).replace("${server}", getUrl())
                        .replace("${host}", _server.getAddress().getAddress().getHostAddress()).getBytes(StandardCharsets.UTF_8);
            }
            return data;
        } catch (IOException e) {
            return null;
        }
    }

    public static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getRequestBody().readAllBytes();
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String contentType(String name) {
        String type = URLConnection.guessContentTypeFromName(name);
        return name.endsWith(".json") || type == null ? "application/json" : type;
    }
}
