/*
 * Lets players switch incoming private messages on or off, stored in the msgtoggle table. "Off" is
 * written as a row with false, while "on" deletes the player's row, because getMsgToggleData reads
 * a missing row as true. Without an argument the current state is read and flipped. Console
 * senders are refused, and SQL errors are printed while the command still returns true.
 */
package me.Obvinor.NetworkTools.spigot.commands;

import java.sql.SQLException;
import java.util.ArrayList;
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

public class MessageToggleCommand implements CommandExecutor, TabExecutor {

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, String[] args) {
        if(sender instanceof Player) {

            Player player = (Player) sender;

            try {

                UUID playerUUID = player.getUniqueId();

                if(args.length == 0) {

                    // true means messages are currently allowed, including when the player has no
                    // row.
                    boolean toggled = MySQL.getMsgToggleData(playerUUID);

                    if(toggled) {
                        MySQL.insertMsgToggleData(playerUUID, false);
                        player.sendMessage(NetworkToolsSpigot.color("&cYou will no longer receive any messages!"));
                    } else {
                        // Deleting the row rather than storing true gives the same reading of true
                        // and keeps the table small.
                        MySQL.removeData("msgtoggle", playerUUID);
                        player.sendMessage(NetworkToolsSpigot.color("&aYou will now receive messages!"));
                    }

                } else if(args[0].equalsIgnoreCase("on")) {
                    MySQL.removeData("msgtoggle", playerUUID);
                    player.sendMessage(NetworkToolsSpigot.color("&aYou will now receive messages!"));
                } else if(args[0].equalsIgnoreCase("off")) {
                    MySQL.insertMsgToggleData(playerUUID, false);
                    player.sendMessage(NetworkToolsSpigot.color("&cYou will no longer receive any messages!"));
                } else {
                    player.sendMessage(NetworkToolsSpigot.color("&cUsage: /msgtoggle <on/off>"));
                }

            } catch (SQLException e) {
                e.printStackTrace();
            }

        } else {
            sender.sendMessage(NetworkToolsSpigot.color("&cOnly players can execute this command!"));
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, String[] args) {

        List<String> mainArguments = new ArrayList<>();

        // Offers both words only for the first argument and does not filter them by what has
        // already been typed.
        if(args.length == 1) {
            mainArguments.add("on");
            mainArguments.add("off");
        }

        return mainArguments;

    }
}
