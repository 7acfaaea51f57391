/*
 * Handles /networktools reload by calling the plugin's onDisable and then onEnable on the same
 * running instance, then confirming. No argument, or any other argument, shows the usage text.
 */
package me.Obvinor.NetworkTools.spigot.commands;

import me.Obvinor.NetworkTools.spigot.NetworkToolsSpigot;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.jetbrains.annotations.NotNull;

public class ReloadCommand implements CommandExecutor {

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, String[] args) {

        if(args.length == 0) {
            sender.sendMessage(NetworkToolsSpigot.color("&cUsage: /networktools [reload]"));
            return true;
        }

        if(args[0].equalsIgnoreCase("reload")) {
            NetworkToolsSpigot.plugin.onDisable();
            NetworkToolsSpigot.plugin.onEnable();
            // Sent whenever both calls return without throwing; no state is checked afterwards.
            sender.sendMessage(NetworkToolsSpigot.color("&aReloaded successfully!"));
        } else {
            sender.sendMessage(NetworkToolsSpigot.color("&cUsage: /networktools [reload]"));
        }

        return true;
    }
}
