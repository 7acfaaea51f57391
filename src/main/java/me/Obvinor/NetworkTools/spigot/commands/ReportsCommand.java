/*
 * Shows a player every stored report reason for a named player. The name goes through
 * ReportCommand.getTargetUUID, and MySQL.getReportsData supplies the reasons. A title line is
 * followed by one line per reason, in the order the list holds them.
 */
package me.Obvinor.NetworkTools.spigot.commands;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;

import me.Obvinor.NetworkTools.spigot.MySQL.MySQL;
import me.Obvinor.NetworkTools.spigot.NetworkToolsSpigot;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * Lists the stored report reasons for one player, numbered from 1.
 */
public class ReportsCommand implements CommandExecutor, TabExecutor {

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, String[] args) {
        if(sender instanceof Player) {
            Player player = (Player) sender;
            try {
                if(args.length == 0) {
                    player.sendMessage(NetworkToolsSpigot.color("&cUsage: /reports [player]"));
                    return true;
                }

                UUID targetUUID = ReportCommand.getTargetUUID(player, args[0]);
                if(targetUUID == null) {
                    return true;
                }

                ArrayList<String> reasons = MySQL.getReportsData(targetUUID);
                // An empty list ends the command with "That player has no reports!", and no title
                // is shown.
                if(reasons.isEmpty()) {
                    player.sendMessage(NetworkToolsSpigot.color("&cThat player has no reports!"));
                    return true;
                }

                // {SUSPECT} is filled with the name as typed, not with a resolved player name.
                player.sendMessage(NetworkToolsSpigot.color(NetworkToolsSpigot.messages.getString("prefix") + NetworkToolsSpigot.messages.getString("report-title").replaceAll("\\{SUSPECT}", args[0])));
                int count = 1;
                for(String reason : reasons) {
                    // For example, reasons ["fly", "spam"] give two lines, with {NUMBER} set to 1
                    // and then 2. quoteReplacement keeps '$' and '\' in a stored reason literal.
                    String msg = NetworkToolsSpigot.messages.getString("prefix") + NetworkToolsSpigot.format(player, "reports").replaceAll("\\{SUSPECT}", args[0]).replaceAll("\\{NUMBER}", String.valueOf(count)).replaceAll("\\{REASON}", Matcher.quoteReplacement(reason));
                    player.sendMessage(NetworkToolsSpigot.color(msg));
                    count++;
                }
            } catch (SQLException e) {
                // A database failure only prints the stack trace, and the player gets no reply.
                e.printStackTrace();
            }
        } else {
            sender.sendMessage(NetworkToolsSpigot.color("&cOnly players can execute this command!"));
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, String[] args) {
        return ReportCommand.onlineNames(args);
    }
}
