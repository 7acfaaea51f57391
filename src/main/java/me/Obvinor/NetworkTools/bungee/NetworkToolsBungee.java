/*
 * Runs a BungeeCord proxy plugin's lifecycle. On enable it copies default config.yml and
 * messages.yml into the data folder and merges the bundled config into the saved one. It then
 * reads which feature modules are enabled into the shared modules list and registers only the
 * listeners and commands those modules need, and finally connects to MySQL on a separate thread.
 * onReload repeats onDisable's teardown and the whole setup on one background thread, connecting
 * to the database before anything is registered again. The static fields hold the loaded
 * configuration, messages, plugin instance and optional LuckPerms handle, which the static helpers
 * format, getPlayerPrefix and color read.
 */
package me.Obvinor.NetworkTools.bungee;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.file.Files;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import me.Obvinor.NetworkTools.bungee.MySQL.MySQL;
import me.Obvinor.NetworkTools.bungee.MySQL.Playtime;
import me.Obvinor.NetworkTools.bungee.commands.BroadcastCommand;
import me.Obvinor.NetworkTools.bungee.commands.IgnoreCommand;
import me.Obvinor.NetworkTools.bungee.commands.MaintenanceCommand;
import me.Obvinor.NetworkTools.bungee.commands.MessageCommand;
import me.Obvinor.NetworkTools.bungee.commands.MessageToggleCommand;
import me.Obvinor.NetworkTools.bungee.commands.MuteChatCommand;
import me.Obvinor.NetworkTools.bungee.commands.PlaytimeCommand;
import me.Obvinor.NetworkTools.bungee.commands.ReloadCommand;
import me.Obvinor.NetworkTools.bungee.commands.ReplyCommand;
import me.Obvinor.NetworkTools.bungee.commands.ReportCommand;
import me.Obvinor.NetworkTools.bungee.commands.ReportsCommand;
import me.Obvinor.NetworkTools.bungee.commands.RestartServerCommand;
import me.Obvinor.NetworkTools.bungee.commands.ServerCommand;
import me.Obvinor.NetworkTools.bungee.commands.StaffChatCommand;
import me.Obvinor.NetworkTools.bungee.commands.StaffChatToggleCommand;
import me.Obvinor.NetworkTools.bungee.commands.StaffListCommand;
import me.Obvinor.NetworkTools.bungee.commands.UnignoreCommand;
import me.Obvinor.NetworkTools.bungee.commands.VersionListCommand;
import me.Obvinor.NetworkTools.bungee.listeners.ChatListener;
import me.Obvinor.NetworkTools.bungee.listeners.PlayerDisconnectListener;
import me.Obvinor.NetworkTools.bungee.listeners.PostLoginListener;
import me.Obvinor.NetworkTools.bungee.listeners.ProxyPingListener;
import me.Obvinor.NetworkTools.bungee.listeners.ServerSwitchListener;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.model.user.User;
import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

public class NetworkToolsBungee extends Plugin implements Listener{

	public static Configuration configuration;
	public static Configuration messages;
	public static Plugin plugin;
	/**
	 * Stays null when the LuckPerms plugin is not loaded; getPlayerPrefix checks it before use.
	 */
	public static LuckPerms api;
	public static boolean maintenance = false;
	/**
	 * Set true by updateChecker when the published version number is higher than this plugin's;
	 * nothing in this class resets it.
	 */
	public static boolean update = false;
	
	/**
	 * Names of enabled modules, filled from the modules section of config.yml. Grouped sections
	 * contribute only their sub-option names, such as staff-join, and never the section name
	 * itself. Every listener, command and table decision below checks membership here.
	 */
	public static ArrayList<String> modules = new ArrayList<>();
	
