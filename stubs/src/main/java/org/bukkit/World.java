package org.bukkit;

import java.util.UUID;

/**
 * Stand-in for a Bukkit world: only its id.
 */
public final class World {
    private final UUID uid;

    public World(UUID uid) {
        this.uid = uid;
    }

    public UUID getUID() {
        return uid;
    }
}
