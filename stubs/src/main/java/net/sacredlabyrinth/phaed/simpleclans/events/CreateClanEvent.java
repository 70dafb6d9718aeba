package net.sacredlabyrinth.phaed.simpleclans.events;

import net.sacredlabyrinth.phaed.simpleclans.Clan;

/**
 * Stand-in for the SimpleClans event of a clan created.
 */
public final class CreateClanEvent extends ClanEvent {
    public CreateClanEvent(Clan clan) {
        super(clan);
    }
}
