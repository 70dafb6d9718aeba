package org.bukkit.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.bukkit.metadata.MetadataValue;

/**
 * Stand-in for an online Bukkit player: id, name, last killer and metadata.
 */
public final class Player extends OfflinePlayer {
    private final String name;
    private final Map<String, List<MetadataValue>> metadata = new HashMap<>();
    private Player killer;

    public Player(UUID uniqueId, String name) {
        super(uniqueId);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Player getKiller() {
        return killer;
    }

    public void setKiller(Player killer) {
        this.killer = killer;
    }

    public boolean hasMetadata(String key) {
        return metadata.containsKey(key);
    }

    public List<MetadataValue> getMetadata(String key) {
        return metadata.getOrDefault(key, List.of());
    }

    public void setMetadata(String key, MetadataValue value) {
        // Bukkit replaces the value a plugin set before; this appends each one.
        metadata.computeIfAbsent(key, unused -> new ArrayList<>()).add(value);
    }
}
