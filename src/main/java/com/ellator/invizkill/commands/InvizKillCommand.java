/*
 * Handles /invizkill: with no argument it prints usage; otherwise it matches the first argument to
 * log, reload or version, checks the matching invizkill permission and runs the handler. Every
 * path returns true, so the server never adds the command's own usage text.
 */
package com.ellator.invizkill.commands;

import com.ellator.invizkill.InvizKill;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class InvizKillCommand implements CommandExecutor {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 0) {
            sender.sendMessage(Component.text("InvizKill - Usage: /invizkill <log|reload|version>", NamedTextColor.GRAY));
            return true;
        }

        // toLowerCase lets LOG or Reload match; arguments after the first are ignored.
        switch (args[0].toLowerCase()) {
            case "log" -> {
                if (!sender.hasPermission("invizkill.log")) {
                    sender.sendMessage(Component.text("You don't have permission to use this command!", NamedTextColor.RED));
                    return true;
                }
                handleLog(sender);
            }
            case "reload" -> {
                if (!sender.hasPermission("invizkill.reload")) {
                    sender.sendMessage(Component.text("You don't have permission to use this command!", NamedTextColor.RED));
                    return true;
                }
                handleReload(sender);
            }
            case "version" -> {
                if (!sender.hasPermission("invizkill.version")) {
                    sender.sendMessage(Component.text("You don't have permission to use this command!", NamedTextColor.RED));
                    return true;
                }
                handleVersion(sender);
            }
            default -> sender.sendMessage(Component.text("Unknown command! Usage: /invizkill <log|reload|version>", NamedTextColor.RED));
        }

        return true;
    }

    /**
     * Prints a header, then each line from the kill logger's getRecentLogs in the order it returns
     * them; an empty result leaves just the header.
     */
    private void handleLog(CommandSender sender) {
        sender.sendMessage(Component.text("===== InvizKill Logs =====", NamedTextColor.GOLD));
        for (String line : InvizKill.getInstance().getKillLogger().getRecentLogs()) {
            sender.sendMessage(Component.text(line, NamedTextColor.GRAY));
        }
    }

    /**
     * Rereads the config from disk; both listeners read check-invisibility, unknown-name and
     * full-hide-entity on each use, so they pick up new values, but visibility already applied to
     * online players is not recomputed here.
     */
    private void handleReload(CommandSender sender) {
        InvizKill.getInstance().reloadConfig();
        sender.sendMessage(Component.text("InvizKill config reloaded successfully!", NamedTextColor.GREEN));
    }

    /**
     * Reports the plugin version from its descriptor, the server's game version and version
     * string, and the running Java version, one message per line.
     */
    private void handleVersion(CommandSender sender) {
        sender.sendMessage(Component.text("InvizKill " + InvizKill.getInstance().getDescription().getVersion(), NamedTextColor.GOLD));
        sender.sendMessage(Component.text("Minecraft: " + InvizKill.getInstance().getServer().getMinecraftVersion(), NamedTextColor.GRAY));
        sender.sendMessage(Component.text("Paper: " + InvizKill.getInstance().getServer().getVersion(), NamedTextColor.GRAY));
        sender.sendMessage(Component.text("Java: " + System.getProperty("java.version"), NamedTextColor.GRAY));
    }
}
