package ellerex.stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for Ingest, the HTTP service that takes snapshots. Started with a port and an API key,
 * it listens on 127.0.0.1; a POST with that X-API-Key and a JSON object as its body is answered
 * 202 {"accepted":true} and the body printed on one line. A wrong key gets 401, another body 400.
 */
public final class IngestServer {
    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        String apiKey = args[1];
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            int status = 202;
            if (!"POST".equals(exchange.getRequestMethod())) status = 405;
            else if (!apiKey.equals(exchange.getRequestHeaders().getFirst("X-API-Key"))) status = 401;
            else if (!isObject(body)) status = 400;
            else System.out.println(body);
            byte[] answer = (status == 202 ? "{\"accepted\":true}" : "{\"accepted\":false}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, answer.length);
            try (OutputStream stream = exchange.getResponseBody()) {
                stream.write(answer);
            }
        });
        server.start();
        System.out.println("Ingest stand-in listening on http://127.0.0.1:" + port + "/");
    }

    private static boolean isObject(String body) {
        try {
            return JsonParser.parseString(body).isJsonObject();
        } catch (JsonParseException invalid) {
            return false;
        }
    }
}
