package net.sacredlabyrinth.phaed.simpleclans;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for the SimpleClans plugin: its clan, request and protection managers, in memory.
 * Register it with the plugin manager under the name "SimpleClans".
 */
public final class SimpleClans extends JavaPlugin {
    private final ClanManager clanManager = new ClanManager();
    private final RequestManager requestManager = new RequestManager();
    private final ProtectionManager protectionManager = new ProtectionManager();

    public ClanManager getClanManager() {
        return clanManager;
    }

    public RequestManager getRequestManager() {
        return requestManager;
    }

    public ProtectionManager getProtectionManager() {
        return protectionManager;
    }
}
