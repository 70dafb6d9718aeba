package net.sacredlabyrinth.phaed.simpleclans.events;

import net.sacredlabyrinth.phaed.simpleclans.Request;

/**
 * Stand-in for the SimpleClans event of a new request, such as an invite.
 */
public final class RequestEvent {
    private final Request request;

    public RequestEvent(Request request) {
        this.request = request;
    }

    public Request getRequest() {
        return request;
    }
}
