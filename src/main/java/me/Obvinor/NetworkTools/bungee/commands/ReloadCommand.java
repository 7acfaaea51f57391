/*
 * Handles /networktools (aliases /nt, /networkt, /ntools), gated by the networktools.reload
 * permission, and passes the reload subcommand to NetworkToolsBungee.onReload only once MySQL
 * reports a connection.
 */
package me.Obvinor.NetworkTools.bungee.commands;

import me.Obvinor.NetworkTools.bungee.MySQL.MySQL;
import me.Obvinor.NetworkTools.bungee.NetworkToolsBungee;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.plugin.Command;

public class ReloadCommand extends Command {

    public ReloadCommand() {
        super("networktools", "networktools.reload", new String[]{"nt", "networkt", "ntools"});
    }

    public void execute(CommandSender sender, String[] args) {
        if (args.length == 0) {
            sender.sendMessage(NetworkToolsBungee.color("&cUsage: /networktools [reload]"));
            return;
        }
        // Any first argument other than reload, matched in any case, falls back to the usage
        // message.
        if (args[0].equalsIgnoreCase("reload")) {
            if (MySQL.isConnected()) {
                NetworkToolsBungee.onReload(sender);
            } else {
                sender.sendMessage(NetworkToolsBungee.color("&cDatabase hasn't initialized yet!"));
            }
        } else {
            sender.sendMessage(NetworkToolsBungee.color("&cUsage: /networktools [reload]"));
        }
    }
}
