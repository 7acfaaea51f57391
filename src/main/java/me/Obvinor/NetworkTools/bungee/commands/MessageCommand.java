/*
 * Handles private messages between players on the proxy. execute finds the target by name and
 * joins the remaining arguments into the text. For a player sender it records each side as the
 * other's last partner in the messages table, then refuses delivery if either side ignores the
 * other or the target has messages off, and otherwise sends a formatted copy to both. Other
 * senders skip every database step. Tab completion offers the names of online players that start
 * with the typed text, ignoring case.
 */
package me.Obvinor.NetworkTools.bungee.commands;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;

import me.Obvinor.NetworkTools.bungee.MySQL.MySQL;
import me.Obvinor.NetworkTools.bungee.NetworkToolsBungee;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;
import net.md_5.bungee.api.plugin.TabExecutor;

import org.jetbrains.annotations.NotNull;

public class MessageCommand extends Command implements TabExecutor
{
	public MessageCommand()
	{
		// No permission node is given, so the command is not gated by permission.
		super("message", null, new String[] {"msg", "w", "m", "t", "pm", "emsg", "epm", "tell", 
				"etell", "whisper", "ewhisper"});
	}
	
	public void execute(CommandSender sender, String[] args)
	{
		try
		{
			// Needs a target name plus at least one word of message.
			if(args.length < 2)
			{
				sender.sendMessage(NetworkToolsBungee.color("&cUsage: /msg [player] [message]"));
				return;
			}
			
			ProxiedPlayer target = ProxyServer.getInstance().getPlayer(args[0]);
			if(target == null)
			{
				sender.sendMessage(NetworkToolsBungee.color("&4That player is not online!"));
				return;
			}
			
			UUID targetUUID = target.getUniqueId();
			String prefixSender = "";
			if(sender instanceof ProxiedPlayer)
			{
				ProxiedPlayer player = (ProxiedPlayer) sender;
				prefixSender = NetworkToolsBungee.getPlayerPrefix(player);
			}
			
			StringBuilder stringBuilder = new StringBuilder();
			// Starts at 1 to skip the target name; e.g. ["Steve", "hi", "there"] gives "hi there".
			for(int i = 1; i < args.length; i++)
			{
				if(i > 1)
				{
					stringBuilder.append(" ");
				}
				
				stringBuilder.append(args[i]);
			}
			
			String message = stringBuilder.toString();
			
			if(sender instanceof ProxiedPlayer)
			{
				ProxiedPlayer player = (ProxiedPlayer) sender;
				// Both rows are written before the ignore and toggle checks, so the partner
				// records change even when delivery is then refused.
				MySQL.insertMessagesData(player.getUniqueId(), target.getUniqueId(), target.getName());
				MySQL.insertMessagesData(target.getUniqueId(), player.getUniqueId(), player.getName());
				
				UUID playerUUID = player.getUniqueId();
				// The sender's own ignore is checked first, so when both ignore each other the
				// message-ignoring text is shown.
				if(MySQL.getIgnoreData(playerUUID, targetUUID))
				{
					player.sendMessage(NetworkToolsBungee.format(player, "message-ignoring"));
					return;
				}
				
				else if(MySQL.getIgnoreData(targetUUID, playerUUID))
				{
					player.sendMessage(NetworkToolsBungee.format(player, "message-ignored"));
					return;
				}
				
				// Only an explicit false row blocks delivery, because getMsgToggleData defaults to
				// true.
				boolean toggled = MySQL.getMsgToggleData(targetUUID);
				if(!toggled)
				{
					player.sendMessage(NetworkToolsBungee.format(player, "message-toggled"));
					return;
				}
				
				// The sender's copy is formatted against the target and the target's copy against
				// the sender.
				player.sendMessage(NetworkToolsBungee.format(target, "message-send-sender")
						.replaceAll("\\{MESSAGE}", Matcher.quoteReplacement(message)));
				
				target.sendMessage(NetworkToolsBungee.format(player, "message-send-target")
						.replaceAll("\\{MESSAGE}", Matcher.quoteReplacement(message)));
			}
			
			else
			{
				// Senders that are not players skip the ignore and toggle checks, and nothing is
				// stored for them.
				sender.sendMessage(NetworkToolsBungee.format(target, "message-send-sender")
						.replaceAll("\\{MESSAGE}", Matcher.quoteReplacement(message)));
				
				// Placeholders are filled by hand here. {PREFIX} stays "" for these senders and
				// {SERVER} is blanked.
				target.sendMessage(NetworkToolsBungee.color(NetworkToolsBungee.messages.getString("message-send-target"))
						.replaceAll("\\{PREFIX}", prefixSender).replaceAll("\\{PLAYER}", sender.getName())
						.replaceAll("\\{MESSAGE}", Matcher.quoteReplacement(message)).replaceAll("\\{SERVER}", ""));
			}
			
		}
		
		catch (SQLException e)
		{
			// A database error ends the command with only a stack trace, and the sender gets no
			// reply.
			e.printStackTrace();
		}
	}
	
	@Override
	public List<String> onTabComplete(CommandSender sender, String[] args)
	{
		List<String> mainArguments = new ArrayList<>();
		List<String> finalArguments = new ArrayList<>();
		
		// Names are offered only for the first argument; later positions get an empty list.
		if(args.length == 1)
		{
			for(ProxiedPlayer player : ProxyServer.getInstance().getPlayers())
			{
				mainArguments.add(player.getName());
			}
		}
	
		// The last typed token filters the names; e.g. "st" keeps "Steve" and "Stone".
		copyPartialMatches(args[Math.max(args.length - 1, 0)], mainArguments, finalArguments);
		Collections.sort(finalArguments);
		return finalArguments;
	}
	
	public static <T extends Collection<? super String>> void copyPartialMatches(@NotNull String token, @NotNull Iterable<String>
			originals, @NotNull T collection) throws UnsupportedOperationException, IllegalArgumentException
    {
        for (String string : originals)
        {
            if(startsWithIgnoreCase(string, token))
            {
                collection.add(string);
            }
        }
    }
	
	public static boolean startsWithIgnoreCase(@NotNull String string, @NotNull String prefix) throws IllegalArgumentException, NullPointerException
    {
        // e.g. "Steve" with prefix "ST" matches, and an empty prefix matches every name.
        return string.length() >= prefix.length() && string.regionMatches(true, 0, prefix, 0, prefix.length());
    }
}
