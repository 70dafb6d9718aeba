/*
 * Checks Feed's bound of 1000 events and how acknowledge removes a sent batch.
 */
package ellerex.collector;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class FeedTest {
    @Test
    void keepsTheNewest1000Events() {
        Feed feed = new Feed();
        // This records 1001 events, numbers 0 to 1000, so the oldest, 0, is evicted and the batch
        // starts at 1.
        for (int number = 0; number <= 1000; number++) feed.record("test", "number", number);
        assertEquals(1000, feed.batch().size());
        assertEquals(1, feed.batch().get(0).get("number"));
    }

    @Test
    void acknowledgeRemovesThroughTheLastIdUnlessItWasEvicted() {
        Feed feed = new Feed();
        feed.record("first");
        feed.record("second");
        var sent = feed.batch();
        feed.record("third");
        // An event recorded after the batch was taken stays.
        feed.acknowledge(sent);
        assertEquals(List.of("third"), feed.batch().stream().map(event -> event.get("type")).toList());

        sent = feed.batch();
        for (int number = 0; number < 1000; number++) feed.record("later");
        // The 1000 later events pushed the sent ones out, so acknowledge removes nothing.
        feed.acknowledge(sent);
        assertEquals(1000, feed.batch().size());
    }
}
