/*
 * Handles /playtime with a per-player cooldown of 10 seconds held in memory. Without an argument,
 * or without the others permission, it shows the sender's own time. Otherwise it resolves the
 * named player, first among online players and then through UUIDFetcher, and reports that player's
 * time. A stored playtime of 0 counts as never having played. Tab completion offers the names of
 * online players that start with the typed text, sorted.
 */
package me.Obvinor.NetworkTools.spigot.commands;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import me.Obvinor.NetworkTools.spigot.MySQL.MySQL;
import me.Obvinor.NetworkTools.spigot.MySQL.Playtime;
import me.Obvinor.NetworkTools.spigot.NetworkToolsSpigot;
import me.Obvinor.NetworkTools.utils.UUIDFetcher;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class PlaytimeCommand implements CommandExecutor, TabExecutor {

    /**
     * Keyed by player name; the value is the epoch second from which the command may be used
     * again. It lives only in this instance, and entries are never removed.
     */
    public HashMap<String, Long> cooldown = new HashMap<>();

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, String[] args) {

        if(sender instanceof Player) {

            Player player = (Player) sender;

            try {

                UUID playerUUID = player.getUniqueId();

                Date date = new Date();
                long time = date.getTime();
                // Milliseconds to whole seconds, for example 12345678 ms gives 12345 s.
                long timeNowInSeconds = time / 1000;

                if(cooldown.get(player.getName()) != null) {
                    long cooldownTime = cooldown.get(player.getName());
                    // Example: a use at second 100 stores 110. At 105 the player is told 5
                    // seconds; at 110 the check fails and the command runs.
                    if (cooldownTime > timeNowInSeconds) {
                        player.sendMessage(NetworkToolsSpigot.color("&cYou're on a cooldown of " + (cooldownTime - timeNowInSeconds) + " seconds"));
                        return true;
                    }
                }

                // The cooldown is set before the arguments are checked, so usage with an invalid
                // name also starts it.
                cooldown.put(player.getName(), (timeNowInSeconds + 10L));

                if(args.length == 0) {
                    player.sendMessage(Playtime.getOwnTimeMsg().replaceAll("\\{TIME}", Playtime.getPlayTime(player.getName(), playerUUID)));
                    return true;
                }

                // Without this permission the argument is ignored and the sender's own time is
                // shown.
                if(player.hasPermission("networktools.playtime.others")) {

                    UUID targetUUID;

                    // Checking online players first avoids the UUIDFetcher lookup for names that
                    // are already on the server.
                    if(Bukkit.getServer().getPlayer(args[0]) != null) {
                        targetUUID = Bukkit.getServer().getPlayer(args[0]).getUniqueId();
                    } else {
                        targetUUID = UUIDFetcher.getUUIDFromNameAsUUID(args[0], true);

                        // A null result from the fetcher is the only case treated as an unknown
                        // name.
                        if (targetUUID == null) {
                            player.sendMessage(NetworkToolsSpigot.color("&cThat is not a valid player!"));
                            return true;
                        }
                    }

                    // 0 covers both a player with no row and a stored total of zero; both lead to
                    // the "hasn't played" message.
                    if(MySQL.getPlaytimeData(targetUUID,"Playtime") != 0L) {
                        // {PLAYER} is filled with the name exactly as typed, not as stored for the
                        // account.
                        player.sendMessage(Playtime.getOtherTimeMsg().replaceAll("\\{PLAYER}", args[0]).replaceAll("\\{TIME}", Playtime.getPlayTime(args[0], targetUUID)));
                        return true;
                    } else {
                        player.sendMessage(Playtime.getHasntPlayedMsg().replaceAll("\\{PLAYER}", args[0]));
                        return true;
                    }

                } else {
                    player.sendMessage(Playtime.getOwnTimeMsg().replaceAll("\\{TIME}", Playtime.getPlayTime(player.getName(), playerUUID)));
                    return true;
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
        List<String> finalArguments = new ArrayList<>();

        if(args.length == 1) {
            for(Player player : Bukkit.getServer().getOnlinePlayers()) {
                mainArguments.add(player.getName());
            }
        }

        // Matches against the last argument; past the first argument mainArguments is empty, so
        // nothing is suggested.
        copyPartialMatches(args[Math.max(args.length - 1, 0)],mainArguments,finalArguments);
        Collections.sort(finalArguments);
        return finalArguments;
    }

    /**
     * Adds every original that starts with token, ignoring case. For example, token "ob" keeps
     * "Obvinor" and drops "Steve".
     */
    public static <T extends Collection<? super String>> void copyPartialMatches(@NotNull String token, @NotNull Iterable<String> originals, @NotNull T collection) throws UnsupportedOperationException, IllegalArgumentException {
        for (String string : originals) {
            if (startsWithIgnoreCase(string, token)) {
                collection.add(string);
            }
        }
    }

    public static boolean startsWithIgnoreCase(@NotNull String string, @NotNull String prefix) throws IllegalArgumentException, NullPointerException {
        // The length check rejects prefixes longer than the string before any characters are
        // compared; "Al" against "alex" gives true.
        return (string.length() >= prefix.length() && string.regionMatches(true, 0, prefix, 0, prefix.length()));
    }
}
