/*
 * The stand-in game server (shared/HOSTS.md): loads each plug-in jar in FOLDER/plugins by its plugin.yml and
 * enables it, then one main thread runs the lines read from standard input and, at 20 ticks a second, the
 * scheduled tasks. ProtocolLib is built in. Usage: StandInServer FOLDER
 */
package standin.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.ProtocolManager;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.wrappers.WrappedGameProfile;
import com.comphenix.protocol.wrappers.WrappedServerPing;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

import standin.Text;
import standin.profile.ProfileApi;

public final class StandInServer implements Server, PluginManager, BukkitScheduler, ProtocolManager {

    private static final String NO_PERMISSION = "§cI'm sorry, but you do not have permission to perform this command.";

    private record Task(long due, Plugin plugin, Runnable task) {
    }

    private final File folder;
    private final CommandSender console = new StandInSender("console");
    private final Map<String, StandInPlayer> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final List<PacketAdapter> packetListeners = new ArrayList<>();
    private final List<Task> tasks = new ArrayList<>();
    private long tick;
    private int taskCount;

    private StandInServer(File folder) {
        this.folder = folder;
    }

    public static void main(String[] args) throws Exception {
        ProfileApi.startUnlessSet();
        StandInServer server = new StandInServer(new File(args[0]));
        Bukkit.setServer(server);
        ProtocolLibrary.setProtocolManager(server);
        File[] jars = new File(server.folder, "plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        // Jars load in name order, each enabled as soon as it loads; Bukkit orders plug-ins by
        // depend, softdepend and loadbefore and calls every onLoad before any onEnable.
        Arrays.sort(jars);
        for (File jar : jars) {
            server.load(jar);
        }
        BlockingQueue<String> input = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            new BufferedReader(new InputStreamReader(System.in)).lines().forEach(input::add);
            input.add("console stop");
        });
        reader.setDaemon(true);
        reader.start();
        server.run(input);
    }

    private synchronized void load(File jar) {
        try {
            URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
            PluginDescriptionFile description;
            try (InputStream in = loader.findResource("plugin.yml").openStream()) {
                description = new PluginDescriptionFile(in);
            }
            JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
            plugin.init(description, new File(folder, "plugins/" + description.getName()), logger(description.getName()));
            description.getCommands().forEach((name, settings) -> {
                Map<String, Object> values = Objects.requireNonNullElse(settings, Map.of());
                PluginCommand command = new PluginCommand(name, (String) values.get("permission"), plugin);
                // Only the bare name and aliases are registered; Bukkit also registers each
                // command with the plug-in's name as a prefix, as PLUGIN:name.
                commands.putIfAbsent(key(name), command);
                for (Object alias : (List<?>) values.getOrDefault("aliases", List.of())) {
                    commands.putIfAbsent(key(alias.toString()), command);
                }
            });
            plugins.add(plugin);
            plugin.setEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** A logger that prints "[log LEVEL] message". */
    private static Logger logger(String name) {
        Logger logger = Logger.getLogger(name);
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                // Only the raw message is printed, without parameters or a thrown exception; a
                // Bukkit plug-in logger prefixes the message with the plug-in's name.
                Text.print("log " + record.getLevel(), record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        return logger;
    }

    private void run(BlockingQueue<String> input) throws InterruptedException {
        long nextTick = System.nanoTime();
        while (true) {
            String line = input.poll(nextTick - System.nanoTime(), TimeUnit.NANOSECONDS);
            synchronized (this) {
                if (line != null) {
                    attempt(() -> handle(line));
                    continue;
                }
                tick++;
                nextTick += 50_000_000L;
                for (Task task : List.copyOf(tasks)) {
                    if (task.due() <= tick && tasks.remove(task)) {
                        attempt(task.task());
                    }
                }
            }
        }
    }

    private static void attempt(Runnable action) {
        try {
            action.run();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    private void handle(String line) {
        String[] words = line.split(" ", 2);
        String rest = words.length > 1 ? words[1] : "";
        switch (words[0]) {
            case "" -> {
            }
            case "join" -> join(rest.split(" "));
            case "console" -> dispatchCommand(console, rest);
            case "world" -> {
                String[] nameAndWorld = rest.split(" ");
                player(nameAndWorld[0]).world = nameAndWorld[1];
            }
            case "quit" -> quit(player(rest));
            case "ping" -> ping();
            default -> {
                StandInPlayer player = player(words[0]);
                if (rest.startsWith("/")) {
                    dispatchCommand(player, rest.substring(1));
                } else {
                    chat(player, rest);
                }
            }
        }
    }

    /** NAME [PROTOCOL] [PERMISSION ...] */
    private void join(String[] words) {
        boolean hasProtocol = words.length > 1 && words[1].matches("\\d+");
        List<String> permissions = List.of(Arrays.copyOfRange(words, hasProtocol ? 2 : 1, words.length));
        StandInPlayer player = new StandInPlayer(this, words[0], hasProtocol ? Integer.parseInt(words[1]) : 758, permissions);
        players.put(key(words[0]), player);
        HandlerList.call(new PlayerJoinEvent(player));
    }

    private void chat(StandInPlayer player, String text) {
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, text);
        HandlerList.call(event);
        if (!event.isCancelled()) {
            for (Player receiver : getOnlinePlayers()) {
                // The original text goes to every online player; Bukkit fires this event off the
                // main thread, builds the line from the event's format and possibly changed
                // message, and sends it to the event's recipients.
                receiver.sendMessage("<" + player.getName() + "> " + text);
            }
        }
    }

    /** Fires PlayerQuitEvent, then removes the player, if still online. */
    synchronized void quit(StandInPlayer player) {
        if (players.get(key(player.getName())) == player) {
            HandlerList.call(new PlayerQuitEvent(player));
            players.remove(key(player.getName()));
        }
    }

    /** ProtocolLib's status packet, handed to the packet listeners, then printed. */
    private void ping() {
        WrappedServerPing ping = new WrappedServerPing();
        ping.setMotD("A Minecraft Server");
        ping.setVersionName("Spigot 1.18.2");
        ping.setVersionProtocol(758);
        ping.setPlayers(players.values().stream().map(player -> new WrappedGameProfile(player.getUniqueId(), player.getName())).toList());
        PacketEvent event = new PacketEvent(new PacketContainer(ping));
        // Listeners run in registration order; ProtocolLib calls them by listener priority.
        for (PacketAdapter listener : List.copyOf(packetListeners)) {
            if (listener.getTypes().contains(PacketType.Status.Server.SERVER_INFO)) {
                listener.onPacketSending(event);
            }
        }
        Text.print("ping motd", ping.getMotD());
        Text.print("ping version", ping.getVersionName() + " " + ping.getVersionProtocol());
        ping.getPlayers().forEach(profile -> Text.print("ping sample", profile.getName()));
    }

    private void stop() {
        plugins.forEach(this::disablePlugin);
        System.exit(0);
    }

    private StandInPlayer player(String name) {
        return Objects.requireNonNull(players.get(key(name)), () -> "No player online named " + name);
    }

    private static String key(String name) {
        return name.toLowerCase(Locale.ROOT);
    }

    @Override
    public synchronized Collection<? extends Player> getOnlinePlayers() {
        return List.copyOf(players.values());
    }

    @Override
    public synchronized Player getPlayer(String name) {
        // Only an exact name matches, ignoring case; Bukkit's getPlayer also falls back to the
        // closest online name starting with the given text.
        return players.get(key(name));
    }

    @Override
    public synchronized Player getPlayer(UUID id) {
        return players.values().stream().filter(player -> player.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    @Override
    public int getMaxPlayers() {
        // Fixed at 20, where Bukkit reads max-players from server.properties.
        return 20;
    }

    /** Sends the message to every player and the console. */
    @Override
    public synchronized int broadcastMessage(String message) {
        List<CommandSender> receivers = new ArrayList<>(players.values());
        receivers.add(console);
        receivers.forEach(receiver -> receiver.sendMessage(message));
        return receivers.size();
    }

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    /** Runs a command line (without "/") as the sender; "stop" is the server's own. */
    @Override
    public synchronized boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ");
        String label = key(words[0]);
        boolean stop = label.equals("stop");
        PluginCommand command = commands.get(label);
        if (!stop && (command == null || !command.getPlugin().isEnabled())) {
            sender.sendMessage("Unknown command.");
            return false;
        }
        String permission = stop ? "minecraft.command.stop" : command.getPermission();
        if (permission != null && !sender.hasPermission(permission)) {
            sender.sendMessage(NO_PERMISSION);
        } else if (stop) {
            stop();
        } else if (command.getExecutor() != null) {
            // The result of onCommand is ignored, and a command without an executor does nothing;
            // Bukkit sends the plugin.yml usage message when onCommand returns false and uses the
            // plug-in itself as the default executor.
            command.getExecutor().onCommand(sender, command, label, Arrays.copyOfRange(words, 1, words.length));
        }
        return true;
    }

    @Override
    public CommandSender getConsoleSender() {
        return console;
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public synchronized PluginCommand getPluginCommand(String name) {
        return commands.get(key(name));
    }

    @Override
    public File getWorldContainer() {
        return folder;
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        HandlerList.register(listener, plugin);
    }

    /** Calls onDisable, then drops the plug-in's listeners, packet listeners and tasks. */
    @Override
    public synchronized void disablePlugin(Plugin plugin) {
        ((JavaPlugin) plugin).setEnabled(false);
        HandlerList.unregisterAll(plugin);
        removePacketListeners(plugin);
        tasks.removeIf(task -> task.plugin() == plugin);
    }

    @Override
    public synchronized Plugin getPlugin(String name) {
        return plugins.stream().filter(plugin -> plugin.getName().equals(name)).findFirst().orElse(null);
    }

    /** The delay is in ticks. */
    @Override
    public synchronized int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) {
        tasks.add(new Task(tick + delay, plugin, task));
        return ++taskCount;
    }

    @Override
    public synchronized void addPacketListener(PacketAdapter listener) {
        packetListeners.add(listener);
    }

    @Override
    public synchronized void removePacketListeners(Plugin plugin) {
        packetListeners.removeIf(listener -> listener.getPlugin() == plugin);
    }

    @Override
    public int getProtocolVersion(Player player) {
        return ((StandInPlayer) player).protocol;
    }
}
