/*
 * Delivers a private message on a server. The first argument must name an online player, and the
 * remaining words are the text. For a player sender, both last-partner rows are written first. The
 * message is then blocked if either side ignores the other or the target has messages toggled off;
 * otherwise each side gets its formatted line. A console sender skips the stores and all three
 * checks, and the target sees it by name.
 */
package me.Obvinor.NetworkTools.spigot.commands;

import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

import me.Obvinor.NetworkTools.spigot.MySQL.MySQL;
import me.Obvinor.NetworkTools.spigot.NetworkToolsSpigot;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class MessageCommand implements CommandExecutor, TabExecutor {

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, String[] args) {
        try {
            // At least two arguments are needed: the target and one word of text.
            if(args.length < 2) {
                sender.sendMessage(NetworkToolsSpigot.color("&cUsage: /msg [player] [message]"));
                return true;
            }

            Player target = Bukkit.getServer().getPlayer(args[0]);
            // Only online players can receive a message; no UUID lookup is tried for other names.
            if(target == null) {
                sender.sendMessage(NetworkToolsSpigot.color("&4That player is not online!"));
                return true;
            }

            UUID targetUUID = target.getUniqueId();
            // The words after the target name, joined with single spaces.
            String message = String.join(" ", List.of(args).subList(1, args.length));

            if(sender instanceof Player) {
                Player player = (Player) sender;
                UUID playerUUID = player.getUniqueId();
                // Both sides' last partner is stored before the checks, as on the proxy.
                MySQL.insertMessagesData(playerUUID, targetUUID, target.getName());
                MySQL.insertMessagesData(targetUUID, playerUUID, player.getName());

                // The sender's own ignore is checked before the target's, so when both ignore each
                // other the sender is told "message-ignoring".
                if(MySQL.getIgnoreData(playerUUID, targetUUID)) {
                    player.sendMessage(NetworkToolsSpigot.format(player, "message-ignoring"));
                    return true;
                }

                if(MySQL.getIgnoreData(targetUUID, playerUUID)) {
                    player.sendMessage(NetworkToolsSpigot.format(player, "message-ignored"));
                    return true;
                }

                // The message goes through only when getMsgToggleData gives true for the target;
                // false shows "message-toggled" to the sender.
                if(!MySQL.getMsgToggleData(targetUUID)) {
                    player.sendMessage(NetworkToolsSpigot.format(player, "message-toggled"));
                    return true;
                }

                // literal replacement so '$' or '\' in the message are kept as typed
                player.sendMessage(NetworkToolsSpigot.format(target, "message-send-sender").replace("{MESSAGE}", message));
                // Each side's template is formatted with the other player: the sender's line with
                // target, and the target's line with player.
                target.sendMessage(NetworkToolsSpigot.format(player, "message-send-target").replace("{MESSAGE}", message));
            } else {
                // The console has no prefix and leaves no last-partner rows.
                sender.sendMessage(NetworkToolsSpigot.format(target, "message-send-sender").replace("{MESSAGE}", message));
                // The template is coloured before {PREFIX} is emptied and the sender's name and
                // text go in, so '&' codes typed in the text stay literal.
                target.sendMessage(NetworkToolsSpigot.color(NetworkToolsSpigot.messages.getString("message-send-target"))
                        .replace("{PREFIX}", "").replace("{PLAYER}", sender.getName()).replace("{MESSAGE}", message));
            }
        } catch (SQLException e) {
            // A database failure prints the stack trace only, and nothing is sent to either side.
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, String[] args) {
        return ReportCommand.onlineNames(args);
    }
}
