/*
 * Runs the plugin's lifecycle on a standalone (non-BungeeCord) server: onEnable copies and loads
 * config.yml and messages.yml, merges config.yml against the bundled copy, and turns the enabled
 * config sections into the shared modules list. That list then gates which listeners, the
 * status-packet hook and which commands are registered. Finally a background thread connects to
 * MySQL, creates the tables those modules need and checks for updates. onDisable unregisters
 * everything, saves playtime for tracked players and disconnects. Other classes use the static
 * fields, plus the color and format helpers, as shared state.
 */
package me.Obvinor.NetworkTools.spigot;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.ListenerOptions;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketEvent;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.file.Files;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import me.Obvinor.NetworkTools.spigot.MySQL.MySQL;
import me.Obvinor.NetworkTools.spigot.MySQL.Playtime;
import me.Obvinor.NetworkTools.spigot.commands.BroadcastCommand;
import me.Obvinor.NetworkTools.spigot.commands.IgnoreCommand;
import me.Obvinor.NetworkTools.spigot.commands.MaintenanceCommand;
import me.Obvinor.NetworkTools.spigot.commands.MessageCommand;
import me.Obvinor.NetworkTools.spigot.commands.MessageToggleCommand;
import me.Obvinor.NetworkTools.spigot.commands.MuteChatCommand;
import me.Obvinor.NetworkTools.spigot.commands.PlaytimeCommand;
import me.Obvinor.NetworkTools.spigot.commands.ReloadCommand;
import me.Obvinor.NetworkTools.spigot.commands.ReplyCommand;
import me.Obvinor.NetworkTools.spigot.commands.ReportCommand;
import me.Obvinor.NetworkTools.spigot.commands.ReportsCommand;
import me.Obvinor.NetworkTools.spigot.commands.RestartServerCommand;
import me.Obvinor.NetworkTools.spigot.commands.StaffChatCommand;
import me.Obvinor.NetworkTools.spigot.commands.StaffChatToggleCommand;
import me.Obvinor.NetworkTools.spigot.commands.StaffListCommand;
import me.Obvinor.NetworkTools.spigot.commands.UnignoreCommand;
import me.Obvinor.NetworkTools.spigot.commands.VersionListCommand;
import me.Obvinor.NetworkTools.spigot.listeners.AsyncPlayerChatListener;
import me.Obvinor.NetworkTools.spigot.listeners.PlayerJoinListener;
import me.Obvinor.NetworkTools.spigot.listeners.PlayerQuitListener;
import me.Obvinor.NetworkTools.spigot.listeners.ServerListPingListener;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.model.user.User;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.HandlerList;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The static fields are rewritten on every enable, so each enable refreshes what other classes
 * read, including after a reload.
 */
public class NetworkToolsSpigot extends JavaPlugin {
    //定义配置文件变量
    public static FileConfiguration configuration, messages;
    //定义插件变量
    public static JavaPlugin plugin;
    //定义权限变量
    public static LuckPerms api;
    //定义维护模式变量
    public static boolean maintenance = false;
    //定义更新变量
    public static boolean update = false;
    //创建插件模块数组
    public static ArrayList<String> modules = new ArrayList<>();
    //切换状态的玩家列表
    public static ArrayList<String> toggledPlayers = new ArrayList<>();

