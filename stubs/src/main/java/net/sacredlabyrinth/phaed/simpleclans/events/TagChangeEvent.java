package net.sacredlabyrinth.phaed.simpleclans.events;

import net.sacredlabyrinth.phaed.simpleclans.Clan;

/**
 * Stand-in for the SimpleClans event of a clan about to change its tag.
 */
public final class TagChangeEvent extends ClanEvent {
    public TagChangeEvent(Clan clan) {
        super(clan);
    }
}
