/*
 * STAND-IN, not the real server. A small replacement for the app's own server and for the
 * geocoding/routing service, which can't be had here (README "Stand-ins"). It answers by path,
 * whatever the placeholder host, over HTTPS on 127.0.0.1 (port 443 unless -Dstandin.port is set).
 * The key and certificate are made at start with the JDK's keytool (StandInTls); a run points the
 * placeholder hosts at this machine with -Djdk.net.hosts.file=stubs/server/hosts and trusts the
 * certificate with -Djavax.net.ssl.trustStore=<standin.dir>/truststore.p12.
 */
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

public final class StandInServer {

    private final HttpsServer server;
    public final Servlets servlets;

    private StandInServer(HttpsServer server, Servlets servlets) {
        this.server = server;
        this.servlets = servlets;
    }

    /** Starts the stand-in; the key and trust stores are made under dir if they are missing. */
    public static StandInServer start(File dir, int port, File placesFile) throws Exception {
        HttpsServer server = HttpsServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(StandInTls.serverContext(dir)));
        Servlets servlets = new Servlets(new Geo(placesFile));
        StandInServer standIn = new StandInServer(server, servlets);
        server.createContext("/", standIn::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return standIn;
    }

    /** Starts with the settings of the run: standin.dir, standin.port and standin.places. */
    public static StandInServer startFromSettings() throws Exception {
        File dir = new File(System.getProperty("standin.dir", "target/standin"));
        int port = Integer.parseInt(System.getProperty("standin.port", "443"));
        File places = new File(System.getProperty("standin.places", "stubs/server/places.csv"));
        return start(dir, port, places);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String answer;
        try {
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            byte[] body = readBody(exchange);
            String text = new String(body, StandardCharsets.UTF_8);
            if ("GET".equals(exchange.getRequestMethod()) || path.startsWith("/rl/")) {
                answer = servlets.handleRaw(path, query, text);
            } else {
                JsonElement json = text.isBlank() ? new JsonObject() : JsonParser.parseString(text);
                answer = servlets.handle(path, json.getAsJsonObject()).toString();
            }
        } catch (Servlets.NotFound e) {
            status = 404;
            answer = "{\"message\":\"Not found\"}";
        } catch (RuntimeException e) {
            status = 400;
            answer = "{\"message\":\"Bad request\"}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        // Answered without compression: the app sets Accept-Encoding itself, so OkHttp does not
        // unzip the reply for it.
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Reads the body; a gzip body (the app sends Content-Encoding: gzip) is unzipped. */
    private static byte[] readBody(HttpExchange exchange) throws IOException {
        byte[] raw;
        try (InputStream in = exchange.getRequestBody()) {
            raw = in.readAllBytes();
        }
        boolean gzip = raw.length > 1 && (raw[0] & 0xff) == 0x1f && (raw[1] & 0xff) == 0x8b;
        if (!gzip) {
            return raw;
        }
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(raw))) {
            return in.readAllBytes();
        }
    }

    /** The README's start command: runs until the process is stopped. */
    public static void main(String[] args) throws Exception {
        StandInServer standIn = startFromSettings();
        Runtime.getRuntime().addShutdownHook(new Thread(standIn::stop));
        System.out.println("stand-in server listening on 127.0.0.1:"
                + standIn.server.getAddress().getPort());
        Thread.currentThread().join();
    }
}
