/*
 * Flips the server-wide chat mute stored in the muted table, broadcasts who did it, and sends a
 * prefixed, formatted notice to staff. The value read before writing drives all wording: a
 * previous value of true means the chat has just been unmuted. Only players may run it, and SQL
 * errors are printed.
 */
package me.Obvinor.NetworkTools.spigot.commands;

import java.sql.SQLException;

import me.Obvinor.NetworkTools.spigot.MySQL.MySQL;
import me.Obvinor.NetworkTools.spigot.NetworkToolsSpigot;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class MuteChatCommand implements CommandExecutor {

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, String[] args) {
        if(sender instanceof Player) {

            Player player = (Player) sender;

            try {

                boolean muted = MySQL.getMuted();
                // Example: muted is false, so true is stored, the broadcast says "muted" and the
                // "mutechat" message key is used.
                MySQL.insertMutedData(!muted);

                String msg = NetworkToolsSpigot.messages.getString("prefix") + NetworkToolsSpigot.format(player, muted ? "unmutechat" : "mutechat");

                Bukkit.getServer().broadcastMessage(NetworkToolsSpigot.color("&cThe chat has been " + (muted ? "unmuted" : "muted") + " by " + player.getName()));

                // Staff receive this notice on top of the broadcast that everyone gets.
                for (Player p : Bukkit.getServer().getOnlinePlayers()) {

                    if (p.hasPermission("networktools.staff")) {
                        p.sendMessage(NetworkToolsSpigot.color(msg));
                    }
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
