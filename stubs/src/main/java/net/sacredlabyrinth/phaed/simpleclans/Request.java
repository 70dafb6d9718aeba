package net.sacredlabyrinth.phaed.simpleclans;

/**
 * Stand-in for a SimpleClans request, such as an invite of a target player to a clan.
 */
public final class Request {
    private final ClanRequest type;
    private final String target;
    private final Clan clan;
    private final ClanPlayer requester;

    public Request(ClanRequest type, String target, Clan clan, ClanPlayer requester) {
        this.type = type;
        this.target = target;
        this.clan = clan;
        this.requester = requester;
    }

    public ClanRequest getType() {
        return type;
    }

    public String getTarget() {
        return target;
    }

    public Clan getClan() {
        return clan;
    }

    public ClanPlayer getRequester() {
        return requester;
    }
}
