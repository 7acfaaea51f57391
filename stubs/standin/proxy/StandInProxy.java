/*
 * Stand-in for the BungeeCord proxy program: a ProxyServer that loads the plug-ins from
 * FOLDER/plugins through the API's own PluginManager and lets standard input act as players and
 * as the console (see shared/HOSTS.md). Only what the plug-in and the PluginManager call works.
 */
package standin.proxy;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.*;

import net.md_5.bungee.api.*;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.PendingConnection;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.*;
import net.md_5.bungee.api.plugin.*;
import net.md_5.bungee.api.scheduler.TaskScheduler;
import standin.Text;
import standin.profile.ProfileApi;

public final class StandInProxy extends ProxyServer {

    final File folder;
    final Map<String, ServerInfo> servers = new LinkedHashMap<>();
    final List<ProxiedPlayer> players = new CopyOnWriteArrayList<>();
    final Set<String> channels = ConcurrentHashMap.newKeySet();
    final Logger logger = Logger.getLogger("StandInProxy");
    final Scheduler scheduler = new Scheduler(logger);
    final ProxyConfig config = impl(ProxyConfig.class, "config", (p, m, a) -> switch (m.getName()) {
        // A fixed limit of 100, where BungeeCord takes the player limit from its configuration
        // file.
        case "getPlayerLimit" -> 100;
        case "isLogCommands" -> false;
        default -> throw new UnsupportedOperationException(m.toString());
    });
    final CommandSender console = impl(CommandSender.class, "CONSOLE", (p, m, a) -> switch (m.getName()) {
        case "getName" -> "CONSOLE";
        case "hasPermission" -> true;
        case "sendMessage", "sendMessages" -> print("console", a[a.length - 1]);
        default -> throw new UnsupportedOperationException(m.toString());
    });
    final PluginManager pluginManager;
    private boolean stopping;

