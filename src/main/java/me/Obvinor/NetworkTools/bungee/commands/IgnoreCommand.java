/*
 * Handles /ignore on the proxy. The named player is resolved to a UUID through getTargetUUID, then
 * the pair of sender and target is stored with MySQL.insertIgnoreData. getTargetUUID and
 * onlineNames are static, so UnignoreCommand reuses the same lookup and tab completion. Only
 * players may run it; any other sender is turned away.
 */
package me.Obvinor.NetworkTools.bungee.commands;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import me.Obvinor.NetworkTools.bungee.MySQL.MySQL;
import me.Obvinor.NetworkTools.bungee.NetworkToolsBungee;
import me.Obvinor.NetworkTools.utils.UUIDFetcher;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;
import net.md_5.bungee.api.plugin.TabExecutor;

/**
 * Stores that the sender ignores a player, so MessageCommand refuses messages between the two.
 */
public class IgnoreCommand extends Command implements TabExecutor {

    public IgnoreCommand() {
        // The command is registered under the name "ignore" with no permission and no aliases.
        super("ignore");
    }

    public void execute(CommandSender sender, String[] args) {
        if (sender instanceof ProxiedPlayer) {
            ProxiedPlayer player = (ProxiedPlayer) sender;
            try {
                if (args.length == 0) {
                    player.sendMessage(NetworkToolsBungee.color("&cUsage: /ignore [player]"));
                    return;
                }

                // Resolving first means an unknown name ends the command before any database call;
                // getTargetUUID has already told the player.
                UUID targetUUID = getTargetUUID(player, args[0]);
                if (targetUUID == null) {
                    return;
                }

                MySQL.insertIgnoreData(player.getUniqueId(), targetUUID);
                player.sendMessage(NetworkToolsBungee.color("&aYou are now ignoring " + args[0] + "!"));
            } catch (SQLException e) {
                // A database failure only prints the stack trace, and the player gets no reply.
                e.printStackTrace();
            }
        } else {
            sender.sendMessage(NetworkToolsBungee.color("&cOnly players can execute this command!"));
        }
    }

    /**
     * Online players are resolved locally, others through UUIDFetcher. An unknown name is told to
     * the player and gives null.
     */
    public static UUID getTargetUUID(ProxiedPlayer player, String name) {
        if (ProxyServer.getInstance().getPlayer(name) != null) {
            return ProxyServer.getInstance().getPlayer(name).getUniqueId();
        }
        // onlineMode is always true here, so an offline name costs an HTTP request to
        // UUIDFetcher.profileApi, with 5-second connect and read timeouts, on the calling thread.
        UUID targetUUID = UUIDFetcher.getUUIDFromNameAsUUID(name, true);
        if (targetUUID == null) {
            player.sendMessage(NetworkToolsBungee.color("&cThat is not a valid player!"));
        }
        return targetUUID;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String[] args) {
        return onlineNames(args);
    }

    /**
     * Completes the first argument from the names of online players.
     */
    public static List<String> onlineNames(String[] args) {
        final List<String> mainArguments = new ArrayList<>();
        final List<String> finalArguments = new ArrayList<>();

        // Names are offered only while the first argument is typed; for any later argument
        // mainArguments stays empty.
        if (args.length == 1) {
            for (ProxiedPlayer player : ProxyServer.getInstance().getPlayers()) {
                mainArguments.add(player.getName());
            }
        }

        // The last argument, the text typed so far, is matched against the collected names by
        // ReportCommand.copyPartialMatches, and the matches are sorted in natural String order.
        ReportCommand.copyPartialMatches(args[Math.max(args.length - 1, 0)], mainArguments, finalArguments);
        Collections.sort(finalArguments);

        return finalArguments;
    }
}
