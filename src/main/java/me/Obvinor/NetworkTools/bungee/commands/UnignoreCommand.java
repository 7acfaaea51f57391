/*
 * Handles /unignore on the proxy. The named player is resolved with IgnoreCommand.getTargetUUID,
 * the stored ignore pair is checked, and only an existing pair is removed. Tab completion is the
 * same online-name list that IgnoreCommand gives.
 */
package me.Obvinor.NetworkTools.bungee.commands;

import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

import me.Obvinor.NetworkTools.bungee.MySQL.MySQL;
import me.Obvinor.NetworkTools.bungee.NetworkToolsBungee;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;
import net.md_5.bungee.api.plugin.TabExecutor;

/**
 * Removes a pair stored by IgnoreCommand.
 */
public class UnignoreCommand extends Command implements TabExecutor {

    public UnignoreCommand() {
        // Registered under the name "unignore" with no permission and no aliases.
        super("unignore");
    }

    public void execute(CommandSender sender, String[] args) {
        if (sender instanceof ProxiedPlayer) {
            ProxiedPlayer player = (ProxiedPlayer) sender;
            try {
                if (args.length == 0) {
                    player.sendMessage(NetworkToolsBungee.color("&cUsage: /unignore [player]"));
                    return;
                }

                UUID targetUUID = IgnoreCommand.getTargetUUID(player, args[0]);
                if (targetUUID == null) {
                    return;
                }

                // Checking first lets the player hear "You are not ignoring" instead of getting a
                // removal that finds nothing.
                if (!MySQL.getIgnoreData(player.getUniqueId(), targetUUID)) {
                    player.sendMessage(NetworkToolsBungee.color("&cYou are not ignoring " + args[0] + "!"));
                    return;
                }

                MySQL.removeIgnoreData("ignored", player.getUniqueId(), targetUUID);
                player.sendMessage(NetworkToolsBungee.color("&aYou are no longer ignoring " + args[0] + "!"));
            } catch (SQLException e) {
                // A failure in either the check or the removal only prints the stack trace, and
                // the player gets no reply.
                e.printStackTrace();
            }
        } else {
            sender.sendMessage(NetworkToolsBungee.color("&cOnly players can execute this command!"));
        }
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String[] args) {
        return IgnoreCommand.onlineNames(args);
    }
}
