/*
 * Answers /playtime (alias /pt) for players on the proxy, showing either the sender's own playtime
 * or, with the networktools.playtime.others permission, another player's. execute first applies a
 * per-name ten-second cooldown held in the shared cooldown map. It then resolves the target UUID
 * from the online list or by name lookup and fills message templates from Playtime. onTabComplete
 * offers online player names for the first argument, filtered through copyPartialMatches and
 * startsWithIgnoreCase.
 */
package me.Obvinor.NetworkTools.bungee.commands;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.Obvinor.NetworkTools.bungee.MySQL.MySQL;
import me.Obvinor.NetworkTools.bungee.MySQL.Playtime;
import me.Obvinor.NetworkTools.bungee.NetworkToolsBungee;
import me.Obvinor.NetworkTools.utils.UUIDFetcher;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;
import net.md_5.bungee.api.plugin.TabExecutor;

import org.jetbrains.annotations.NotNull;

public class PlaytimeCommand extends Command implements TabExecutor {

    /**
     * Maps a player name to the epoch second at which that player may run the command again; an
     * entry is overwritten on each accepted use and this class never removes it.
     */
    public ConcurrentHashMap<String, Long> cooldown = new ConcurrentHashMap<>();

    public PlaytimeCommand() {
        super("playtime", null, new String[]{"pt"});
    }

    public void execute(CommandSender sender, String[] args) {
        if (sender instanceof ProxiedPlayer) {
            ProxiedPlayer player = (ProxiedPlayer) sender;
            try {
                UUID playerUUID = player.getUniqueId();

                Date date = new Date();
                long time = date.getTime();
                long timeNowInSeconds = time / 1000;

                // A stored expiry later than now blocks the call and reports the seconds left; for
                // example, stored 1010 checked at second 1004 prints 6 seconds.
                if (cooldown.get(player.getName()) != null) {
                    long cooldownTime = cooldown.get(player.getName());
                    if (cooldownTime > timeNowInSeconds) {
                        player.sendMessage(NetworkToolsBungee.color("&cYou're on a cooldown of " + (cooldownTime - timeNowInSeconds) + " seconds"));
                        return;
                    }

                }

                // The cooldown is recorded before the arguments are looked at, so every accepted
                // call starts a new ten-second wait, including one that ends in an error message.
                cooldown.put(player.getName(), timeNowInSeconds + 10);

                if (args.length == 0) {
                    player.sendMessage(Playtime.getOwnTimeMsg().replaceAll("\\{TIME}", Playtime.getPlayTime(player.getName(), playerUUID)));
                    return;
                }

                // Without this permission a name argument is ignored and the sender gets their own
                // time, through the same message as the no-argument case.
                if (player.hasPermission("networktools.playtime.others")) {
                    UUID targetUUID;

                    // An online player is resolved directly; otherwise UUIDFetcher resolves the
                    // name, and a null result means no such player.
                    if (ProxyServer.getInstance().getPlayer(args[0]) != null) {
                        targetUUID = ProxyServer.getInstance().getPlayer(args[0]).getUniqueId();
                    } else {
                        targetUUID = UUIDFetcher.getUUIDFromNameAsUUID(args[0], true);
                        if (targetUUID == null) {
                            player.sendMessage(NetworkToolsBungee.color("&cThat is not a valid player!"));
                            return;
                        }
                    }

                    // A stored value of zero counts as never having played, which selects the
                    // hasn't-played message instead of a time.
                    if (MySQL.getPlaytimeData(targetUUID, "Playtime") != 0) {
                        // The name shown is args[0] exactly as typed, not a stored spelling.
                        player.sendMessage(Playtime.getOtherTimeMsg().replaceAll("\\{PLAYER}", args[0]).replaceAll("\\{TIME}", Playtime.getPlayTime(args[0], targetUUID)));
                        return;
                    }
                    player.sendMessage(Playtime.getHasntPlayedMsg().replaceAll("\\{PLAYER}", args[0]));
                    return;
                }
                player.sendMessage(Playtime.getOwnTimeMsg().replaceAll("\\{TIME}", Playtime.getPlayTime(player.getName(), playerUUID)));
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else {
            sender.sendMessage(NetworkToolsBungee.color("&cOnly players can execute this command!"));
        }
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String[] args) {
        final List<String> mainArguments = new ArrayList<>();
        final List<String> finalArguments = new ArrayList<>();

        // Only the first argument gets suggestions; at later positions the candidate list stays
        // empty, so the result is empty.
        if (args.length == 1) {
            for (ProxiedPlayer player : ProxyServer.getInstance().getPlayers()) {
                mainArguments.add(player.getName());
            }
        }

        // Filters by the last typed token, then sorts in natural String order, where uppercase
        // comes before lowercase, so "Steve" sorts ahead of "sam".
        copyPartialMatches(args[Math.max(args.length - 1, 0)], mainArguments, finalArguments);
        Collections.sort(finalArguments);

        return finalArguments;
    }

    public static <T extends Collection<? super String>> void copyPartialMatches(@NotNull String token, @NotNull Iterable<String> originals, @NotNull T collection)
            throws UnsupportedOperationException, IllegalArgumentException {

        for (String string : originals) {
            if (startsWithIgnoreCase(string, token)) {
                collection.add(string);
            }
        }
    }

    /**
     * The length check runs first, so a prefix longer than the string fails at once; "Steve" with
     * "st" is true, "Al" with "Alex" is false.
     */
    public static boolean startsWithIgnoreCase(@NotNull String string, @NotNull String prefix)
            throws IllegalArgumentException, NullPointerException {

        return string.length() >= prefix.length() && string.regionMatches(true, 0, prefix, 0, prefix.length());
    }

}
