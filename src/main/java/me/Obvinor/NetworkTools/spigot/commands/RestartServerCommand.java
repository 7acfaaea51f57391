/*
 * Runs a restart countdown in two steps. A bare or numeric call only sends a clickable
 * confirmation line, and a call whose second argument is "confirm" broadcasts the configured
 * restart lines, schedules per-player warnings and finally dispatches "stop" from the console. The
 * public restart flag is shared by every call on this executor instance. Once a confirmed
 * countdown starts, later calls only get the "already going to restart" reply, and nothing in this
 * class sets the flag back to false.
 */
package me.Obvinor.NetworkTools.spigot.commands;

import me.Obvinor.NetworkTools.spigot.NetworkToolsSpigot;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class RestartServerCommand implements CommandExecutor {

    /**
     * Set only by the confirm branch, before any task is scheduled, so a second confirm during the
     * countdown is turned away by the first check instead of scheduling a second set of warnings
     * and stops.
     */
    public boolean restart = false;

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, String[] args) {
        if (restart) {
            sender.sendMessage(NetworkToolsSpigot.color("&cThe server is already going to restart!"));
            return true;
        }
        // With no arguments the click runs "/rs 60 confirm", so the countdown defaults to 60
        // seconds. Nothing is scheduled until the player clicks, and the hover text only tells
        // them the line is clickable.
        if (args.length == 0) {
            TextComponent mainComponent = new TextComponent(NetworkToolsSpigot.color(NetworkToolsSpigot.messages.getString("restart-confirm")));
            mainComponent.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder("Click here!").create()));
            mainComponent.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/rs 60 confirm"));
            sender.spigot().sendMessage(mainComponent);
        } else if (args.length == 1){
            // The number check runs before parseInt so that a non-numeric argument yields the
            // usage line instead of an exception.
            if (!NetworkToolsSpigot.isNumber(args[0])) {
                sender.sendMessage(NetworkToolsSpigot.color("&cUsage: /restartserver <seconds>"));
                return true;
            }
            int seconds = Integer.parseInt(args[0]);
            TextComponent mainComponent = new TextComponent(NetworkToolsSpigot.color(NetworkToolsSpigot.messages.getString("restart-confirm")));
            mainComponent.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder("Click here!").create()));
            // The parsed value, not the raw text, goes back into the confirm command, so
            // "/restartserver 30" offers "/rs 30 confirm".
            mainComponent.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/rs " + seconds + " confirm"));
            sender.spigot().sendMessage(mainComponent);
        } else if (args[1].equalsIgnoreCase("confirm")) {
            if (!NetworkToolsSpigot.isNumber(args[0])) {
                sender.sendMessage(NetworkToolsSpigot.color("&cUsage: /restartserver <seconds>"));
                return true;
            }
            restart = true;
            int seconds = Integer.parseInt(args[0]);
            for (String msg : NetworkToolsSpigot.messages.getStringList("restart-broadcast")) {
                // Each broadcast line is colour-translated first, then {SERVER_NAME}, {SERVER_IP}
                // and {SECONDS} are replaced with the configured values and the requested seconds.
                // The braces are escaped because replaceAll treats its pattern as a regex.
                Bukkit.getServer().broadcastMessage(NetworkToolsSpigot.color(msg).replaceAll("\\{SERVER_NAME}", NetworkToolsSpigot.configuration.getString("server-name")).replaceAll("\\{SERVER_IP}", NetworkToolsSpigot.configuration.getString("server-ip")).replaceAll("\\{SECONDS}", String.valueOf(seconds)));
            }
            // Scheduler delays are in ticks at 20 per second. A warning n seconds before the stop
            // runs at (seconds - n) * 20 ticks. With 60 seconds, the 10-second warning fires at
            // tick 1000 and the stop at tick 1200. The L suffix makes the product a long. A warning
            // for more seconds than the countdown has is not scheduled.
            if (seconds >= 10)
            Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(NetworkToolsSpigot.plugin, () -> {
                // Warnings go to each online player at the moment the task runs, so players who
                // join mid-countdown still see them. The server name is read from configuration
                // when the task fires, not when it is scheduled.
                for (Player p : Bukkit.getServer().getOnlinePlayers()) {
                    p.sendMessage(NetworkToolsSpigot.color("&c" + NetworkToolsSpigot.configuration.getString("server-name") + " is restarting in 10 seconds!"));
                }
            }, (seconds - 10) * 20L);
            if (seconds >= 5)
            Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(NetworkToolsSpigot.plugin, () -> {
                for (Player p : Bukkit.getServer().getOnlinePlayers()) {
                    p.sendMessage(NetworkToolsSpigot.color("&c" + NetworkToolsSpigot.configuration.getString("server-name") + " is restarting in 5 seconds!"));
                }
            }, (seconds - 5 ) * 20L);
            if (seconds >= 4)
            Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(NetworkToolsSpigot.plugin, () -> {
                for (Player p : Bukkit.getServer().getOnlinePlayers()) {
                    p.sendMessage(NetworkToolsSpigot.color("&c" + NetworkToolsSpigot.configuration.getString("server-name") + " is restarting in 4 seconds!"));
                }
            }, (seconds - 4) * 20L);
            if (seconds >= 3)
            Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(NetworkToolsSpigot.plugin, () -> {
                for (Player p : Bukkit.getServer().getOnlinePlayers()) {
                    p.sendMessage(NetworkToolsSpigot.color("&c" + NetworkToolsSpigot.configuration.getString("server-name") + " is restarting in 3 seconds!"));
                }
            }, (seconds - 3) * 20L);
            if (seconds >= 2)
            Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(NetworkToolsSpigot.plugin, () -> {
                for (Player p : Bukkit.getServer().getOnlinePlayers()) {
                    p.sendMessage(NetworkToolsSpigot.color("&c" + NetworkToolsSpigot.configuration.getString("server-name") + " is restarting in 2 seconds!"));
                }
            }, (seconds - 2) * 20L);
            if (seconds >= 1)
            Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(NetworkToolsSpigot.plugin, () -> {
                for (Player p : Bukkit.getServer().getOnlinePlayers()) {
                    p.sendMessage(NetworkToolsSpigot.color("&c" + NetworkToolsSpigot.configuration.getString("server-name") + " is restarting in 1 seconds!"));
                }
            }, (seconds - 1) * 20L);
            // The stop is scheduled unconditionally. With 0 seconds no warning is scheduled and
            // the stop has a delay of 0 ticks.
            Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(NetworkToolsSpigot.plugin, () -> Bukkit.getServer().dispatchCommand(Bukkit.getServer().getConsoleSender(), "stop"), seconds * 20L);
        } else {
            sender.sendMessage(NetworkToolsSpigot.color("&cUsage: /restartserver <seconds>"));
        }
        return true;
    }
}
