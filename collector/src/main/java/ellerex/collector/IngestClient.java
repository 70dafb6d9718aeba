/*
 * Checks the endpoint and API key once in the constructor, throwing IllegalArgumentException with
 * a message meant for the user. send posts the snapshot as JSON and accepts only HTTP 202 with a
 * body whose accepted field is boolean true. Any other result throws an IOException whose message
 * begins with "Ingest ", and CollectorPlugin shows such messages as they are.
 */
package ellerex.collector;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Logger;

import ellerex.collector.lib.gson.Gson;
import ellerex.collector.lib.gson.GsonBuilder;
import ellerex.collector.lib.gson.JsonObject;
import ellerex.collector.lib.gson.JsonParseException;

final class IngestClient {
    private final URI endpoint;
    private final String apiKey;
    /**
     * serializeNulls keeps null values, such as a clanless killer's clan id, as explicit JSON
     * nulls instead of dropping the keys.
     */
    private final Gson json = new GsonBuilder().serializeNulls().create();

    IngestClient(String endpoint, String apiKey) {
        try {
            this.endpoint = new URI(endpoint);
        } catch (URISyntaxException invalidUri) {
            throw new IllegalArgumentException("Invalid Ingest endpoint.");
        }
        String host = this.endpoint.getHost(), scheme = this.endpoint.getScheme();
        // java.net.URI returns IPv6 hosts with brackets, so the IPv6 loopback compares as "[::1]".
        boolean loopback = "localhost".equalsIgnoreCase(host) || "127.0.0.1".equals(host)
                || "[::1]".equals(host);
        // Rejects inputs with no host, such as an empty string or a bare name without a scheme, as
        // well as user info, fragments, port 0, ports above 65535, and plain HTTP to a host that
        // is not loopback. getPort is -1 when no port is given, which passes.
        if (host == null || this.endpoint.getUserInfo() != null
                || this.endpoint.getFragment() != null || this.endpoint.getPort() == 0
                || this.endpoint.getPort() > 65535
                || !("https".equalsIgnoreCase(scheme)
                || loopback && "http".equalsIgnoreCase(scheme))) {
            throw new IllegalArgumentException(
                    "Use an HTTPS endpoint, or HTTP on loopback for local development.");
        }
        // The class covers characters 0x21 to 0x7E, so spaces and non-ASCII are rejected; the plus
        // also rejects an empty key.
        if (!apiKey.matches("[!-~]+")) {
            throw new IllegalArgumentException("API key must contain printable ASCII without spaces.");
        }
        this.apiKey = apiKey;
    }

    void send(Map<String, Object> snapshot) throws IOException {
        send(snapshot, null);
    }

    void send(Map<String, Object> snapshot, Logger debugLogger) throws IOException {
        String payload = json.toJson(snapshot);
        if (debugLogger != null) {
            debugLogger.info("[debug] Ingest payload: " + payload);
        }
        byte[] body = payload.getBytes(StandardCharsets.UTF_8);
        HttpURLConnection connection = (HttpURLConnection) endpoint.toURL().openConnection();
        try {
            // Redirects are not followed, so a 3xx reply fails the status check below instead of
            // resending the key elsewhere.
            connection.setInstanceFollowRedirects(false);
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("X-API-Key", apiKey);
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(body.length);
            try (OutputStream stream = connection.getOutputStream()) { stream.write(body); }
            // Only 202 passes; even 200 is treated as a failure.
            int status = connection.getResponseCode();
            if (status != 202) {
                throw new IOException(String.format(Locale.ROOT, "Ingest returned HTTP %d", status));
            }
            try (InputStreamReader response = new InputStreamReader(connection.getInputStream(),
                    StandardCharsets.UTF_8)) {
                JsonObject result = json.fromJson(response, JsonObject.class);
                // The field must be a JSON boolean, so the string "true" is rejected, as are an
                // empty body and a missing field.
                if (result == null || !result.has("accepted") || !result.get("accepted").isJsonPrimitive()
                        || !result.getAsJsonPrimitive("accepted").isBoolean()
                        || !result.get("accepted").getAsBoolean()) {
                    throw new IOException("Ingest did not acknowledge the snapshot");
                }
            } catch (JsonParseException invalidResponse) {
                throw new IOException("Ingest returned an invalid response");
            }
        } finally {
            connection.disconnect();
        }
    }
}
