/*
 * Groups every online player by the protocol version ProtocolLibrary reports for their connection.
 * It sends the sender one line per Minecraft release that has at least one player, giving the
 * count and the prefixed names. The thirteen lists are instance fields shared by every call on
 * this executor; each call clears them all first and refills them, so a run reflects only the
 * players online at that moment. Lines go out in release order from 1.7 to 1.18, with an "unknown"
 * line last.
 */
package me.Obvinor.NetworkTools.spigot.commands;

import com.comphenix.protocol.ProtocolLibrary;

import java.util.ArrayList;

import me.Obvinor.NetworkTools.spigot.NetworkToolsSpigot;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class VersionListCommand implements CommandExecutor {

    /**
     * Each list holds colour-coded display names, not player objects, and is filled only inside
     * onCommand.
     */
    public ArrayList<String> seven = new ArrayList<>();
    public ArrayList<String> eight = new ArrayList<>();
    public ArrayList<String> nine = new ArrayList<>();
    public ArrayList<String> ten = new ArrayList<>();
    public ArrayList<String> eleven = new ArrayList<>();
    public ArrayList<String> twelve = new ArrayList<>();
    public ArrayList<String> thirteen = new ArrayList<>();
    public ArrayList<String> fourteen = new ArrayList<>();
    public ArrayList<String> fifteen = new ArrayList<>();
    public ArrayList<String> sixteen = new ArrayList<>();
    public ArrayList<String> seventeen = new ArrayList<>();
    public ArrayList<String> eighteen = new ArrayList<>();
    public ArrayList<String> unknown = new ArrayList<>();

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, String[] args) {
        // Clearing first keeps players from earlier runs, including ones who have since left, out
        // of the counts.
        seven.clear();
        eight.clear();
        nine.clear();
        ten.clear();
        eleven.clear();
        twelve.clear();
        thirteen.clear();
        fourteen.clear();
        fifteen.clear();
        sixteen.clear();
        seventeen.clear();
        eighteen.clear();
        unknown.clear();

        for (Player p : Bukkit.getServer().getOnlinePlayers()) {
            String playerPrefix = NetworkToolsSpigot.getPlayerPrefix(p);
            // Ending each name with &b restores aqua after the prefix colour, so the separators in
            // the printed list keep the line's colour.
            String playerName = playerPrefix + p.getName() + "&b";
            // Group players by the highest protocol number of each Minecraft release
            int ver = ProtocolLibrary.getProtocolManager().getProtocolVersion(p);
            // Each test is an upper bound checked in ascending order, so a player lands in the
            // first group whose bound is not below their protocol. For example, 340 fails the 316
            // test and passes 340, landing in twelve, while 341 goes to thirteen. Any value of 5
            // or less, zero and negative included, counts as 1.7.
            if (ver <= 5) {
                seven.add(playerName);
            } else if (ver <= 47) {
                eight.add(playerName);
            } else if (ver <= 110) {
                nine.add(playerName);
            } else if (ver <= 210) {
                ten.add(playerName);
            } else if (ver <= 316) {
                eleven.add(playerName);
            } else if (ver <= 340) {
                twelve.add(playerName);
            } else if (ver <= 404) {
                thirteen.add(playerName);
            } else if (ver <= 498) {
                fourteen.add(playerName);
            } else if (ver <= 578) {
                fifteen.add(playerName);
            } else if (ver <= 754) {
                sixteen.add(playerName);
            } else if (ver <= 756) {
                seventeen.add(playerName);
            } else if (ver <= 758) {
                eighteen.add(playerName);
            } else {
                // Only a protocol above 758 reaches this branch.
                unknown.add(playerName);
            }
        }

        // All thirteen lines are built before deciding which to send. Each embeds the list's
        // toString, so names appear as "[a, b]".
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
        String msg13 = "&8[&6unknown&8] (&7" + unknown.size() + "&8): &b" + unknown;

        // Empty groups are skipped, so a release with no players produces no line, and with nobody
        // online nothing is sent.
        if (seven.size() != 0) {
            sender.sendMessage(NetworkToolsSpigot.color(msg1));
        }
        if (eight.size() != 0) {
            sender.sendMessage(NetworkToolsSpigot.color(msg2));
        }
        if (nine.size() != 0) {
            sender.sendMessage(NetworkToolsSpigot.color(msg3));
        }
        if (ten.size() != 0) {
            sender.sendMessage(NetworkToolsSpigot.color(msg4));
        }
        if (eleven.size() != 0) {
            sender.sendMessage(NetworkToolsSpigot.color(msg5));
        }
        if (twelve.size() != 0) {
            sender.sendMessage(NetworkToolsSpigot.color(msg6));
        }
        if (thirteen.size() != 0) {
            sender.sendMessage(NetworkToolsSpigot.color(msg7));
        }
        if (fourteen.size() != 0) {
            sender.sendMessage(NetworkToolsSpigot.color(msg8));
        }
        if (fifteen.size() != 0) {
            sender.sendMessage(NetworkToolsSpigot.color(msg9));
        }
        if (sixteen.size() != 0) {
            sender.sendMessage(NetworkToolsSpigot.color(msg10));
        }
        if (seventeen.size() != 0) {
            sender.sendMessage(NetworkToolsSpigot.color(msg11));
        }
        if (eighteen.size() != 0) {
            sender.sendMessage(NetworkToolsSpigot.color(msg12));
        }
        if (unknown.size() != 0) {
            sender.sendMessage(NetworkToolsSpigot.color(msg13));
        }
        return true;
    }
}
