package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.bukkit.entity.Player;

/**
 * Stand-in for Bukkit's static access to the running server.
 */
public final class Bukkit {
    /**
     * Each new Server replaces it; Bukkit's setServer refuses a second server.
     */
    static Server server;

    private Bukkit() {
    }

    public static Collection<? extends Player> getOnlinePlayers() {
        return server.getOnlinePlayers();
    }

    public static List<World> getWorlds() {
        return server.getWorlds();
    }

    /** The online player with this id, else an offline one. */
    public static OfflinePlayer getOfflinePlayer(UUID uniqueId) {
        for (Player player : server.getOnlinePlayers()) {
            if (player.getUniqueId().equals(uniqueId)) return player;
        }
        return new OfflinePlayer(uniqueId);
    }
}
