/*
 * Tracks which players have staff chat toggled on, stored as UUID strings in the shared
 * NetworkToolsSpigot.toggledPlayers collection, which this class only adds to and removes from.
 * "on" and "off" set the state explicitly, no argument flips it, and tab completion offers both
 * words for the first argument. Only players can use the command.
 */
package me.Obvinor.NetworkTools.spigot.commands;

import java.util.ArrayList;
import java.util.List;

import me.Obvinor.NetworkTools.spigot.NetworkToolsSpigot;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class StaffChatToggleCommand implements CommandExecutor, TabExecutor {

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, String[] args) {
        if (sender instanceof Player) {
            Player player = (Player) sender;
            if (args.length > 0) {
                if (args[0].equalsIgnoreCase("on")) {
                    // The contains check keeps each UUID in the collection at most once, so
                    // repeating "on" changes nothing but still sends the confirmation.
                    if (!NetworkToolsSpigot.toggledPlayers.contains(player.getUniqueId().toString()))
                        NetworkToolsSpigot.toggledPlayers.add(player.getUniqueId().toString());
                    player.sendMessage(NetworkToolsSpigot.color("&cToggled on StaffChat"));
                } else if (args[0].equalsIgnoreCase("off")) {
                    NetworkToolsSpigot.toggledPlayers.remove(player.getUniqueId().toString());
                    player.sendMessage(NetworkToolsSpigot.color("&cToggled off StaffChat"));
                } else {
                    player.sendMessage(NetworkToolsSpigot.color("&cUsage: /sctoggle [on/off]"));
                }
            } else {
                // With no argument, current membership decides the result. A member is removed and
                // the method returns early; anyone else is added and falls through to the "on"
                // reply below.
                if (NetworkToolsSpigot.toggledPlayers.contains(player.getUniqueId().toString())) {
                    NetworkToolsSpigot.toggledPlayers.remove(player.getUniqueId().toString());
                    player.sendMessage(NetworkToolsSpigot.color("&cToggled off StaffChat"));
                    return true;
                } else if (!NetworkToolsSpigot.toggledPlayers.contains(player.getUniqueId().toString())) {
                    NetworkToolsSpigot.toggledPlayers.add(player.getUniqueId().toString());
                }
                player.sendMessage(NetworkToolsSpigot.color("&cToggled on StaffChat"));
            }
        } else {
            sender.sendMessage(NetworkToolsSpigot.color("&cOnly players can execute this command!"));
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, String[] args) {
        // A new list is built on every call. Past the first argument it stays empty, so the client
        // gets no suggestions rather than Bukkit's default list of player names.
        List<String> mainArguments = new ArrayList<>();
        if (args.length == 1) {
            mainArguments.add("on");
            mainArguments.add("off");
        }
        return mainArguments;
    }
}
