package org.bukkit;

import java.util.UUID;

/**
 * Stand-in for a Bukkit player known by id, online or not.
 */
public class OfflinePlayer {
    private final UUID uniqueId;

    public OfflinePlayer(UUID uniqueId) {
        this.uniqueId = uniqueId;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }
}
