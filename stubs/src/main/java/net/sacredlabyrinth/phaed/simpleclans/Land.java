package net.sacredlabyrinth.phaed.simpleclans;

import java.util.UUID;

/**
 * Stand-in for a land claimed by a player in a world.
 */
public final class Land {
    private final String id;
    final UUID owner;
    final UUID world;

    public Land(String id, UUID owner, UUID world) {
        this.id = id;
        this.owner = owner;
        this.world = world;
    }

    public String getId() {
        return id;
    }
}
