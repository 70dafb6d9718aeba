package net.sacredlabyrinth.phaed.simpleclans.events;

import net.sacredlabyrinth.phaed.simpleclans.Clan;
import net.sacredlabyrinth.phaed.simpleclans.ClanPlayer;

/**
 * Stand-in for the SimpleClans event of a player joining a clan.
 */
public final class PlayerJoinedClanEvent extends ClanEvent {
    private final ClanPlayer clanPlayer;

    public PlayerJoinedClanEvent(Clan clan, ClanPlayer clanPlayer) {
        super(clan);
        this.clanPlayer = clanPlayer;
    }

    public ClanPlayer getClanPlayer() {
        return clanPlayer;
    }
}
