/*
 * Handles /report, which records a reason against a player in the database and alerts online
 * staff. execute checks the argument count and resolves the suspect's UUID from the online list or
 * by name lookup. It then applies a ten-second per-name cooldown kept in the shared cooldown map,
 * joins the remaining arguments into the reason and stores it through MySQL.insertReportData
 * before broadcasting. Tab completion suggests online player names for the first argument only.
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
import java.util.regex.Matcher;

import me.Obvinor.NetworkTools.bungee.MySQL.MySQL;
import me.Obvinor.NetworkTools.bungee.NetworkToolsBungee;
import me.Obvinor.NetworkTools.utils.UUIDFetcher;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;
import net.md_5.bungee.api.plugin.TabExecutor;

import org.jetbrains.annotations.NotNull;

public class ReportCommand extends Command implements TabExecutor {

    /**
     * Holds, per reporter name, the epoch second from which that reporter may report again; the
     * entry is replaced on each accepted report.
     */
    public ConcurrentHashMap<String, Long> cooldown = new ConcurrentHashMap<>();

    public ReportCommand() {
        // Registered with no permission and no aliases, so any player can run it.
        super("report");
    }

    public void execute(CommandSender sender, String[] args) {
        if (sender instanceof ProxiedPlayer) {
            ProxiedPlayer player = (ProxiedPlayer) sender;
            try {
                // A suspect name and at least one word of reason are required.
                if (args.length < 2) {
                    player.sendMessage(NetworkToolsBungee.color("&cUsage: /report [player] [reason]"));
                    return;
                }

                UUID targetUUID;

                // Resolution runs before the cooldown check, so an unknown name gets the
                // invalid-player message even during a cooldown and does not start a new one.
                if (ProxyServer.getInstance().getPlayer(args[0]) != null) {
                    targetUUID = ProxyServer.getInstance().getPlayer(args[0]).getUniqueId();
                } else {
                    targetUUID = UUIDFetcher.getUUIDFromNameAsUUID(args[0], true);
                    if (targetUUID == null) {
                        player.sendMessage(NetworkToolsBungee.color("&cThat is not a valid player!"));
                        return;
                    }
                }

                Date date = new Date();
                long time = date.getTime();
                long timeNowInSeconds = time / 1000;

                if (cooldown.get(player.getName()) != null) {
                    long cooldownTime = cooldown.get(player.getName());
                    // Example: a report accepted at second 5000 stores 5010; another attempt at
                    // second 5003 is refused with 7 seconds left.
                    if (cooldownTime > timeNowInSeconds) {
                        player.sendMessage(NetworkToolsBungee.color("&cYou're on a cooldown of " + (cooldownTime - timeNowInSeconds) + " seconds"));
                        return;
                    }

                }

                cooldown.put(player.getName(), timeNowInSeconds + 10);
                StringBuilder stringBuilder = new StringBuilder();

                // Starts at index 1 to skip the suspect name; "/report Bob spam bot" yields the
                // reason "spam bot".
                for (int i = 1; i < args.length; i++) {
                    if (i > 1) {
                        stringBuilder.append(" ");
                    }
                    stringBuilder.append(args[i]);
                }

                String reason = stringBuilder.toString();

                // The report is stored before staff are told, so an SQLException here skips the
                // broadcast.
                MySQL.insertReportData(targetUUID, reason);

                // The reason is player text and is quoted, so any $ or \ in it is inserted
                // literally; the prefix is joined before color is applied, so color codes in the
                // prefix are translated as well.
                String msg = NetworkToolsBungee.messages.getString("prefix") + NetworkToolsBungee.format(player, "report").replaceAll("\\{SUSPECT}", args[0]).replaceAll("\\{REASON}", Matcher.quoteReplacement(reason));
                for (ProxiedPlayer p : ProxyServer.getInstance().getPlayers()) {
                    // Every online holder of networktools.staff is alerted, the reporter included
                    // if they hold it.
                    if (p.hasPermission("networktools.staff")) {
                        p.sendMessage(NetworkToolsBungee.color(msg));
                    }
                }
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

        // Names are offered only while the first argument is typed; at later positions nothing is
        // suggested.
        if (args.length == 1) {
            for (ProxiedPlayer player : ProxyServer.getInstance().getPlayers()) {
                mainArguments.add(player.getName());
            }
        }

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

    public static boolean startsWithIgnoreCase(@NotNull String string, @NotNull String prefix)
            throws IllegalArgumentException, NullPointerException {

        // Case-insensitive prefix test: "bob" matches the token "BO", while a token longer than
        // the name fails on the length check.
        return string.length() >= prefix.length() && string.regionMatches(true, 0, prefix, 0, prefix.length());
    }


}
