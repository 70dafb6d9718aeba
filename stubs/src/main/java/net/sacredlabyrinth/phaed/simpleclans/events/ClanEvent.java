package net.sacredlabyrinth.phaed.simpleclans.events;

import net.sacredlabyrinth.phaed.simpleclans.Clan;

/**
 * Stand-in base of the SimpleClans events about one clan.
 */
public abstract class ClanEvent {
    private final Clan clan;

    ClanEvent(Clan clan) {
        this.clan = clan;
    }

    public Clan getClan() {
        return clan;
    }
}
