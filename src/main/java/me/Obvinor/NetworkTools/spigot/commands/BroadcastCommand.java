/*
 * Sends one line to every player on the server. All arguments are joined with spaces and replace
 * each {MESSAGE} in the configured "broadcast" template, then the colour codes are translated.
 */
package me.Obvinor.NetworkTools.spigot.commands;

import java.util.regex.Matcher;

import me.Obvinor.NetworkTools.spigot.NetworkToolsSpigot;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.jetbrains.annotations.NotNull;

public class BroadcastCommand implements CommandExecutor {

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, String[] args) {
        if(args.length == 0) {
            sender.sendMessage(NetworkToolsSpigot.color("&cUsage: /broadcast [message]"));
            // Returning true, here and below, keeps Bukkit from printing the command's usage text.
            return true;
        }

        // quoteReplacement keeps "$" and "\" in the typed text literal.
        String msg = NetworkToolsSpigot.messages.getString("broadcast").replaceAll("\\{MESSAGE}", Matcher.quoteReplacement(String.join(" ", args)));
        // Colouring after the text is inserted means '&' codes typed by the sender are translated
        // as well, so "&ahi" shows in green.
        Bukkit.getServer().broadcastMessage(NetworkToolsSpigot.color(msg));
        return true;
    }
}
