/*
 * Switches a player's staff chat mode by adding or removing their UUID string in the shared
 * NetworkToolsBungee.toggledPlayers collection, which ChatListener reads to reroute that player's
 * ordinary chat to staff. "on" and "off" (any case) set the state outright, no argument flips it,
 * and any other first argument only prints usage. Tab completion offers the two keywords.
 */
package me.Obvinor.NetworkTools.bungee.commands;

import java.util.ArrayList;
import java.util.List;

import me.Obvinor.NetworkTools.bungee.NetworkToolsBungee;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;
import net.md_5.bungee.api.plugin.TabExecutor;

public class StaffChatToggleCommand extends Command implements TabExecutor {

    public StaffChatToggleCommand() {
        super("staffchattoggle", "networktools.staffchat", new String[]{"sctoggle", "staffctoggle", "schattoggle"});
    }

    public void execute(CommandSender sender, String[] args) {
        if(sender instanceof ProxiedPlayer) {
            ProxiedPlayer player = (ProxiedPlayer) sender;
            if(args.length > 0) {
                if(args[0].equalsIgnoreCase("on")) {
                    // Adding only when absent keeps at most one entry per player, so the single
                    // remove on "off" is enough to clear the mode.
                    if(!NetworkToolsBungee.toggledPlayers.contains(player.getUniqueId().toString())) {
                        NetworkToolsBungee.toggledPlayers.add(player.getUniqueId().toString());
                    }
                    player.sendMessage(NetworkToolsBungee.color("&cToggled on StaffChat"));
                } else if(args[0].equalsIgnoreCase("off")) {
                    // Removing an absent UUID just returns false, so "off" on a player who is
                    // already off only sends the confirmation.
                    NetworkToolsBungee.toggledPlayers.remove(player.getUniqueId().toString());
                    player.sendMessage(NetworkToolsBungee.color("&cToggled off StaffChat"));
                } else player.sendMessage(NetworkToolsBungee.color("&cUsage: /sctoggle [on/off]"));
            } else {
                // Flip case: an enabled player is removed and the method returns early, so the add
                // below cannot re-enable them in the same call.
                if(NetworkToolsBungee.toggledPlayers.contains(player.getUniqueId().toString())) {
                    NetworkToolsBungee.toggledPlayers.remove(player.getUniqueId().toString());
                    player.sendMessage(NetworkToolsBungee.color("&cToggled off StaffChat"));
                    return;
                }
                if(!NetworkToolsBungee.toggledPlayers.contains(player.getUniqueId().toString())) {
                    NetworkToolsBungee.toggledPlayers.add(player.getUniqueId().toString());
                }
                player.sendMessage(NetworkToolsBungee.color("&cToggled on StaffChat"));
            }
        } else sender.sendMessage(NetworkToolsBungee.color("&cOnly players can execute this command!"));
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String[] args) {
        List<String> mainArguments = new ArrayList<String>();
        // Only the first argument gets suggestions, and they are not filtered by what was typed;
        // e.g. "/sctoggle o" offers on and off, while "/sctoggle on " gets an empty list.
        if (args.length == 1) {
            mainArguments.add("on"); mainArguments.add("off");
        }
        return mainArguments;
    }
}