    StandInProxy(File folder, List<String> serverNames) {
        this.folder = folder;
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            public void publish(LogRecord r) {
                Text.print("log " + r.getLevel(), new SimpleFormatter().formatMessage(r));
                if (r.getThrown() != null) {
                    r.getThrown().printStackTrace();
                }
            }

            public void flush() { }
            public void close() { }
        });
        for (String name : serverNames) {
            servers.put(name, impl(ServerInfo.class, name, (p, m, a) -> switch (m.getName()) {
                case "getName" -> name;
                case "getPlayers" -> players.stream().filter(pl -> pl.getServer() != null && pl.getServer().getInfo() == p).toList();
                default -> throw new UnsupportedOperationException(m.toString());
            }));
        }
        pluginManager = new PluginManager(this);
    }

    /** An implementation of the interface answering through the handler, compared by identity. */
    static <T> T impl(Class<T> type, String label, InvocationHandler handler) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, a) -> switch (m.getName()) {
            case "equals" -> p == a[0];
            case "hashCode" -> System.identityHashCode(p);
            case "toString" -> label;
            default -> handler.invoke(p, m, a);
        }));
    }

    /** The text of a message given as a String, String[], BaseComponent or BaseComponent[]. */
    static String text(Object message) {
        return message instanceof BaseComponent[] c ? Text.render(c)
                : message instanceof BaseComponent c ? Text.render(c)
                : message instanceof String[] s ? String.join("\n", s) : String.valueOf(message);
    }

    /** Prints the message behind the tag; returns null, as sendMessage does. */
    static Object print(String tag, Object message) {
        Text.print(tag, text(message));
        return null;
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: StandInProxy FOLDER SERVER [SERVER ...]");
            System.exit(2);
        }
        ProfileApi.startUnlessSet();
        StandInProxy proxy = new StandInProxy(new File(args[0]), List.of(args).subList(1, args.length));
        ProxyServer.setInstance(proxy);
        proxy.pluginManager.registerCommand(null, new Command("end", "bungeecord.command.end") {
            public void execute(CommandSender sender, String[] a) {
                proxy.stop();
            }
        });
        proxy.getPluginsFolder().mkdirs();
        proxy.pluginManager.detectPlugins(proxy.getPluginsFolder());
        proxy.pluginManager.loadPlugins();
        proxy.pluginManager.enablePlugins();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            try {
                proxy.input(line.trim());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        proxy.stop();
    }

    /** Carries out one input line (shared/HOSTS.md). */
    void input(String line) {
        String[] w = line.split(" ", 2);
        String rest = w.length > 1 ? w[1] : "";
        String[] r = rest.split(" ");
        switch (w[0]) {
            case "" -> { }
            case "join" -> {
                boolean protocol = r.length > 1 && r[1].matches("\\d+");
                Player player = new Player(this, r[0], protocol ? Integer.parseInt(r[1]) : 758,
                        Set.copyOf(List.of(r).subList(protocol ? 2 : 1, r.length)));
                players.add(player.self);
                // Only PostLoginEvent fires for a join, with no handshake or login, and the
                // protocol defaults to 758 when none is given; BungeeCord fires PreLoginEvent and
                // LoginEvent before it.
                pluginManager.callEvent(new PostLoginEvent(player.self, servers.values().iterator().next(), (e, error) -> {
                    if (player.self.isConnected()) {
                        player.moveTo(e.getTarget());
                    }
                }));
            }
            case "console" -> {
                if (!pluginManager.dispatchCommand(console, rest)) {
                    console.sendMessage("Unknown command.");
                }
            }
            case "switch" -> player(r[0]).connect(Objects.requireNonNull(servers.get(r[1]), "no server " + r[1]));
            case "quit" -> ((Player) Proxy.getInvocationHandler(player(r[0]))).leave(null);
            case "ping" -> ping();
            default -> chat(player(w[0]), rest);
        }
    }

    private ProxiedPlayer player(String name) {
        return Objects.requireNonNull(getPlayer(name), "no player " + name);
    }

    private void chat(ProxiedPlayer player, String text) {
        ChatEvent event = pluginManager.callEvent(new ChatEvent(player, player.getServer() != null ? player.getServer() : player, text));
        if (event.isCancelled()) {
            return;
        }
        String message = event.getMessage();
        if (message.startsWith("/")) {
            // A command no plug-in handles gets "Unknown command." here; BungeeCord instead passes
            // the chat message on to the player's backend server.
            if (!pluginManager.dispatchCommand(player, message.substring(1))) {
                player.sendMessage("Unknown command.");
            }
        } else if (player.getServer() != null) {
            player.getServer().getInfo().getPlayers().forEach(p -> p.sendMessage("<" + player.getName() + "> " + message));
        }
    }

    private void ping() {
        ServerPing.PlayerInfo[] sample = players.stream()
                .map(p -> new ServerPing.PlayerInfo(p.getName(), p.getUniqueId())).toArray(ServerPing.PlayerInfo[]::new);
        // The status is fixed here, and the connection given to the event answers only getVersion;
        // BungeeCord builds the status from the listener's configured MOTD, player limit and
        // favicon.
        ServerPing ping = new ServerPing(new ServerPing.Protocol("StandIn 1.18.2", 758),
                new ServerPing.Players(config.getPlayerLimit(), players.size(), sample), new TextComponent("A Minecraft Proxy"), null);
        PendingConnection connection = impl(PendingConnection.class, "ping", (p, m, a) -> switch (m.getName()) {
            case "getVersion" -> 758;
            default -> throw new UnsupportedOperationException(m.toString());
        });
        pluginManager.callEvent(new ProxyPingEvent(connection, ping, (e, error) -> {
            ServerPing response = e.getResponse();
            Text.print("ping motd", response.getDescriptionComponent().toLegacyText());
            Text.print("ping version", response.getVersion().getName() + " " + response.getVersion().getProtocol());
            for (ServerPing.PlayerInfo info : Objects.requireNonNullElse(response.getPlayers().getSample(), new ServerPing.PlayerInfo[0])) {
                Text.print("ping sample", info.getName());
            }
        }));
    }

    @Override
    public synchronized void stop() {
        if (stopping) {
            return;
        }
        stopping = true;
        for (Plugin plugin : pluginManager.getPlugins()) {
            try {
                plugin.onDisable();
            } catch (Throwable t) {
                logger.log(Level.SEVERE, "Exception disabling " + plugin.getDescription().getName(), t);
            }
        }
        scheduler.pool.shutdownNow();
        System.exit(0);
    }

    /**
     * The reason is dropped; BungeeCord disconnects each player with it before shutting down.
     */
    @Override public void stop(String reason) { stop(); }
    @Override public String getName() { return "StandInProxy"; }
    @Override public String getVersion() { return "standin"; }
    @Override public Logger getLogger() { return logger; }
    @Override public Collection<ProxiedPlayer> getPlayers() { return Collections.unmodifiableList(players); }
    @Override public int getOnlineCount() { return players.size(); }
    @Override public Map<String, ServerInfo> getServers() { return Collections.unmodifiableMap(servers); }
    @Override public ServerInfo getServerInfo(String name) { return servers.get(name); }
    @Override public PluginManager getPluginManager() { return pluginManager; }
    @Override public void registerChannel(String channel) { channels.add(channel); }
    @Override public void unregisterChannel(String channel) { channels.remove(channel); }
    @Override public Collection<String> getChannels() { return Collections.unmodifiableSet(channels); }
    @Override public CommandSender getConsole() { return console; }
    @Override public File getPluginsFolder() { return new File(folder, "plugins"); }
    @Override public TaskScheduler getScheduler() { return scheduler; }
    @Override public ProxyConfig getConfig() { return config; }
    /**
     * Always empty; BungeeCord reads disabled commands from its configuration.
     */
    @Override public Collection<String> getDisabledCommands() { return List.of(); }

    @Override
    public String getTranslation(String key, Object... args) {
        // Arguments are ignored and any key but no_permission comes back unchanged; BungeeCord
        // looks each key up in its message bundle and formats the arguments into it.
        return key.equals("no_permission") ? "\u00a7cYou do not have permission to execute this command!" : key;
    }

    @Override
    public ProxiedPlayer getPlayer(String name) {
        return players.stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    @Override
    public ProxiedPlayer getPlayer(UUID uuid) {
        return players.stream().filter(p -> p.getUniqueId().equals(uuid)).findFirst().orElse(null);
    }

    /** Goes to every player and the console. */
    @Override
    public void broadcast(String message) {
        players.forEach(p -> p.sendMessage(message));
        console.sendMessage(message);
    }

    @Override
    public void broadcast(BaseComponent... message) {
        players.forEach(p -> p.sendMessage(message));
        console.sendMessage(message);
    }

    @Override public void broadcast(BaseComponent message) { broadcast(new BaseComponent[] {message}); }

    // Not called by the plug-in nor by the API's PluginManager.
    @Override public ConfigurationAdapter getConfigurationAdapter() { throw new UnsupportedOperationException(); }
    @Override public void setConfigurationAdapter(ConfigurationAdapter adapter) { throw new UnsupportedOperationException(); }
    @Override public ReconnectHandler getReconnectHandler() { throw new UnsupportedOperationException(); }
    @Override public void setReconnectHandler(ReconnectHandler handler) { throw new UnsupportedOperationException(); }
    @Override public String getGameVersion() { throw new UnsupportedOperationException(); }
    @Override public int getProtocolVersion() { throw new UnsupportedOperationException(); }
    @Override public ServerInfo constructServerInfo(String n, InetSocketAddress a, String m, boolean r) { throw new UnsupportedOperationException(); }
    @Override public ServerInfo constructServerInfo(String n, SocketAddress a, String m, boolean r) { throw new UnsupportedOperationException(); }
    @Override public Collection<ProxiedPlayer> matchPlayer(String partialName) { throw new UnsupportedOperationException(); }
    @Override public Title createTitle() { throw new UnsupportedOperationException(); }
    @Override public Unsafe unsafe() { throw new UnsupportedOperationException(); }
}
