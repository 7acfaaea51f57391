/*
 * Sorts every online player into one of thirteen lists by the protocol number their connection
 * reports, labeled 1.7 through 1.18 plus unknown, and sends the sender one line per list that has
 * players. The lists are instance fields reused across calls, so each run clears them before
 * filling them. execute is synchronized so two runs on the same command object cannot interleave
 * their clearing and filling.
 */
package me.Obvinor.NetworkTools.bungee.commands;

import java.util.ArrayList;

import me.Obvinor.NetworkTools.bungee.NetworkToolsBungee;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

public class VersionListCommand extends Command {

    /**
     * Each list holds display entries (prefix + name + "&b") for one bucket; contents are only
     * meaningful during execute and are rebuilt on every call.
     */
    public ArrayList<String> seven = new ArrayList<String>();
    public ArrayList<String> eight = new ArrayList<String>();
    public ArrayList<String> nine = new ArrayList<String>();
    public ArrayList<String> ten = new ArrayList<String>();
    public ArrayList<String> eleven = new ArrayList<String>();
    public ArrayList<String> twelve = new ArrayList<String>();
    public ArrayList<String> thirteen = new ArrayList<String>();
    public ArrayList<String> fourteen = new ArrayList<String>();
    public ArrayList<String> fifteen = new ArrayList<String>();
    public ArrayList<String> sixteen = new ArrayList<String>();
    public ArrayList<String> seventeen = new ArrayList<String>();
    public ArrayList<String> eighteen = new ArrayList<String>();
    public ArrayList<String> unknown = new ArrayList<String>();

    public VersionListCommand() {
        super("versionlist", "networktools.versionlist", new String[]{"vlist"});
    }

    public synchronized void execute(CommandSender sender, String[] args) {
        // Clearing is required because the fields outlive each call; without it a second run would
        // list every player again on top of the first run's entries.
        seven.clear(); eight.clear(); nine.clear(); ten.clear(); eleven.clear(); twelve.clear(); thirteen.clear();
        fourteen.clear(); fifteen.clear(); sixteen.clear(); seventeen.clear(); eighteen.clear(); unknown.clear();
        for(ProxiedPlayer p : ProxyServer.getInstance().getPlayers()) {
            String playerPrefix = NetworkToolsBungee.getPlayerPrefix(p);
            String playerName = playerPrefix + p.getName() + "&b";
            // The version is taken from the player's pending connection, i.e. the number the
            // client reported when it connected to the proxy.
            int ver = p.getPendingConnection().getVersion();
            // The chain tests upper bounds in increasing order, so each player lands in the first
            // bucket whose bound is at least their number; e.g. 340 passes 316 and goes to twelve,
            // 341 goes to thirteen, and anything above 758 goes to unknown.
            if(ver <= 5) seven.add(playerName);
            else if(ver <= 47) eight.add(playerName);
            else if(ver <= 110) nine.add(playerName);
            else if(ver <= 210) ten.add(playerName);
            else if(ver <= 316) eleven.add(playerName);
            else if(ver <= 340) twelve.add(playerName);
            else if(ver <= 404) thirteen.add(playerName);
            else if(ver <= 498) fourteen.add(playerName);
            else if(ver <= 578) fifteen.add(playerName);
            else if(ver <= 754) sixteen.add(playerName);
            else if(ver <= 756) seventeen.add(playerName);
            else if(ver <= 758) eighteen.add(playerName);
            else unknown.add(playerName);
        }
        // All thirteen lines are built on every call, but only those whose list is non-empty are
        // sent below.
        String msg1 = "&8[&61.7&8] (&7" + seven.size() + "&8): &b" + seven;
        String msg2 = "&8[&61.8&8] (&7" + eight.size() + "&8): &b" + eight;
        String msg3 = "&8[&61.9&8] (&7" + nine.size() + "&8): &b" + nine;
        String msg4 = "&8[&61.10&8] (&7" + ten.size() + "&8): &b" + ten;
        String msg5 = "&8[&61.11&8] (&7" + eleven.size() + "&8): &b" + eleven;
        String msg6 = "&8[&61.12&8] (&7" + twelve.size() + "&8): &b" + twelve;
        String msg7 = "&8[&61.13&8] (&7" + thirteen.size() + "&8): &b" + thirteen;
        String msg8 = "&8[&61.14&8] (&7" + fourteen.size() + "&8): &b" + fourteen;
        String msg9 = "&8[&61.15&8] (&7" + fifteen.size() + "&8): &b" + fifteen;
        String msg10 = "&8[&61.16&8] (&7" + sixteen.size() + "&8): &b" + sixteen;
        String msg11 = "&8[&61.17&8] (&7" + seventeen.size() + "&8): &b" + seventeen;
        String msg12 = "&8[&61.18&8] (&7" + eighteen.size() + "&8): &b" + eighteen;
        // The unknown line collects every protocol number above the last bound in the chain.
        String msg13 = "&8[&6unknown&8] (&7" + unknown.size() + "&8): &b" + unknown;
        // Lines go out in fixed bucket order, oldest label first; with no players online every
        // list is empty and the sender receives nothing at all.
        if(seven.size() != 0)
            sender.sendMessage(NetworkToolsBungee.color(msg1));
        if(eight.size() != 0)
            sender.sendMessage(NetworkToolsBungee.color(msg2));
        if(nine.size() != 0)
            sender.sendMessage(NetworkToolsBungee.color(msg3));
        if(ten.size() != 0)
            sender.sendMessage(NetworkToolsBungee.color(msg4));
        if(eleven.size() != 0)
            sender.sendMessage(NetworkToolsBungee.color(msg5));
        if(twelve.size() != 0)
            sender.sendMessage(NetworkToolsBungee.color(msg6));
        if(thirteen.size() != 0)
            sender.sendMessage(NetworkToolsBungee.color(msg7));
        if(fourteen.size() != 0)
            sender.sendMessage(NetworkToolsBungee.color(msg8));
        if(fifteen.size() != 0)
            sender.sendMessage(NetworkToolsBungee.color(msg9));
        if(sixteen.size() != 0)
            sender.sendMessage(NetworkToolsBungee.color(msg10));
        if(seventeen.size() != 0)
            sender.sendMessage(NetworkToolsBungee.color(msg11));
        if(eighteen.size() != 0)
            sender.sendMessage(NetworkToolsBungee.color(msg12));
        if(unknown.size() != 0)
            sender.sendMessage(NetworkToolsBungee.color(msg13));
    }
}
