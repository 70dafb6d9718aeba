/*
 * Holds a clan's data in public fields and lists that callers edit directly; totals sum over the
 * members, and KDR divides by at least one death, so 5 kills and 0 deaths give 5.0.
 */
package net.sacredlabyrinth.phaed.simpleclans;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for a SimpleClans clan: its data, with allies and rivals by tag. Totals are summed
 * over the members.
 */
public final class Clan {
    public String tag;
    public String name;
    public String description = "";
    public String colorTag;
    public boolean verified;
    public boolean permanent;
    public long founded = System.currentTimeMillis();
    public double balance;
    private final List<ClanPlayer> members = new ArrayList<>();
    private final List<String> allies = new ArrayList<>();
    private final List<String> rivals = new ArrayList<>();
    private final List<Clan> warringClans = new ArrayList<>();

    public Clan(String tag, String name) {
        this.tag = tag;
        this.name = name;
        this.colorTag = tag;
    }

    /** Adds the player to the members and sets this as the player's clan. */
    public void addMember(ClanPlayer player) {
        members.add(player);
        player.clan = this;
    }

    public String getTag() {
        return tag;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getColorTag() {
        return colorTag;
    }

    public boolean isVerified() {
        return verified;
    }

    public boolean isPermanent() {
        return permanent;
    }

    public long getFounded() {
        return founded;
    }

    public double getBalance() {
        return balance;
    }

    public List<ClanPlayer> getMembers() {
        return members;
    }

    public List<String> getAllies() {
        return allies;
    }

    public List<String> getRivals() {
        return rivals;
    }

    public List<Clan> getWarringClans() {
        return warringClans;
    }

    public boolean isAlly(String tag) {
        return allies.contains(tag);
    }

    public boolean isRival(String tag) {
        return rivals.contains(tag);
    }

    public int getTotalKills() {
        return members.stream().mapToInt(ClanPlayer::getTotalKills).sum();
    }

    public int getTotalDeaths() {
        return members.stream().mapToInt(ClanPlayer::getDeaths).sum();
    }

    public double getTotalKDR() {
        return (double) getTotalKills() / Math.max(1, getTotalDeaths());
    }
}
