package net.sacredlabyrinth.phaed.simpleclans.events;

import net.sacredlabyrinth.phaed.simpleclans.Clan;

/**
 * Stand-in for the SimpleClans event of a clan disbanded.
 */
public final class DisbandClanEvent extends ClanEvent {
    public DisbandClanEvent(Clan clan) {
        super(clan);
    }
}
