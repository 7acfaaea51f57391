/*
 * Sends a player's message to every online player holding networktools.staffchat, built from the
 * configured staffchat prefix and the plugin's "staffchat" format for that player. Console senders
 * and calls without a message only get an error line.
 */
package me.Obvinor.NetworkTools.spigot.commands;

import java.util.regex.Matcher;

import me.Obvinor.NetworkTools.spigot.NetworkToolsSpigot;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class StaffChatCommand implements CommandExecutor {

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, String[] args) {
        if (sender instanceof Player) {
            Player player = (Player) sender;
            if (args.length > 0) {
                // Arguments are joined with single spaces and passed through quoteReplacement, so
                // a $ or \ typed by the player is inserted literally instead of being read by
                // replaceAll as a group reference.
                String msg = NetworkToolsSpigot.messages.getString("staffchat-prefix") + NetworkToolsSpigot.format(player, "staffchat").replaceAll("\\{MESSAGE}", Matcher.quoteReplacement(String.join(" ", args)));
                for (Player p : Bukkit.getServer().getOnlinePlayers()) {
                    if (p.hasPermission("networktools.staffchat")) {
                        // color is applied after substitution, so whatever the player typed goes
                        // through it together with the prefix and format.
                        p.sendMessage(NetworkToolsSpigot.color(msg));
                    }
                }
            } else {
                player.sendMessage(NetworkToolsSpigot.color("&cUsage: /staffchat [message]"));
            }
        } else {
            sender.sendMessage(NetworkToolsSpigot.color("&cOnly players can execute this command!"));
        }
        return true;
    }
}
