/*
 * Checks IngestClient's constructor rules for endpoints and API keys, and which answers from a
 * TestServer listener count as a delivered snapshot.
 */
package ellerex.collector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IngestClientTest {
    @Test
    void refusesEndpointsAndKeysOutsideTheRules() {
        // Each is refused with the same rule message: another scheme, plain HTTP off loopback,
        // user info, a fragment, port 0, a port above 65535 and a relative path.
        for (String endpoint : List.of("ftp://example.com/", "http://example.com/", "https://user@example.com/",
                "https://example.com/#part", "https://example.com:0/", "https://example.com:70000/", "/relative")) {
            assertEquals("Use an HTTPS endpoint, or HTTP on loopback for local development.",
                    assertThrows(IllegalArgumentException.class, () -> new IngestClient(endpoint, "k")).getMessage(),
                    endpoint);
        }
        assertEquals("Invalid Ingest endpoint.",
                assertThrows(IllegalArgumentException.class, () -> new IngestClient("https://a b/", "k")).getMessage());
        // The refused keys are empty, contain a space, or hold a non-ASCII letter.
        for (String key : List.of("", "two words", "clé")) {
            assertEquals("API key must contain printable ASCII without spaces.",
                    assertThrows(IllegalArgumentException.class, () -> new IngestClient("https://example.com/", key))
                            .getMessage());
        }
        // Plain HTTP to loopback passes by name, by IPv4 and by bracketed IPv6, with or without a
        // port; not throwing is the whole check.
        for (String loopback : List.of("http://localhost:8080/", "http://127.0.0.1/", "http://[::1]:8080/")) {
            new IngestClient(loopback, "k");
        }
    }

    @Test
    void onlyA202AnswerOfAcceptedTrueCounts(@TempDir Path folder) throws Exception {
        TestServer ingest = new TestServer(folder);
        IngestClient client = new IngestClient(ingest.endpoint(), "secret");
        try {
            // 200 is refused although it is a success code. Only 202 with the JSON boolean true
            // passes, and the string "true" counts as no acknowledgement.
            ingest.status = 200;
            assertEquals("Ingest returned HTTP 200",
                    assertThrows(IOException.class, () -> client.send(Map.of())).getMessage());
            ingest.status = 202;
            ingest.answer = "{\"accepted\": \"true\"}";
            assertEquals("Ingest did not acknowledge the snapshot",
                    assertThrows(IOException.class, () -> client.send(Map.of())).getMessage());
            ingest.answer = "not json";
            assertEquals("Ingest returned an invalid response",
                    assertThrows(IOException.class, () -> client.send(Map.of())).getMessage());
            ingest.answer = "{\"accepted\": true}";
            client.send(Map.of());
        } finally {
            // No plugin was loaded here, and disable reaches the plugin's logger, so only the
            // listener is stopped.
            ingest.ingest.stop(0);
        }
    }
}
