package net.sacredlabyrinth.phaed.simpleclans.events;

import net.sacredlabyrinth.phaed.simpleclans.Clan;
import net.sacredlabyrinth.phaed.simpleclans.ClanPlayer;

/**
 * Stand-in for the SimpleClans event of a player kicked from a clan.
 */
public final class PlayerKickedClanEvent extends ClanEvent {
    private final ClanPlayer clanPlayer;

    public PlayerKickedClanEvent(Clan clan, ClanPlayer clanPlayer) {
        super(clan);
        this.clanPlayer = clanPlayer;
    }

    public ClanPlayer getClanPlayer() {
        return clanPlayer;
    }
}
