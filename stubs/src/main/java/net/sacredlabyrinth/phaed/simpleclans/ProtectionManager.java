package net.sacredlabyrinth.phaed.simpleclans;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.OfflinePlayer;
import org.bukkit.World;

/**
 * Stand-in for the SimpleClans protection manager: wars between clans and claimed lands.
 */
public final class ProtectionManager {
    private final List<War> wars = new ArrayList<>();
    private final List<Land> lands = new ArrayList<>();

    public List<War> getWars() {
        return wars;
    }

    public List<Land> getLands() {
        return lands;
    }

    /** The war between the two clans, whichever side started it, or null. */
    public War getWar(Clan clan, Clan other) {
        for (War war : wars) {
            if (war.first == clan && war.second == other || war.first == other && war.second == clan) {
                return war;
            }
        }
        return null;
    }

    public List<Land> getLandsOf(OfflinePlayer owner, World world) {
        List<Land> owned = new ArrayList<>();
        for (Land land : lands) {
            if (land.owner.equals(owner.getUniqueId()) && land.world.equals(world.getUID())) owned.add(land);
        }
        return owned;
    }
}
