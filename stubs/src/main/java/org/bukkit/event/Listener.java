package org.bukkit.event;

/**
 * Stand-in for Bukkit's marker of a class holding event handlers.
 */
public interface Listener {
}
