/*
 * Lists the stored report reasons for a player to holders of networktools.reports. execute
 * resolves the suspect's UUID from the online list or by name lookup, fetches the reasons with
 * MySQL.getReportsData, and sends a title line followed by one numbered line per reason built from
 * the reports template. Tab completion suggests online player names for the first argument only.
 */
package me.Obvinor.NetworkTools.bungee.commands;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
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

public class ReportsCommand extends Command implements TabExecutor {

    public ReportsCommand() {
        // The empty alias array registers the command under /reports only.
        super("reports", "networktools.reports", new String[]{});
    }

    public void execute(CommandSender sender, String[] args) {
        if (sender instanceof ProxiedPlayer) {
            ProxiedPlayer player = (ProxiedPlayer) sender;
            try {
                if (args.length == 0) {
                    player.sendMessage(NetworkToolsBungee.color("&cUsage: /reports [player]"));
                    return;
                }

                UUID targetUUID;

                // An online name is resolved directly; otherwise the name lookup runs, and null
                // means the name matches no player.
                if (ProxyServer.getInstance().getPlayer(args[0]) != null) {
                    targetUUID = ProxyServer.getInstance().getPlayer(args[0]).getUniqueId();
                } else {
                    targetUUID = UUIDFetcher.getUUIDFromNameAsUUID(args[0], true);
                    if (targetUUID == null) {
                        player.sendMessage(NetworkToolsBungee.color("&cThat is not a valid player!"));
                        return;
                    }
                }

                // The reasons are fetched once for this emptiness test and again for the loop, so
                // each listing makes two getReportsData calls.
                if (!MySQL.getReportsData(targetUUID).isEmpty()) {
                    // Numbering starts at 1 and rises per reason in the order getReportsData
                    // returns them; the reasons "spam" and "fly" print as number 1 and number 2.
                    int count = 1;

                    // The title uses messages.getString directly rather than format, so only
                    // {SUSPECT} is filled, with the name exactly as typed.
                    player.sendMessage(NetworkToolsBungee.color(NetworkToolsBungee.messages.getString("prefix") + NetworkToolsBungee.messages.getString("report-title").replaceAll("\\{SUSPECT}", args[0])));

                    for (String reason : MySQL.getReportsData(targetUUID)) {
                        // The stored reason is quoted before replacement, so $ or \ in it stays
                        // literal.
                        String msg = NetworkToolsBungee.messages.getString("prefix") + NetworkToolsBungee.format(player, "reports").replaceAll("\\{SUSPECT}", args[0]).replaceAll("\\{NUMBER}", String.valueOf(count)).replaceAll("\\{REASON}", Matcher.quoteReplacement(reason));

                        player.sendMessage(NetworkToolsBungee.color(msg));
                        count++;
                    }
                    return;
                }
                player.sendMessage(NetworkToolsBungee.color("&cThat player has no reports!"));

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

        // Later argument positions leave the candidate list empty, so nothing is suggested after
        // the first name.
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

        // Case-insensitive prefix match guarded by length; "alex" matches the token "AL", and a
        // token longer than the name is rejected.
        return string.length() >= prefix.length() && string.regionMatches(true, 0, prefix, 0, prefix.length());
    }

}
