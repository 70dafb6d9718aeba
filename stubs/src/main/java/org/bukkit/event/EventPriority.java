package org.bukkit.event;

/**
 * Stand-in for Bukkit's handler priorities.
 */
public enum EventPriority {
    /**
     * Bukkit has six.
     */
    NORMAL,
    MONITOR
}
