/*
 * Lists the online players holding networktools.staff, grouped by the name of the world they are
 * in, one line per world with the count and the prefixed names. Worlds without staff get no line,
 * so with no staff online the sender receives nothing.
 */
package me.Obvinor.NetworkTools.spigot.commands;

import java.util.ArrayList;
import java.util.HashMap;

import me.Obvinor.NetworkTools.spigot.NetworkToolsSpigot;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class StaffListCommand implements CommandExecutor {

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, String[] args) {
        HashMap<String, ArrayList<String>> StaffList = new HashMap<>();
        // WorldList records world names in first-seen order because the HashMap has no order. The
        // lines are sent in that order.
        ArrayList<String> WorldList = new ArrayList<>();
        for (Player p : Bukkit.getServer().getOnlinePlayers()) {
            if (p.hasPermission("networktools.staff")) {
                if (!WorldList.contains(p.getWorld().getName())) {
                    StaffList.put(p.getWorld().getName(), new ArrayList<>());
                    WorldList.add(p.getWorld().getName());
                }
                String prefix = NetworkToolsSpigot.getPlayerPrefix(p);
                // The trailing &b returns to aqua after a coloured prefix, so the ", " separators
                // that ArrayList's toString adds between names stay in the line's colour.
                String playerName = prefix + p.getName() + "&b";
                StaffList.get(p.getWorld().getName()).add(playerName);
            }
        }
        for (String world : WorldList) {
            String msg = "&8[&6" + world + "&8] (&7" + StaffList.get(world).size() + "&8): &b" + StaffList.get(world);
            sender.sendMessage(NetworkToolsSpigot.color(msg));
        }
        return true;
    }
}
