/*
 * Scans the player list for an id, giving null when none matches.
 */
package net.sacredlabyrinth.phaed.simpleclans;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the SimpleClans clan manager: clans and clan players in memory.
 */
public final class ClanManager {
    private final List<Clan> clans = new ArrayList<>();
    private final List<ClanPlayer> clanPlayers = new ArrayList<>();

    public List<Clan> getClans() {
        return clans;
    }

    public List<ClanPlayer> getAllClanPlayers() {
        return clanPlayers;
    }

    public Clan getClanByPlayerUniqueId(UUID uniqueId) {
        for (ClanPlayer player : clanPlayers) {
            if (uniqueId.equals(player.getUniqueId())) return player.getClan();
        }
        return null;
    }
}