	public static ArrayList<String> toggledPlayers = new ArrayList<>();
	
		
	/**
	 * Order matters: the config must be loaded before the modules loop reads it, and the database
	 * thread starts only at the very end.
	 */
	public void onEnable() {
		PluginManager pluginmanager = ProxyServer.getInstance().getPluginManager();
		
		plugin = this;
		
		// onDisable and onReload unregister exactly these two channel names, so a rename must be
		// made in all three places.
		ProxyServer.getInstance().registerChannel("networktools:tospigot");
		ProxyServer.getInstance().registerChannel("networktools:toproxy");
		
		if (!getDataFolder().exists()) { 
			getDataFolder().mkdir(); 
		}
		
		//Config
		File configFile = new File(getDataFolder(), "config.yml");
		// The bundled default is copied only when no file exists, so an edited config on disk is
		// not replaced here; the merge below adds any new top-level sections.
		if(!configFile.exists()) {
			try (InputStream in = getResourceAsStream("config.yml")) {
				Files.copy(in, configFile.toPath());
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		
		// The disk copy and the bundled copy are both loaded so updateConfig can compare their
		// versions and keys. The result is saved back even when no keys changed, which writes the
		// refreshed config-version.
		try {
			configuration = ConfigurationProvider.getProvider(YamlConfiguration.class).load(new File(getDataFolder(), "config.yml"));
			Configuration newConfig = ConfigurationProvider.getProvider(YamlConfiguration.class).load(getResourceAsStream("config.yml"));
			
			updateConfig(configuration, newConfig);
				
			ConfigurationProvider.getProvider(YamlConfiguration.class).save(configuration, new File(getDataFolder(), "config.yml"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		//Messages
		File messagesFile = new File(getDataFolder(), "messages.yml");
		// messages.yml is copied once but, unlike config.yml, never merged, so message keys added
		// to the bundled file do not reach an existing copy.
		if(!messagesFile.exists()) {
			try (InputStream in = getResourceAsStream("messages.yml")) {
				Files.copy(in, messagesFile.toPath());
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		
		try {
			messages = ConfigurationProvider.getProvider(YamlConfiguration.class).load(new File(getDataFolder(), "messages.yml"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		//MySQL connection
		
		getLogger().info("Connecting to database...");
		
		// Work for the database thread: connect, create the tables of the enabled modules, then
		// check for updates.
		Runnable runnable = () -> {
			if(MySQL.connect()) {
				getLogger().info("Connected to database!");
				
				try {
					// Tables are created per module; message-system owns three of them (messages,
					// ignore, message toggle), so disabling it skips all three.
					if(modules.contains("message-system")) MySQL.createMessagesTable();
					if(modules.contains("playtime")) MySQL.createPlaytimeTable();
					if(modules.contains("report-system")) MySQL.createReportsTable();
					if(modules.contains("message-system")) MySQL.createIgnoreTable();
					if(modules.contains("message-system")) MySQL.createMsgToggleTable();
					if(modules.contains("mutechat")) MySQL.createMutedServersTable();
				} catch (SQLException e) {
					e.printStackTrace();
				}
				updateChecker();
			} else {
				getLogger().severe("Failed to connect to database!");
				getLogger().severe("Disabling plugin!");
				// On failure the plugin tears itself down through onDisable, which unregisters
				// everything the enabling thread registered.
				plugin.onDisable();
				return;
			}
		};
		
		// Each top-level key under modules is mapped to module names. Example: with
		// maintenance-mode.enabled true and maintenance-motd.enabled true, modules gains
		// maintenance-mode and maintenance-motd. With maintenance-mode.enabled false, its
		// sub-options are not read at all.
		for(String key: configuration.getSection("modules").getKeys()) {
			if(key.equalsIgnoreCase("maintenance-mode")) {
				if (configuration.getBoolean("modules." + key + ".enabled")) {
					modules.add(key);
					
					if (configuration.getBoolean("modules." + key + ".maintenance-motd.enabled")) {
						modules.add("maintenance-motd");
					}
					
					if (configuration.getBoolean("modules." + key + ".maintenance-version.enabled")) {
						modules.add("maintenance-version");
					}
				}
			} else if (key.equalsIgnoreCase("staff-notifications")) {
				// staff-notifications has no overall switch; each of its three sub-options is
				// checked on its own and added under its own name.
				if (configuration.getBoolean("modules." + key + ".staff-join.enabled")) {
					modules.add("staff-join");
				}
				
				if (configuration.getBoolean("modules." + key + ".staff-leave.enabled")) {
					modules.add("staff-leave");
				}
				
				if (configuration.getBoolean("modules." + key + ".staff-switch.enabled")) {
					modules.add("staff-switch");
				}
			} else if (key.equalsIgnoreCase("playerlist")) {
				// playerlist works the same way: only stafflist and versionlist can be added,
				// never playerlist.
				if (configuration.getBoolean("modules." + key + ".stafflist.enabled")) {
					modules.add("stafflist");
				}
				
				if (configuration.getBoolean("modules." + key + ".versionlist.enabled")) {
					modules.add("versionlist");
				}
			} else {
				// Any other key is a plain module named after itself, on only when its enabled
				// flag is true.
				if (configuration.getBoolean("modules." + key + ".enabled")) {
					modules.add(key);
				}
			}
		}


		//Luck Perms

		if(pluginmanager.getPlugin("LuckPerms") != null) {
			// LuckPermsProvider is only asked for the API when the LuckPerms plugin is present.
			api = LuckPermsProvider.get();
		}

		// Events

		if (modules.contains("staffchat") || modules.contains("mutechat"))
			pluginmanager.registerListener(this, new ChatListener());

		if (modules.contains("staff-join"))
			pluginmanager.registerListener(this, new PostLoginListener());

		if (modules.contains("staff-leave"))
			pluginmanager.registerListener(this, new PlayerDisconnectListener());

		if (modules.contains("staff-switch"))
			pluginmanager.registerListener(this, new ServerSwitchListener());
		
		if (modules.contains("motd"))
			pluginmanager.registerListener(this, new ProxyPingListener());


		// Commands

		if (modules.contains("broadcast"))
			pluginmanager.registerCommand(this, new BroadcastCommand());

		if (modules.contains("message-system"))
			pluginmanager.registerCommand(this, new IgnoreCommand());

		if (modules.contains("maintenance-mode"))
			pluginmanager.registerCommand(this, new MaintenanceCommand());

		if (modules.contains("message-system"))
			pluginmanager.registerCommand(this, new MessageCommand());
		
		if (modules.contains("message-system"))
			pluginmanager.registerCommand(this, new  MessageToggleCommand());

		if (modules.contains("mutechat"))
			pluginmanager.registerCommand(this, new MuteChatCommand());

		if (modules.contains("playtime"))
			pluginmanager.registerCommand(this, new PlaytimeCommand());

		// The reload command is registered regardless of modules, so a reload stays possible with
		// every module off.
		pluginmanager.registerCommand(this, new ReloadCommand());

		if (modules.contains("message-system"))
			pluginmanager.registerCommand(this, new ReplyCommand());

		if (modules.contains("report-system"))
			pluginmanager.registerCommand(this, new ReportCommand());

		if (modules.contains("report-system"))
			pluginmanager.registerCommand(this, new ReportsCommand());

		if (modules.contains("restart-server"))
			pluginmanager.registerCommand(this, new RestartServerCommand());

		if (modules.contains("staffchat"))
			pluginmanager.registerCommand(this, new StaffChatCommand());
		
		if (modules.contains("staffchat"))
			pluginmanager.registerCommand(this, new StaffChatToggleCommand());

		if (modules.contains("stafflist"))
			pluginmanager.registerCommand(this, new StaffListCommand());

		if (modules.contains("message-system"))
			pluginmanager.registerCommand(this, new UnignoreCommand());
		
		if (modules.contains("versionlist"))
			pluginmanager.registerCommand(this, new VersionListCommand());

		// Each key under servers yields one ServerCommand from that entry's command name and
		// aliases list, independent of the modules list.
		for (String server : configuration.getSection("servers").getKeys()) {
			String command = configuration.getString("servers." + server + ".command");
			String[] aliases = configuration.getStringList("servers." + server + ".aliases").toArray(new String[0]);
			pluginmanager.registerCommand(this, new ServerCommand(server, command, aliases));

		}

		//Join time

		if (modules.contains("playtime")) {
			// Players already online when the plugin enables get a join time now, so their
			// playtime counts from this moment.
			if (ProxyServer.getInstance().getPlayers().size() > 0) {
				for (ProxiedPlayer player : ProxyServer.getInstance().getPlayers()) {
					Playtime.playerJoin(player.getUniqueId());
				}
			}
		}
		
		// The thread starts only once the modules are read and everything is registered, so its
		// table checks see every module and a failed connection's onDisable removes every command.
		Thread thread = new Thread(runnable);
		thread.start();
	}
	
	/**
	 * Unregisters channels, commands and listeners. It then saves playtime for online players
	 * before closing the database, so playerLeave runs while the connection is still open.
	 */
	@Override
	public void onDisable() {
		PluginManager pluginmanager = ProxyServer.getInstance().getPluginManager();
		ProxyServer.getInstance().unregisterChannel("networktools:tospigot");
		ProxyServer.getInstance().unregisterChannel("networktools:toproxy");
		
		pluginmanager.unregisterCommands(this);
		pluginmanager.unregisterListeners(this);
		
		if (ProxyServer.getInstance().getPlayers().size() > 0) {
			for(ProxiedPlayer player : ProxyServer.getInstance().getPlayers()) {
				// Only players present in playerJoinTime are flushed, so nothing is written for
				// players whose join was never recorded.
				if (Playtime.playerJoinTime.containsKey(player.getUniqueId())) {
					try {
						Playtime.playerLeave(player.getUniqueId());
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		MySQL.disconnect();
		getLogger().info("Disconnected from database.");
	}
	
	/**
	 * Runs the whole reload on a new thread and reports progress to sender; the caller returns at
	 * once, before any step has finished.
	 */
	public static void onReload(CommandSender sender) {
		Runnable runnable = () -> {
			PluginManager pluginmanager = ProxyServer.getInstance().getPluginManager();
			ProxyServer.getInstance().unregisterChannel("networktools:tospigot");
			ProxyServer.getInstance().unregisterChannel("networktools:toproxy");

			// Everything registered against plugin is removed first, so setup starts from nothing
			// and the commands of modules disabled since the last load disappear.
			pluginmanager.unregisterCommands(plugin);
			pluginmanager.unregisterListeners(plugin);

			// Playtime is flushed before the disconnect; the join-time loop near the end records
			// fresh join times for players still online.
			if (ProxyServer.getInstance().getPlayers().size() > 0) {
				for(ProxiedPlayer player : ProxyServer.getInstance().getPlayers()) {
					if (Playtime.playerJoinTime.containsKey(player.getUniqueId())) {
						try {
							Playtime.playerLeave(player.getUniqueId());
						} catch (SQLException e) {
							e.printStackTrace();
						}
					}
				}
			}

			MySQL.disconnect();
			ProxyServer.getInstance().getLogger().info("Disconnected from database.");
			sender.sendMessage(color("&cDisconnected from database."));

			ProxyServer.getInstance().registerChannel("networktools:tospigot");
			ProxyServer.getInstance().registerChannel("networktools:toproxy");

			if (!plugin.getDataFolder().exists()) {
				plugin.getDataFolder().mkdir();
			}

			//Config
			File configFile = new File(plugin.getDataFolder(), "config.yml");
			if(!configFile.exists()) {
				try (InputStream in = plugin.getResourceAsStream("config.yml")) {
					Files.copy(in, configFile.toPath());
				} catch (IOException e) {
					e.printStackTrace();
				}

			}

			// Same merge as onEnable: the bundled config.yml against the file on disk, then saved.
			try {
				configuration = ConfigurationProvider.getProvider(YamlConfiguration.class).load(new File(plugin.getDataFolder(), "config.yml"));
				Configuration newConfig = ConfigurationProvider.getProvider(YamlConfiguration.class).load(plugin.getResourceAsStream("config.yml"));

				updateConfig(configuration, newConfig);

				ConfigurationProvider.getProvider(YamlConfiguration.class).save(configuration, new File(plugin.getDataFolder(), "config.yml"));
			} catch (IOException e) {
				e.printStackTrace();
			}

			//Messages
			File messagesFile = new File(plugin.getDataFolder(), "messages.yml");
			if(!messagesFile.exists()) {
				try (InputStream in = plugin.getResourceAsStream("messages.yml")) {
					Files.copy(in, messagesFile.toPath());
				} catch (IOException e) {
					e.printStackTrace();
				}

			}

			try {
				messages = ConfigurationProvider.getProvider(YamlConfiguration.class).load(new File(plugin.getDataFolder(), "messages.yml"));
			} catch (IOException e) {
				e.printStackTrace();
			}

			// Modules switched off since the last start must not stay on. They are read before the
			// connection, so the tables created below follow the modules now enabled.
			modules.clear();
			// This parsing mirrors onEnable's loop; a change to module names or grouping must be
			// made in both.
			for (String key : configuration.getSection("modules").getKeys()) {
				if (key.equalsIgnoreCase("maintenance-mode")) {
					if (configuration.getBoolean("modules." + key + ".enabled")) {
						modules.add(key);

						if (configuration.getBoolean("modules." + key + ".maintenance-motd.enabled")) {
							modules.add("maintenance-motd");
						}

						if (configuration.getBoolean("modules." + key + ".maintenance-version.enabled")) {
							modules.add("maintenance-version");
						}
					}
				} else if (key.equalsIgnoreCase("staff-notifications")) {
					if (configuration.getBoolean("modules." + key + ".staff-join.enabled")) {
						modules.add("staff-join");
					}

					if (configuration.getBoolean("modules." + key + ".staff-leave.enabled")) {
						modules.add("staff-leave");
					}

					if (configuration.getBoolean("modules." + key + ".staff-switch.enabled")) {
						modules.add("staff-switch");
					}
				} else if (key.equalsIgnoreCase("playerlist")) {
					if (configuration.getBoolean("modules." + key + ".stafflist.enabled")) {
						modules.add("stafflist");
					}

					if (configuration.getBoolean("modules." + key + ".versionlist.enabled")) {
						modules.add("versionlist");
					}
				} else {
					if (configuration.getBoolean("modules." + key + ".enabled")) {
						modules.add(key);
					}
				}
			}


			//MySQL connection

			ProxyServer.getInstance().getLogger().info("Connecting to database...");
			sender.sendMessage(color("&6Connecting to database..."));

			// Unlike onEnable, the connection is made on this thread and before registration. On
			// failure nothing is registered again, and onDisable runs on a plugin that already has
			// no commands or listeners.
			if(MySQL.connect()) {
				ProxyServer.getInstance().getLogger().info("Connected to database!");
				sender.sendMessage(color("&aConnected to database!"));

				try {
					if(modules.contains("message-system")) MySQL.createMessagesTable();
					if(modules.contains("playtime")) MySQL.createPlaytimeTable();
					if(modules.contains("report-system")) MySQL.createReportsTable();
					if(modules.contains("message-system")) MySQL.createIgnoreTable();
					if(modules.contains("message-system")) MySQL.createMsgToggleTable();
					if(modules.contains("mutechat")) MySQL.createMutedServersTable();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			} else {
				ProxyServer.getInstance().getLogger().severe("Failed to connect to database!");
				sender.sendMessage(color("&cFailed to connect to database!"));
				ProxyServer.getInstance().getLogger().severe("Disabling plugin!");
				plugin.onDisable();
				return;
			}

			//Luck Perms

			if(pluginmanager.getPlugin("LuckPerms") != null) {
				api = LuckPermsProvider.get();
			}

			// Events

			if (modules.contains("staffchat") || modules.contains("mutechat"))
				pluginmanager.registerListener(plugin, new ChatListener());

			if (modules.contains("staff-join"))
				pluginmanager.registerListener(plugin, new PostLoginListener());

			if (modules.contains("staff-leave"))
				pluginmanager.registerListener(plugin, new PlayerDisconnectListener());

			if (modules.contains("staff-switch"))
				pluginmanager.registerListener(plugin, new ServerSwitchListener());

			if (modules.contains("motd"))
				pluginmanager.registerListener(plugin, new ProxyPingListener());


			// Commands

			if (modules.contains("broadcast"))
				pluginmanager.registerCommand(plugin, new BroadcastCommand());

			if (modules.contains("message-system"))
				pluginmanager.registerCommand(plugin, new IgnoreCommand());

			if (modules.contains("maintenance-mode"))
				pluginmanager.registerCommand(plugin, new MaintenanceCommand());

			if (modules.contains("message-system"))
				pluginmanager.registerCommand(plugin, new MessageCommand());

			if (modules.contains("message-system"))
				pluginmanager.registerCommand(plugin, new  MessageToggleCommand());

			if (modules.contains("mutechat"))
				pluginmanager.registerCommand(plugin, new MuteChatCommand());

			if (modules.contains("playtime"))
				pluginmanager.registerCommand(plugin, new PlaytimeCommand());

			pluginmanager.registerCommand(plugin, new ReloadCommand());

			if (modules.contains("message-system"))
				pluginmanager.registerCommand(plugin, new ReplyCommand());

			if (modules.contains("report-system"))
				pluginmanager.registerCommand(plugin, new ReportCommand());

			if (modules.contains("report-system"))
				pluginmanager.registerCommand(plugin, new ReportsCommand());

			if (modules.contains("restart-server"))
				pluginmanager.registerCommand(plugin, new RestartServerCommand());

			if (modules.contains("staffchat"))
				pluginmanager.registerCommand(plugin, new StaffChatCommand());

			if (modules.contains("staffchat"))
				pluginmanager.registerCommand(plugin, new StaffChatToggleCommand());

			if (modules.contains("stafflist"))
				pluginmanager.registerCommand(plugin, new StaffListCommand());

			if (modules.contains("message-system"))
				pluginmanager.registerCommand(plugin, new UnignoreCommand());

			if (modules.contains("versionlist"))
				pluginmanager.registerCommand(plugin, new VersionListCommand());

			for (String server : configuration.getSection("servers").getKeys()) {
				String command = configuration.getString("servers." + server + ".command");
				String[] aliases = configuration.getStringList("servers." + server + ".aliases").toArray(new String[0]);
				pluginmanager.registerCommand(plugin, new ServerCommand(server, command, aliases));

			}

			//Join time

			if (modules.contains("playtime")) {
				if (ProxyServer.getInstance().getPlayers().size() > 0) {
					for (ProxiedPlayer player : ProxyServer.getInstance().getPlayers()) {
						Playtime.playerJoin(player.getUniqueId());
					}
				}
			}

			// The update check and success message run only after a successful connection, because
			// the failure branch returns earlier.
			updateChecker();
			sender.sendMessage(color("&aReloaded successfully!"));
		};
		Thread thread = new Thread(runnable);
		thread.start();

	}
	
	/**
	 * Returns the player's LuckPerms prefix with & codes translated, or white (&f) when LuckPerms
	 * is absent or the user has no prefix. Example: a prefix of &c[Admin] becomes §c[Admin].
	 */
	public static String getPlayerPrefix(ProxiedPlayer player) {
		String playerPrefix = "&f";
		if (api != null) {
			User user = api.getPlayerAdapter(ProxiedPlayer.class).getUser(player);

			if (user.getCachedData().getMetaData().getPrefix() != null)
				playerPrefix = user.getCachedData().getMetaData().getPrefix();
		}
		
		return color(playerPrefix);
	}
	
	/**
	 * message is a key into messages.yml, not the text itself. Its template gets {PLAYER},
	 * {PREFIX} and {SERVER} replaced, then colors translated. Example: a template "&e{PLAYER}
	 * joined {SERVER}" for Steve on lobby gives "§eSteve joined lobby".
	 */
	public static String format(ProxiedPlayer player, String message) {

		// A player who is not yet on any backend server shows the literal text null for {SERVER}.
		String serverName = "null";

		if (player.getServer() != null)
			serverName = player.getServer().getInfo().getName();

		// Replacement values are quoted so '$' or '\' in them are taken literally
		message = messages.getString(message).replaceAll("\\{PLAYER}", Matcher.quoteReplacement(player.getName()))
									.replaceAll("\\{PREFIX}", Matcher.quoteReplacement(getPlayerPrefix(player)))
									.replaceAll("\\{SERVER}", Matcher.quoteReplacement(serverName));
		return color(message);
	}
	
	public static void updateConfig(Configuration oldConfig, Configuration newConfig) throws IOException {
		// Versions are compared as integers with the dots removed, so 1.2.0 becomes 120.
		int newConfigVersion = Integer.parseInt(newConfig.getString("config-version").replaceAll("\\.", ""));
		int oldConfigVersion;
		
		// A blank config-version on disk is treated as 100.
		if (oldConfig.getString("config-version").equalsIgnoreCase("")) {
			oldConfigVersion = 100;
		} else {
			oldConfigVersion = Integer.parseInt(oldConfig.getString("config-version").replaceAll("\\.", ""));
		}
		
		// config-version always takes the bundled value, even when no key changes; the callers'
		// save writes it to disk.
		oldConfig.set("config-version", newConfig.getString("config-version"));
		
		// Keys are merged only when the versions differ; with equal versions, a section new in the
		// bundled file is not added.
		if (oldConfigVersion != newConfigVersion) {	
			ProxyServer.getInstance().getLogger().info("Updating config.yml");
			ArrayList<String> oldConfigKeys = new ArrayList<>(oldConfig.getKeys());
			ArrayList<String> newConfigKeys = new ArrayList<>(newConfig.getKeys());

			
			// Only top-level keys are compared. After these two removals, oldConfigKeys holds
			// sections the bundled file dropped and newConfigKeys holds sections it added.
			// Example: old {a, b} and new {b, c} leave [a] and [c]. Section c is copied in with
			// its bundled defaults and a is deleted, while b keeps the user's values, including
			// nested options.
			oldConfigKeys.removeAll(newConfig.getKeys());
			newConfigKeys.removeAll(oldConfig.getKeys());

			
			for (String section: newConfigKeys) {
				oldConfig.set(section, newConfig.getSection(section));
			}
			
			for (String section : oldConfigKeys) {
				oldConfig.set(section, null);
			}
			
			// Saved here so the merged file reaches disk; onEnable and onReload save once more
			// afterwards.
			ConfigurationProvider.getProvider(YamlConfiguration.class).save(oldConfig, new File(plugin.getDataFolder(), "config.yml"));
		}
	}
	
	/**
	 * Called only from the database thread and the reload thread, because it blocks on a network
	 * request for up to 20 seconds to connect and 20 more to read.
	 */
	private static void updateChecker() 
	{
		ProxyServer.getInstance().getLogger().info("Checking for updates...");
	    try {
	    	HttpsURLConnection con = (HttpsURLConnection) new URL("https://api.spigotmc.org/legacy/update.php?resource=97819").openConnection();
	        con.setConnectTimeout(20000);
	        con.setReadTimeout(20000);
	        BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
	        // The first response line is the published version. Dots are stripped on both sides
	        // and the results compared as integers, so 1.4.2 becomes 142 and beats a local 141.
	        int newVersion = Integer.parseInt(reader.readLine().replaceAll("\\.", ""));
	        reader.close();
	        con.disconnect();
	        
	        int oldVersion = Integer.parseInt(plugin.getDescription().getVersion().replaceAll("\\.", ""));
	        // Only a strictly higher number sets update; an equal or lower one logs that none is
	        // available.
	        if(newVersion > oldVersion) {
	        	update = true;
	        	ProxyServer.getInstance().getLogger().warning("Update available!");
	        	ProxyServer.getInstance().getLogger().warning("Download it here:");
	        	ProxyServer.getInstance().getLogger().warning("https://www.spigotmc.org/resources/97819/");
	        } else {
	        	ProxyServer.getInstance().getLogger().info("No updates available!");
	        }
	    } catch (IOException e) {
	    	ProxyServer.getInstance().getLogger().warning(color("&cCouldn't check for updates!"));
	        e.printStackTrace();
	    }
	}

	/**
	 * True exactly when Integer.parseInt accepts the text: an optional sign and decimal digits
	 * within the int range. So 2147483648, 1.5 and an empty string all give false.
	 */
	public static boolean isNumber(final String strNum) {
	    try {
	        Integer.parseInt(strNum);
	    } catch (final NumberFormatException nfe) {
	        return false;
	    }
	    return true;
	}
	
	public static String color(String string) {
	    // &#RRGGBB hex codes are rewritten into the §x§R§R§G§G§B§B form, then
	    // translateAlternateColorCodes turns each remaining & before a code character into §.
	    // Example: "&#FF8800Hi &lyes" becomes "§x§F§F§8§8§0§0Hi §lyes".
	    Pattern hexPattern = Pattern.compile("&#([A-Fa-f0-9]{6})");
        Matcher matcher = hexPattern.matcher(string);
        StringBuffer buffer = new StringBuffer(string.length() + 32);
        while(matcher.find()) {
            String group = matcher.group(1);
            // The replacement holds only § and hex digits, so appendReplacement's special handling
            // of $ and \ never applies.
            matcher.appendReplacement(buffer, "\u00a7x"
                    + "\u00a7" + group.charAt(0) + '\u00a7' + group.charAt(1)
                    + '\u00a7' + group.charAt(2) + '\u00a7' + group.charAt(3)
                    + '\u00a7' + group.charAt(4) + '\u00a7' + group.charAt(5)
            );
        }
        return ChatColor.translateAlternateColorCodes('&', matcher.appendTail(buffer).toString());
	}

}
