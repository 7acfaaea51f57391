/*
 * Handles /unignore on a server. The named player is resolved with ReportCommand.getTargetUUID,
 * and MySQL.getIgnoreData must confirm that the sender ignores them. Only then is the pair removed
 * with removeIgnoreData. Tab completion is ReportCommand.onlineNames.
 */
package me.Obvinor.NetworkTools.spigot.commands;

import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

import me.Obvinor.NetworkTools.spigot.MySQL.MySQL;
import me.Obvinor.NetworkTools.spigot.NetworkToolsSpigot;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * Removes a pair stored by IgnoreCommand.
 */
public class UnignoreCommand implements CommandExecutor, TabExecutor {

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, String[] args) {
        if(sender instanceof Player) {
            Player player = (Player) sender;
            try {
                if(args.length == 0) {
                    player.sendMessage(NetworkToolsSpigot.color("&cUsage: /unignore [player]"));
                    return true;
                }

                // An unresolved name has already been reported by getTargetUUID, so returning here
                // ends the command without touching the database.
                UUID targetUUID = ReportCommand.getTargetUUID(player, args[0]);
                if(targetUUID == null) {
                    return true;
                }

                // Only the sender's own ignore of the target is checked; the target ignoring the
                // sender is left as it is.
                if(!MySQL.getIgnoreData(player.getUniqueId(), targetUUID)) {
                    player.sendMessage(NetworkToolsSpigot.color("&cYou are not ignoring " + args[0] + "!"));
                    return true;
                }

                MySQL.removeIgnoreData("ignored", player.getUniqueId(), targetUUID);
                player.sendMessage(NetworkToolsSpigot.color("&aYou are no longer ignoring " + args[0] + "!"));
            } catch (SQLException e) {
                // A failure in either query prints the stack trace only, and the player gets no
                // reply.
                e.printStackTrace();
            }
        } else {
            sender.sendMessage(NetworkToolsSpigot.color("&cOnly players can execute this command!"));
        }
        // Returning true on every path keeps Bukkit from printing the usage text.
        return true;
    }

    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, String[] args) {
        return ReportCommand.onlineNames(args);
    }
}
