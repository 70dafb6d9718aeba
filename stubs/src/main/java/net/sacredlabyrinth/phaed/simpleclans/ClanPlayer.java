/*
 * Holds a player's record in public fields; total kills add the four kill counts, and KDR divides
 * by at least one death, so 3 kills and 0 deaths give 3.0.
 */
package net.sacredlabyrinth.phaed.simpleclans;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for a SimpleClans player record: clan, role, dates and kill counts by type.
 */
public final class ClanPlayer {
    private final UUID uniqueId;
    private final String name;
    public Clan clan;
    public boolean leader;
    public boolean trusted;
    public long joinDate = System.currentTimeMillis();
    public long lastSeen = System.currentTimeMillis();
    public String rankDisplayName = "";
    public int allyKills;
    public int rivalKills;
    public int civilianKills;
    public int neutralKills;
    public int deaths;
    private final List<String> pastClans = new ArrayList<>();

    public ClanPlayer(UUID uniqueId, String name) {
        this.uniqueId = uniqueId;
        this.name = name;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public String getName() {
        return name;
    }

    public Clan getClan() {
        return clan;
    }

    public boolean isLeader() {
        return leader;
    }

    public boolean isTrusted() {
        return trusted;
    }

    public long getJoinDate() {
        return joinDate;
    }

    public long getLastSeen() {
        return lastSeen;
    }

    public String getRankDisplayName() {
        return rankDisplayName;
    }

    public List<String> getPastClans() {
        return pastClans;
    }

    public int getAllyKills() {
        return allyKills;
    }

    public int getRivalKills() {
        return rivalKills;
    }

    public int getCivilianKills() {
        return civilianKills;
    }

    public int getNeutralKills() {
        return neutralKills;
    }

    public int getTotalKills() {
        return allyKills + rivalKills + civilianKills + neutralKills;
    }

    public int getDeaths() {
        return deaths;
    }

    public double getKDR() {
        return (double) getTotalKills() / Math.max(1, deaths);
    }
}
