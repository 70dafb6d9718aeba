package net.sacredlabyrinth.phaed.simpleclans;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the SimpleClans request manager: pending requests by lower-cased target name.
 */
public final class RequestManager {
    private final Map<String, Request> requests = new HashMap<>();

    public void addRequest(Request request) {
        requests.put(request.getTarget().toLowerCase(Locale.ROOT), request);
    }

    public boolean hasRequest(String target) {
        return requests.containsKey(target.toLowerCase(Locale.ROOT));
    }
}
