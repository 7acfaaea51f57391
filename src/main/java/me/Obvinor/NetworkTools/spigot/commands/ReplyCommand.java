/*
 * Handles /r, which replies to the last partner stored for the sender in the messages table. It
 * reads the stored target UUID and name, requires the target to be online and to accept messages,
 * then sends formatted copies to both sides. Only players may use it, and SQL errors are printed.
 */
package me.Obvinor.NetworkTools.spigot.commands;

import java.sql.SQLException;
import java.util.UUID;

import me.Obvinor.NetworkTools.spigot.MySQL.MySQL;
import me.Obvinor.NetworkTools.spigot.NetworkToolsSpigot;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class ReplyCommand implements CommandExecutor {

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, String[] args) {

        if(sender instanceof Player) {

            Player player = (Player) sender;

            try {

                if(args.length == 0) {
                    sender.sendMessage(NetworkToolsSpigot.color("&cUsage: /r [message]"));
                    return true;
                }

                // getData returns "" when the sender has no row, meaning nobody has been messaged
                // yet.
                if(MySQL.getData("messages", player.getUniqueId(), "TargetUUID").isEmpty()) {
                    player.sendMessage(NetworkToolsSpigot.color("&cThere's nobody that you can reply to!"));
                    return true;
                }

                // Each getData call runs its own query, so the UUID and the name are read
                // separately.
                UUID targetUUID = UUID.fromString(MySQL.getData("messages", player.getUniqueId(), "TargetUUID"));
                String targetName = MySQL.getData("messages", player.getUniqueId(), "TargetName");

                // The lookup is by UUID, so a name change does not break the reply; the stored
                // name is used only in the offline notice.
                Player target = Bukkit.getServer().getPlayer(targetUUID);

                if(target == null) {
                    player.sendMessage(NetworkToolsSpigot.color("&c" + targetName + " went offline!"));
                    return true;
                }

                // true also when the target has no msgtoggle row, since that is the default.
                boolean toggled = MySQL.getMsgToggleData(targetUUID);

                if(toggled) {

                    // Arguments are joined with single spaces, for example ["hi", "there"] gives
                    // "hi there". Each side's template is formatted with the other party as its
                    // player.
                    String message = String.join(" ", args);

                    // literal replacement so '$' or '\' in the message are kept as typed
                    player.sendMessage(NetworkToolsSpigot.format(target, "message-send-sender").replace("{MESSAGE}", message));
                    target.sendMessage(NetworkToolsSpigot.format(player, "message-send-target").replace("{MESSAGE}", message));
                    return true;

                } else {
                    player.sendMessage(NetworkToolsSpigot.color("&cThat person has messages turned off!"));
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
}
