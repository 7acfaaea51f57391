/*
 * Handles /maintenance. "on" sets the shared NetworkToolsSpigot.maintenance flag and kicks each
 * online player who lacks the bypass permission. "off" only clears the flag, and any other input
 * shows the usage text. It returns true on every path, so Bukkit never prints the command's own
 * usage message.
 */
package me.Obvinor.NetworkTools.spigot.commands;

import me.Obvinor.NetworkTools.spigot.NetworkToolsSpigot;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class MaintenanceCommand implements CommandExecutor {

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, String[] args) {

        if(args.length == 0) {
            sender.sendMessage(NetworkToolsSpigot.color("&cUsage: /maintenance [on/off]"));
            return true;
        }

        if(args[0].equalsIgnoreCase("on")) {

            NetworkToolsSpigot.maintenance = true;

            // A sender who is an online player without the bypass permission is kicked too, before
            // the confirmation below is sent.
            for(Player player : Bukkit.getServer().getOnlinePlayers()) {
                if(!player.hasPermission("networktools.maintenance.bypass")) {
                    player.kickPlayer(NetworkToolsSpigot.color("&cMaintenance mode has been enabled!"));
                }
            }

            sender.sendMessage(NetworkToolsSpigot.color("&cToggled maintenance mode on!"));

        } else if(args[0].equalsIgnoreCase("off")) {
            // Players kicked earlier are not told anything; only the flag changes.
            NetworkToolsSpigot.maintenance = false;
            sender.sendMessage(NetworkToolsSpigot.color("&aToggled maintenance mode off!"));
        } else {
            sender.sendMessage(NetworkToolsSpigot.color("&cUsage: /maintenance <on/off>"));
        }

        return true;
    }
}
