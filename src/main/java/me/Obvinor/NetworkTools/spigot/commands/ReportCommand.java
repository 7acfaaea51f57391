/*
 * Handles /report on a server. The typed name is resolved to a UUID, and the sender's cooldown is
 * checked and renewed. The remaining words become the reason, which is stored with
 * MySQL.insertReportData. A coloured notice then goes to the matching online players.
 * getTargetUUID and onlineNames are static and are shared by the other server commands.
 */
package me.Obvinor.NetworkTools.spigot.commands;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;

import me.Obvinor.NetworkTools.spigot.MySQL.MySQL;
import me.Obvinor.NetworkTools.spigot.NetworkToolsSpigot;
import me.Obvinor.NetworkTools.utils.UUIDFetcher;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * Lets any player file a report against a name. Online holders of networktools.staff are told.
 */
public class ReportCommand implements CommandExecutor, TabExecutor {

    /**
     * Keyed by player name, with the epoch second at which the 10-second cooldown ends.
     */
    public HashMap<String, Long> cooldown = new HashMap<>();

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, String[] args) {
        if(sender instanceof Player) {
            Player player = (Player) sender;
            try {
                // A report needs the suspect's name and at least one word of reason.
                if(args.length < 2) {
                    player.sendMessage(NetworkToolsSpigot.color("&cUsage: /report [player] [reason]"));
                    return true;
                }

                UUID targetUUID = getTargetUUID(player, args[0]);
                if(targetUUID == null) {
                    return true;
                }

                // The cooldown is checked only after the target resolves, so an unknown name does
                // not start it.
                long timeNowInSeconds = new Date().getTime() / 1000;
                // For example, a report at second 1000 stores 1010. A retry at second 1004 shows a
                // cooldown of 6 seconds, and at second 1010 the strict comparison lets the report
                // through.
                if(cooldown.get(player.getName()) != null && cooldown.get(player.getName()) > timeNowInSeconds) {
                    player.sendMessage(NetworkToolsSpigot.color("&cYou're on a cooldown of " + (cooldown.get(player.getName()) - timeNowInSeconds) + " seconds"));
                    return true;
                }
                // The cooldown is renewed before the report is stored. Entries are never removed;
                // an expired one is simply overwritten by the next report.
                cooldown.put(player.getName(), timeNowInSeconds + 10L);

                String reason = String.join(" ", List.of(args).subList(1, args.length));
                MySQL.insertReportData(targetUUID, reason);

                // The raw "prefix" message is put in front, and the whole line is coloured below,
                // so '&' codes in the prefix, the template and the reason all take effect.
                // {SUSPECT} gets the name as typed.
                String msg = NetworkToolsSpigot.messages.getString("prefix") + NetworkToolsSpigot.format(player, "report").replaceAll("\\{SUSPECT}", args[0]).replaceAll("\\{REASON}", Matcher.quoteReplacement(reason));
                for(Player p : Bukkit.getServer().getOnlinePlayers()) {
                    // Recipients are chosen by permission alone, and the reporter gets no
                    // confirmation line.
                    if(p.hasPermission("networktools.staff")) {
                        p.sendMessage(NetworkToolsSpigot.color(msg));
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else {
            sender.sendMessage(NetworkToolsSpigot.color("&cOnly players can execute this command!"));
        }
        return true;
    }

    /**
     * Online players are resolved locally, others through UUIDFetcher. An unknown name is told to
     * the player and gives null.
     */
    public static UUID getTargetUUID(Player player, String name) {
        if(Bukkit.getServer().getPlayer(name) != null) {
            return Bukkit.getServer().getPlayer(name).getUniqueId();
        }
        // onlineMode is always true here, so an offline name costs an HTTP request to
        // UUIDFetcher.profileApi, with 5-second connect and read timeouts, on the calling thread.
        UUID targetUUID = UUIDFetcher.getUUIDFromNameAsUUID(name, true);
        if(targetUUID == null) {
            player.sendMessage(NetworkToolsSpigot.color("&cThat is not a valid player!"));
        }
        return targetUUID;
    }

    /**
     * Completes the first argument from the names of online players.
     */
    public static List<String> onlineNames(String[] args) {
        List<String> mainArguments = new ArrayList<>();
        List<String> finalArguments = new ArrayList<>();
        // Names are collected only while the first argument is typed; for any later argument the
        // list stays empty.
        if(args.length == 1) {
            for(Player player : Bukkit.getServer().getOnlinePlayers()) {
                mainArguments.add(player.getName());
            }
        }
        // The last argument, the text typed so far, is matched by
        // PlaytimeCommand.copyPartialMatches, and the matches are sorted in natural String order.
        PlaytimeCommand.copyPartialMatches(args[Math.max(args.length - 1, 0)], mainArguments, finalArguments);
        Collections.sort(finalArguments);
        return finalArguments;
    }

    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, String[] args) {
        return onlineNames(args);
    }
}
