package net.sacredlabyrinth.phaed.simpleclans;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for a SimpleClans war: the two clans and the casualties of each.
 */
public final class War {
    final Clan first;
    final Clan second;
    private final Map<Clan, Integer> casualties = new HashMap<>();

    public War(Clan first, Clan second) {
        this.first = first;
        this.second = second;
    }

    public void addCasualty(Clan clan) {
        casualties.merge(clan, 1, Integer::sum);
    }

    public int getCasualties(Clan clan) {
        return casualties.getOrDefault(clan, 0);
    }
}