    @Override
    public void onEnable() {
        //在服务器文件夹获取spigot.yml文件
        File spigotFile = new File(getServer().getWorldContainer(), "spigot.yml");
        // spigot.yml is read from the server root, not the plugin folder, because the bungeecord
        // flag lives in the server's own settings.
        FileConfiguration spigotConfig = YamlConfiguration.loadConfiguration(spigotFile);
        //若检测到bungeecord为true则关闭插件
        if (spigotConfig.getBoolean("settings.bungeecord")) { // Check if this server is in bungeecord mode...
            // Returning right after disabling leaves plugin, modules and the database untouched;
            // onDisable repeats the same check so it does not tear down what was never set up.
            getLogger().warning("Bungeecord-mode is enabled! Disabling plugin!");
            getServer().getPluginManager().disablePlugin(this);
            return;
        }
        //获取插件管理器参数
        PluginManager pluginmanager = getServer().getPluginManager();
        //检测插件文件夹是否存在，不存在则创建
        if (!getDataFolder().exists()) getDataFolder().mkdir();
        //检测配置文件是否存在，不存在会自动创建
        File configFile = new File(getDataFolder(), "config.yml");
        // The default is copied only when the file is absent, so existing edits survive; a failed
        // copy is only printed, and loading a missing file then gives an empty configuration.
        if (!configFile.exists()) {
            try (InputStream in = getResource("spigotconfig.yml")) {
                //spigotconfig.yml是自带的文件（具体见资源文件夹）
                Files.copy(in, configFile.toPath());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        configuration = YamlConfiguration.loadConfiguration(configFile);
        //检测消息文件是否存在，不存在会自动创建
        File messagesFile = new File(getDataFolder(), "messages.yml");
        if (!messagesFile.exists()) {
            try (InputStream in = getResource("spigotmessages.yml")) {
                //spigotmessages.yml是自带的文件（具体见资源文件夹）
                Files.copy(in, messagesFile.toPath());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        messages = YamlConfiguration.loadConfiguration(messagesFile);
        // Only defined here and started at the end of onEnable, so the database connect and the
        // update request run off the main thread.
        Runnable runnable = () -> {
            getLogger().info("Connecting to database...");
            MySQL.connect();
            if (MySQL.isConnected()) {
                getLogger().info("Connected to database!");
            //若连接MySQL成功，创建表
            try {
                // Table creation follows the modules list; message-system alone needs three tables
                // (messages, ignore, msgtoggle).
                if (modules.contains("message-system")) MySQL.createMessagesTable();
                if (modules.contains("playtime")) MySQL.createPlaytimeTable();
                if (modules.contains("report-system")) MySQL.createReportsTable();
                if (modules.contains("message-system")) MySQL.createIgnoreTable();
                if (modules.contains("message-system")) MySQL.createMsgToggleTable();
                if (modules.contains("mutechat")) MySQL.createMutedTable();

            } catch (SQLException e) {
                e.printStackTrace();
            }
            updateChecker();
            // Returning here skips the disable below, which runs only when the connection failed.
            return;
            //若连接MySQL失败，关闭插件
        }
            getLogger().severe("Failed to connect to database!");
            getLogger().severe("Disabling plugin!");
            // Without a connection the plugin disables itself, on the main thread, and the tables
            // and update check are skipped.
            getServer().getScheduler().scheduleSyncDelayedTask(this, () -> getServer().getPluginManager().disablePlugin(this), 0);
        };
        //检测config.yml内容是否同步
        try {
            // Compares against the bundled config.yml resource, whose config-version marks the
            // layout this build expects.
            try (Reader targetReader = new InputStreamReader(getResource("config.yml"))) {
                // This runs before the modules are read, so top-level sections added by the merge
                // already count when the module list is built.
                updateConfig(configuration, YamlConfiguration.loadConfiguration(targetReader));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        //以下内容在config.yml开启状态为true则功能为开启，false则功能关闭
        //使用逻辑：若功能开启，则将其加入modules列表
        //以下代码只是为了读取config中各功能模块的开启关闭状态
        // Modules switched off since the last enable must not stay on after a reload.
        modules.clear();
        // Only top-level keys under modules are walked; each is a section whose enabled flag
        // decides membership, except the three handled specially below.
        for (String key : configuration.getConfigurationSection("modules").getKeys(false)) {
            // Sub-features count only under an enabled parent: with maintenance-mode.enabled
            // false, maintenance-motd stays out even if its own flag is true.
            if (key.equalsIgnoreCase("maintenance-mode")) {
                if (configuration.getBoolean("modules." + key + ".enabled")) {
                    modules.add(key);
                    if (configuration.getBoolean("modules." + key + ".maintenance-motd.enabled")) modules.add("maintenance-motd");
                    if (configuration.getBoolean("modules." + key + ".maintenance-version.enabled")) modules.add("maintenance-version");
                }
            } else if (key.equalsIgnoreCase("staff-notifications")) {
                // staff-notifications has no enabled flag of its own; each of its three children
                // is added independently.
                if (configuration.getBoolean("modules." + key + ".staff-join.enabled")) modules.add("staff-join");
                if (configuration.getBoolean("modules." + key + ".staff-leave.enabled")) modules.add("staff-leave");
                if (configuration.getBoolean("modules." + key + ".staff-switch.enabled")) modules.add("staff-switch");
            } else if (key.equalsIgnoreCase("playerlist")) {
                // playerlist is likewise only a container, so stafflist and versionlist are added
                // under their own names and never playerlist itself.
                if (configuration.getBoolean("modules." + key + ".stafflist.enabled")) modules.add("stafflist");
                if (configuration.getBoolean("modules." + key + ".versionlist.enabled")) modules.add("versionlist");
            } else {
                if (configuration.getBoolean("modules." + key + ".enabled")) modules.add(key);
            }
        }
        //设置插件变量为this
        plugin = this;
        //设置权限变量
        if (pluginmanager.getPlugin("LuckPerms") != null) api = LuckPermsProvider.get();
        //注册玩家聊天event
        if (modules.contains("staffchat") || modules.contains("mutechat")) pluginmanager.registerEvents(new AsyncPlayerChatListener(), this);
        //注册玩家加入event
        if (modules.contains("staff-join")) pluginmanager.registerEvents(new PlayerJoinListener(), this);
        //注册玩家退出event
        if (modules.contains("staff-leave")) pluginmanager.registerEvents(new PlayerQuitListener(), this);
        //注册motd event
        if (modules.contains("motd")) ProtocolLibrary.getProtocolManager().addPacketListener(new PacketAdapter(this, ListenerPriority.NORMAL, Arrays.asList(PacketType.Status.Server.SERVER_INFO), ListenerOptions.ASYNC) {
            // The listener is registered with ASYNC options, so this handler may run off the main
            // thread; it hands the first server ping of each outgoing status response to
            // ServerListPingListener.
            public void onPacketSending(PacketEvent event) {
                ServerListPingListener.handlePing(event.getPacket().getServerPings().read(0));
            }
        });
        //注册指令
        if (modules.contains("broadcast")) getCommand("broadcast").setExecutor(new BroadcastCommand());
        // One module can switch on several commands; message-system enables ignore, message,
        // msgtoggle, reply and unignore.
        if (modules.contains("message-system")) getCommand("ignore").setExecutor(new IgnoreCommand());
        if (modules.contains("maintenance-mode")) getCommand("maintenance").setExecutor(new MaintenanceCommand());
        if (modules.contains("message-system")) getCommand("message").setExecutor(new MessageCommand());
        if (modules.contains("message-system")) getCommand("msgtoggle").setExecutor(new MessageToggleCommand());
        if (modules.contains("mutechat")) getCommand("mutechat").setExecutor(new MuteChatCommand());
        if (modules.contains("playtime")) getCommand("playtime").setExecutor(new PlaytimeCommand());
        // The networktools command is registered whatever modules are on, so a reload is always
        // possible.
        getCommand("networktools").setExecutor(new ReloadCommand());
        if (modules.contains("message-system")) getCommand("reply").setExecutor(new ReplyCommand());
        if (modules.contains("report-system")) getCommand("report").setExecutor(new ReportCommand());
        if (modules.contains("report-system")) getCommand("reports").setExecutor(new ReportsCommand());
        if (modules.contains("restart-server")) getCommand("restartserver").setExecutor(new RestartServerCommand());
        if (modules.contains("staffchat")) getCommand("staffchat").setExecutor(new StaffChatCommand());
        if (modules.contains("staffchat")) getCommand("sctoggle").setExecutor(new StaffChatToggleCommand());
        if (modules.contains("stafflist")) getCommand("stafflist").setExecutor(new StaffListCommand());
        if (modules.contains("message-system")) getCommand("unignore").setExecutor(new UnignoreCommand());
        if (modules.contains("versionlist")) getCommand("versionlist").setExecutor(new VersionListCommand());
        //初始化玩家所在线时间
        if (modules.contains("playtime")) {
            // Players already online at enable, for example after a reload, get a join time
            // recorded as though they had just joined.
            if (Bukkit.getServer().getOnlinePlayers().size() > 0) {
                for (Player player : Bukkit.getServer().getOnlinePlayers()) {
                    Playtime.playerJoin(player.getUniqueId());
                }
            }
        }
        // The thread starts only once the modules are read, so its table checks see every module.
        Thread thread = new Thread(runnable);
        // Nothing joins this thread, so onEnable returns while the database is still connecting.
        thread.start();
    }

    /**
     * Mirrors onEnable in reverse: listeners off first, then playtime saved, then the database
     * closed.
     */
    @Override
    public void onDisable() {
        //在服务器文件夹获取spigot.yml文件
        File spigotFile = new File(getServer().getWorldContainer(), "spigot.yml");
        // Same check as onEnable, so a BungeeCord-mode server skips all teardown.
        FileConfiguration spigotConfig = YamlConfiguration.loadConfiguration(spigotFile);
        //若检测到bungeecord为true则直接返回
        if (spigotConfig.getBoolean("settings.bungeecord")) return; // Check if this server is in bungeecord mode...
        // The reload calls onEnable again, which registers every listener anew.
        HandlerList.unregisterAll(this);
        // Packet listeners belong to the protocol library, not Bukkit's handler lists, so they are
        // removed separately.
        ProtocolLibrary.getProtocolManager().removePacketListeners(this);
        //保存在线玩家的在线时间
        if (Bukkit.getServer().getOnlinePlayers().size() > 0) {
            for (Player player : Bukkit.getServer().getOnlinePlayers()) {
                // Only players with a recorded join time are saved, so nothing is written for
                // untracked players.
                if (Playtime.playerJoinTime.containsKey(player.getUniqueId())) {
                    try {
                        Playtime.playerLeave(player.getUniqueId());
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }

            }
        }
        //断开数据库连接
        MySQL.disconnect();
        // Logged whether or not a connection was ever made.
        getLogger().info("Disconnected from database.");
    }

    //更新配置文件内容
    public static void reload() {
        // Only the two file configurations are replaced; the modules list and registered commands
        // and listeners keep their old state until onEnable runs again.
        configuration = YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "config.yml"));
        messages = YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "messages.yml"));
    }

    //获取玩家的LuckPerms前缀
    public static String getPlayerPrefix(Player player) {
        // Players without a LuckPerms prefix, or any player when LuckPerms is absent, get &f,
        // which color turns into white.
        String playerPrefix = "&f";
        if (api != null) {
            User user = api.getPlayerAdapter(Player.class).getUser(player);
            if (user.getCachedData().getMetaData().getPrefix() != null) playerPrefix = user.getCachedData().getMetaData().getPrefix();
        }
        return color(playerPrefix);
    }

    //替换{PLAYER}为玩家名，{PREFIX}为玩家群组前缀
    public static String format(Player player, String message) {
        // The message argument is a key into messages.yml, not the text itself; the looked-up text
        // has {PLAYER} and {PREFIX} replaced and is then colored.
        message = messages.getString(message).replaceAll("\\{PLAYER}", player.getName()).replaceAll("\\{PREFIX}", getPlayerPrefix(player));
        return color(message);
    }

    //更新config.yml
    public void updateConfig(FileConfiguration oldConfig, FileConfiguration newConfig) throws IOException {
        // Versions become integers by dropping dots, so "1.2.0" becomes 120 and "1.0.0" becomes
        // 100.
        int newConfigVersion = Integer.parseInt(newConfig.getString("config-version").replaceAll("\\.", ""));
        int oldConfigVersion;
        // A blank or missing config-version on disk counts as 100, the same number "1.0.0" produces.
        if (oldConfig.getString("config-version") == null || oldConfig.getString("config-version").equalsIgnoreCase("")) {
            oldConfigVersion = 100;
        } else {
            oldConfigVersion = Integer.parseInt(oldConfig.getString("config-version").replaceAll("\\.", ""));
        }
        // The version is written into the in-memory config every time, but it reaches disk only
        // through the save below when the versions differ.
        oldConfig.set("config-version", newConfig.getString("config-version"));
        // Equal versions mean no merge, so a user's extra top-level sections survive untouched.
        if (oldConfigVersion != newConfigVersion) {
            getLogger().info("Updating config.yml");
            ArrayList<String> oldConfigKeys = new ArrayList<>(oldConfig.getKeys(false));
            ArrayList<String> newConfigKeys = new ArrayList<>(newConfig.getKeys(false));
            // After these two removals oldConfigKeys holds top-level sections only the user's file
            // has and newConfigKeys holds those only the bundled file has; sections in both are
            // left alone, so new keys inside an existing section are not added.
            oldConfigKeys.removeAll(newConfig.getKeys(false));
            newConfigKeys.removeAll(oldConfig.getKeys(false));
            for (String section : newConfigKeys) {
                // Each new section is copied whole from the bundled config with its default
                // values.
                oldConfig.set(section, newConfig.getConfigurationSection(section));
            }
            for (String section : oldConfigKeys) {
                // Setting null deletes top-level sections the bundled file no longer has.
                oldConfig.set(section, null);
            }
            oldConfig.save(new File(getDataFolder(), "config.yml"));
        }
    }

    //更新插件检测
    private void updateChecker() {
        // Runs only from the database thread, after the tables, so a failed connection means no
        // update check.
        getLogger().info("Checking for updates...");
        try {
            HttpsURLConnection con = (HttpsURLConnection) new URL("https://api.spigotmc.org/legacy/update.php?resource=97819").openConnection();

            // Both timeouts are 20 seconds, bounding how long the background thread can stall.
            con.setConnectTimeout(20000);
            con.setReadTimeout(20000);
            BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
            // Only the first line of the response is read and compared with dots removed, so a
            // reply of "2.1.0" becomes 210.
            int newVersion = Integer.parseInt(reader.readLine().replaceAll("\\.", ""));
            reader.close();
            con.disconnect();
            int oldVersion = Integer.parseInt(this.getDescription().getVersion().replaceAll("\\.", ""));
            if (newVersion > oldVersion) {
                // Only sets the static flag; nothing in this class reads it again.
                update = true;
                getLogger().warning("Update available!");
                getLogger().warning("Download it here:");
                getLogger().warning("https://www.spigotmc.org/resources/97819/");
            } else {
                getLogger().info("No updates available!");
            }
        } catch (IOException e) {
            // color is used so the & code becomes a red section code in the log line.
            getLogger().warning(NetworkToolsSpigot.color("&cCouldn't check for updates!"));
            e.printStackTrace();
        }
    }

    //判断是否为数字
    public static boolean isNumber(String strNum) {
        // True only for text Integer.parseInt accepts: "42" and "-7" pass, while "4.2", "" and
        // "3000000000" (over the int range) fail.
        try {
            Integer.parseInt(strNum);
        } catch (NumberFormatException nfe) {
            return false;
        }
        return true;
    }

    //颜色
    public static String color(String string) {
        // Matches &# plus six hex digits, the hex color form written in config and message text.
        Pattern hexPattern = Pattern.compile("&#([A-Fa-f0-9]{6})");
        Matcher matcher = hexPattern.matcher(string);
        // The extra 32 characters of capacity leave room to grow, since each 8-character hex code
        // becomes 14 characters.
        StringBuffer buffer = new StringBuffer(string.length() + 32);
        while (matcher.find()) {
            String group = matcher.group(1);
            // &#ff0000 becomes §x§f§f§0§0§0§0, the section-sign hex color form, each digit with
            // its own § marker.
            matcher.appendReplacement(buffer, "§x"
                    + '§' + group.charAt(0) + '§' + group.charAt(1)
                    + '§' + group.charAt(2) + '§' + group.charAt(3)
                    + '§' + group.charAt(4) + '§' + group.charAt(5)
            );
        }
        // Hex codes are replaced first so that the following & translation only handles the
        // ordinary single-character codes such as &c.
        return ChatColor.translateAlternateColorCodes('&', matcher.appendTail(buffer).toString());
    }
}
