package org.bukkit.metadata;

/**
 * Stand-in for a Bukkit metadata value.
 */
public final class MetadataValue {
    private final Object value;

    public MetadataValue(Object value) {
        this.value = value;
    }

    public boolean asBoolean() {
        return Boolean.TRUE.equals(value);
    }
}
