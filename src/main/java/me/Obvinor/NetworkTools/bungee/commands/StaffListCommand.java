/*
 * Groups online players holding networktools.staff by the backend server they are connected to and
 * sends the sender one line per server with a count and the names. Servers with no staff online
 * are not listed.
 */
package me.Obvinor.NetworkTools.bungee.commands;

import java.util.ArrayList;
import java.util.HashMap;

import me.Obvinor.NetworkTools.bungee.NetworkToolsBungee;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

public class StaffListCommand extends Command {

    public StaffListCommand() {
        super("stafflist", "networktools.stafflist", new String[]{"slist", "staffl"});
    }

    public void execute(CommandSender sender, String[] args) {
        HashMap<String, ArrayList<String>> StaffList = new HashMap<String, ArrayList<String>>();
        ArrayList<String> ServerList = new ArrayList<String>();
        for(ProxiedPlayer p : ProxyServer.getInstance().getPlayers()) {
            // getServer() is null while a player has not yet reached a backend, so those players
            // are skipped before getInfo() is called.
            if(p.hasPermission("networktools.staff") && p.getServer() != null) {
                if(!ServerList.contains(p.getServer().getInfo().getName())) {
                    // ServerList records each server name once, in the order its first staff
                    // member was found, which fixes the order of the output lines.
                    StaffList.put(p.getServer().getInfo().getName(), new ArrayList<String>());
                    ServerList.add(p.getServer().getInfo().getName());
                }
                String prefix = NetworkToolsBungee.getPlayerPrefix(p);
                String playerName = prefix + p.getName() + "&b";
                StaffList.get(p.getServer().getInfo().getName()).add(playerName);
            }
        }
        for(String server : ServerList) {
            // The list prints through ArrayList.toString, giving a bracketed, comma-separated form
            // such as "[&cX&b, Y&b]"; the "&b" appended to each name restores the color for the
            // separators that follow it.
            String msg = "&8[&6" + server + "&8] (&7" + StaffList.get(server).size() + "&8): &b" + StaffList.get(server);
            sender.sendMessage(NetworkToolsBungee.color(msg));
        }
    }
}
