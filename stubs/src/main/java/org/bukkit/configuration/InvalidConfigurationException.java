package org.bukkit.configuration;

/**
 * Stand-in for Bukkit's error for a configuration file that does not parse.
 */
public final class InvalidConfigurationException extends Exception {
    public InvalidConfigurationException(String message) {
        super(message);
    }
}
