/*
 * Broadcasts a player's command arguments as one staff chat line to every online player holding
 * networktools.staffchat. The line is the configured staffchat-prefix followed by the player's
 * staffchat format, with its {MESSAGE} placeholder filled by the arguments joined with spaces.
 */
package me.Obvinor.NetworkTools.bungee.commands;

import java.util.regex.Matcher;

import me.Obvinor.NetworkTools.bungee.NetworkToolsBungee;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

public class StaffChatCommand extends Command {

    public StaffChatCommand() {
        super("staffchat", "networktools.staffchat", new String[]{"sc", "staffc", "schat"});
    }

    public void execute(CommandSender sender, String[] args) {
        if(sender instanceof ProxiedPlayer) {
            ProxiedPlayer player = (ProxiedPlayer) sender;
            if(args.length > 0) {
                String msg;
                // Matcher.quoteReplacement makes '$' and '\' in typed text insert literally
                // instead of being read as group references by replaceAll; e.g. args ["cost",
                // "$5"] join to "cost $5" and appear unchanged.
                msg = NetworkToolsBungee.messages.getString("staffchat-prefix") + NetworkToolsBungee.format(player, "staffchat").replaceAll("\\{MESSAGE}", Matcher.quoteReplacement(String.join(" ", args)));
                // The proxy checks the command's permission before execute runs, so the sender
                // normally receives their own message too.
                for (ProxiedPlayer p : ProxyServer.getInstance().getPlayers()) {
                    if (p.hasPermission("networktools.staffchat")) {
                        p.sendMessage(NetworkToolsBungee.color(msg));
                    }
                }
            } else player.sendMessage(NetworkToolsBungee.color("&cUsage: /staffchat [message]"));
        } else sender.sendMessage(NetworkToolsBungee.color("&cOnly players can execute this command!"));
    }
}
