/*
 * Runs /restartserver (alias /rs) for holders of networktools.restart as a two-step countdown
 * shutdown. A call without confirm only sends a clickable prompt that runs "/rs <seconds>
 * confirm". The confirm call sets the restart flag, broadcasts the restart-broadcast lines,
 * schedules countdown warnings on the proxy scheduler and finally dispatches "end" as the console.
 * Once set, the restart flag makes every later call report that a restart is already pending.
 */
package me.Obvinor.NetworkTools.bungee.commands;

import java.util.concurrent.TimeUnit;

import me.Obvinor.NetworkTools.bungee.NetworkToolsBungee;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

public class RestartServerCommand extends Command {

    /**
     * Set once a countdown is confirmed; this class never sets it back to false, so any later call
     * on this instance is refused.
     */
    public boolean restart = false;

    public RestartServerCommand() {
        super("restartserver", "networktools.restart", new String[]{"rs"});
    }

    public void execute(CommandSender sender, String[] args) {
        if (restart) {
            sender.sendMessage(NetworkToolsBungee.color("&cThe server is already going to restart!"));
            return;
        }

        if (args.length == 0) {
            // The bare command defaults to 60 seconds; hovering shows "Click here!" and clicking
            // runs the confirm form.
            TextComponent mainComponent = new TextComponent(NetworkToolsBungee.color(NetworkToolsBungee.messages.getString("restart-confirm")));
            mainComponent.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder("Click here!").create()));
            mainComponent.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/rs 60 confirm"));
            sender.sendMessage(mainComponent);
        } else if (args.length == 1) {
            // A value that isNumber rejects gets the usage message before parseInt runs.
            if (!NetworkToolsBungee.isNumber(args[0])) {
                sender.sendMessage(NetworkToolsBungee.color("&cUsage: /restartserver <seconds>"));
                return;
            }

            int seconds = Integer.parseInt(args[0]);

            TextComponent mainComponent = new TextComponent(NetworkToolsBungee.color(NetworkToolsBungee.messages.getString("restart-confirm")));
            mainComponent.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder("Click here!").create()));
            mainComponent.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/rs " + seconds + " confirm"));
            sender.sendMessage(mainComponent);
        } else if (args[1].equalsIgnoreCase("confirm")) {
            if (!NetworkToolsBungee.isNumber(args[0])) {
                sender.sendMessage(NetworkToolsBungee.color("&cUsage: /restartserver <seconds>"));
                return;
            }

            // The flag is set before anything is scheduled, so a second confirm arriving
            // afterwards is turned away by the check at the top.
            restart = true;

            int seconds = Integer.parseInt(args[0]);

            // Each configured broadcast line is colored first, then gets {SERVER_NAME} and
            // {SERVER_IP} from the configuration and {SECONDS} from the parsed value.
            for (String msg : NetworkToolsBungee.messages.getStringList("restart-broadcast")) {
                ProxyServer.getInstance().broadcast(NetworkToolsBungee.color(msg)
                        .replaceAll("\\{SERVER_NAME}", NetworkToolsBungee.configuration.getString("server-name"))
                        .replaceAll("\\{SERVER_IP}", NetworkToolsBungee.configuration.getString("server-ip"))
                        .replaceAll("\\{SECONDS}", String.valueOf(seconds)));
            }

            // Warnings are timed relative to now. With 60 they fire at 50, 55, 56, 57, 58 and 59
            // s, and "end" runs at 60 s. A warning for more seconds than the countdown has is
            // not scheduled.
            if (seconds >= 10)
            ProxyServer.getInstance().getScheduler().schedule(NetworkToolsBungee.plugin, () -> {
                // The server name is read from the configuration when the task runs, not when it
                // is scheduled.
                for (ProxiedPlayer p : ProxyServer.getInstance().getPlayers()) {
                    p.sendMessage(NetworkToolsBungee.color("&c" + NetworkToolsBungee.configuration.getString("server-name") + " is restarting in 10 seconds!"));
                }
            }, seconds - 10, TimeUnit.SECONDS);

            if (seconds >= 5)
            ProxyServer.getInstance().getScheduler().schedule(NetworkToolsBungee.plugin, () -> {
                for (ProxiedPlayer p : ProxyServer.getInstance().getPlayers()) {
                    p.sendMessage(NetworkToolsBungee.color("&c" + NetworkToolsBungee.configuration.getString("server-name") + " is restarting in 5 seconds!"));
                }
            }, seconds - 5, TimeUnit.SECONDS);

            if (seconds >= 4)
            ProxyServer.getInstance().getScheduler().schedule(NetworkToolsBungee.plugin, () -> {
                for (ProxiedPlayer p : ProxyServer.getInstance().getPlayers()) {
                    p.sendMessage(NetworkToolsBungee.color("&c" + NetworkToolsBungee.configuration.getString("server-name") + " is restarting in 4 seconds!"));
                }
            }, seconds - 4, TimeUnit.SECONDS);
            // Example with 3: the 3-second warning runs at once with delay 0, the 2 and 1 warnings
            // at 1 s and 2 s, and "end" at 3 s; the 10, 5 and 4 warnings are not scheduled.
            if (seconds >= 3)
            ProxyServer.getInstance().getScheduler().schedule(NetworkToolsBungee.plugin, () -> {
                for (ProxiedPlayer p : ProxyServer.getInstance().getPlayers()) {
                    p.sendMessage(NetworkToolsBungee.color("&c" + NetworkToolsBungee.configuration.getString("server-name") + " is restarting in 3 seconds!"));
                }
            }, seconds - 3, TimeUnit.SECONDS);

            if (seconds >= 2)
            ProxyServer.getInstance().getScheduler().schedule(NetworkToolsBungee.plugin, () -> {
                for (ProxiedPlayer p : ProxyServer.getInstance().getPlayers()) {
                    p.sendMessage(NetworkToolsBungee.color("&c" + NetworkToolsBungee.configuration.getString("server-name") + " is restarting in 2 seconds!"));
                }
            }, seconds - 2, TimeUnit.SECONDS);
            if (seconds >= 1)
            ProxyServer.getInstance().getScheduler().schedule(NetworkToolsBungee.plugin, () -> {
                for (ProxiedPlayer p : ProxyServer.getInstance().getPlayers()) {
                    p.sendMessage(NetworkToolsBungee.color("&c" + NetworkToolsBungee.configuration.getString("server-name") + " is restarting in 1 seconds!"));
                }
            }, seconds - 1, TimeUnit.SECONDS);

            // "end" is dispatched through the plugin manager with the proxy console as sender,
            // after the full countdown.
            ProxyServer.getInstance().getScheduler().schedule(NetworkToolsBungee.plugin, () -> ProxyServer.getInstance().getPluginManager().dispatchCommand(ProxyServer.getInstance().getConsole(), "end"), seconds, TimeUnit.SECONDS);
        } else {
            // Two or more arguments whose second is not confirm fall through to the usage message.
            sender.sendMessage(NetworkToolsBungee.color("&cUsage: /restartserver <seconds>"));
        }
    }
}
