package org.bukkit.command;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for a command that a plugin declares in its plugin.yml.
 */
public final class PluginCommand extends Command {
    private final JavaPlugin owner;
    private final String usage;
    private TabCompleter tabCompleter;

    public PluginCommand(JavaPlugin owner, String usage) {
        this.owner = owner;
        this.usage = usage;
    }

    public String getUsage() {
        return usage;
    }

    public void setTabCompleter(TabCompleter tabCompleter) {
        this.tabCompleter = tabCompleter;
    }

    /** Runs the owner's onCommand; when it declines, the sender gets the usage line. */
    public boolean execute(CommandSender sender, String label, String[] args) {
        if (owner.onCommand(sender, this, label, args)) return true;
        // Bukkit sends it only when non-empty, with <command> replaced by the label.
        sender.sendMessage(usage);
        return false;
    }
}
