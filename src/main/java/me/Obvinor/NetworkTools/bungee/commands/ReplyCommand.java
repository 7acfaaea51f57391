/*
 * Lets a player answer the last conversation partner stored for them in the messages table.
 * execute reads the stored target UUID and name, requires that target to be online and to have
 * messages enabled according to MySQL.getMsgToggleData. It then sends each side its own template
 * from NetworkToolsBungee.format with the joined arguments in place of {MESSAGE}. A database error
 * is printed and ends the command without any reply to the player.
 */
package me.Obvinor.NetworkTools.bungee.commands;

import java.sql.SQLException;
import java.util.UUID;
import java.util.regex.Matcher;

import me.Obvinor.NetworkTools.bungee.MySQL.MySQL;
import me.Obvinor.NetworkTools.bungee.NetworkToolsBungee;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

public class ReplyCommand extends Command {

    public ReplyCommand() {
        super("reply", null, new String[]{"r", "er", "ereply"});
    }

    public void execute(CommandSender sender, String[] args) {
        if (sender instanceof ProxiedPlayer) {
            ProxiedPlayer player = (ProxiedPlayer) sender;
            try {
                if (args.length == 0) {
                    sender.sendMessage(NetworkToolsBungee.color("&cUsage: /r [message]"));
                    return;
                }
                // An empty TargetUUID column means no partner is stored; each column is read by
                // its own getData call.
                if (!MySQL.getData("messages", player.getUniqueId(), "TargetUUID").isEmpty()) {
                    UUID targetUUID = UUID.fromString(MySQL.getData("messages", player.getUniqueId(), "TargetUUID"));
                    String targetName = MySQL.getData("messages", player.getUniqueId(), "TargetName");
                    // Delivery depends on the stored UUID alone; the stored name is used only in
                    // the offline notice.
                    ProxiedPlayer target = ProxyServer.getInstance().getPlayer(targetUUID);

                    if (target == null) {
                        player.sendMessage(NetworkToolsBungee.color("&c" + targetName + " went offline!"));
                        return;
                    }

                    boolean toggled = MySQL.getMsgToggleData(targetUUID);

                    if (toggled) {
                        // Arguments are rejoined with single spaces, so "/r hello there" becomes
                        // "hello there".
                        String message = String.join(" ", args);
                        // The message is user text, so it is inserted literally
                        String replacement = Matcher.quoteReplacement(message);
                        // The sender's copy is formatted with the target's data and the target's
                        // copy with the sender's, so each side sees the other party in its
                        // template.
                        player.sendMessage(NetworkToolsBungee.format(target, "message-send-sender").replaceAll("\\{MESSAGE}", replacement));
                        target.sendMessage(NetworkToolsBungee.format(player, "message-send-target").replaceAll("\\{MESSAGE}", replacement));
                    } else {
                        player.sendMessage(NetworkToolsBungee.color("&cThat person has messages turned off!"));
                    }
                    return;
                }

                player.sendMessage(NetworkToolsBungee.color("&cThere's nobody that you can reply to!"));
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else {
            sender.sendMessage(NetworkToolsBungee.color("&cOnly players can execute this command!"));
        }
    }

}
