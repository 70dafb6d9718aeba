/*
 * Queues recorded events in arrival order, capped at 1000 with the oldest dropped first.
 * acknowledge removes everything up to and including a batch's last event. Every method
 * synchronizes on the instance.
 */
package ellerex.collector;

import java.time.Instant;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class Feed {
    private final Deque<Map<String, Object>> pending = new ArrayDeque<>();

    synchronized void record(String type, Object... details) {
        Map<String, Object> event = Snapshot.object(details);
        event.put("id", UUID.randomUUID().toString());
        event.put("type", type);
        event.put("occurredAt", Instant.now().toString());
        if (pending.size() == 1000) pending.removeFirst();
        pending.addLast(event);
    }

    synchronized List<Map<String, Object>> batch() { return new ArrayList<>(pending); }

    synchronized void acknowledge(List<Map<String, Object>> batch) {
        if (batch.isEmpty()) return;
        Object lastId = batch.get(batch.size() - 1).get("id");
        // If that event was already evicted by the cap, nothing is removed and the events are sent
        // again.
        if (pending.stream().noneMatch(event -> lastId.equals(event.get("id")))) return;
        while (!lastId.equals(pending.removeFirst().get("id"))) {}
    }
}
