/*
 * Stand-in for the proxy's connected player: the ProxiedPlayer, its PendingConnection (name,
 * UUID, client protocol) and its Server connection to the backend server it is on.
 */
package standin.proxy;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.PendingConnection;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.connection.Server;
import net.md_5.bungee.api.event.PlayerDisconnectEvent;
import net.md_5.bungee.api.event.ServerSwitchEvent;
import standin.Text;
import standin.profile.ProfileApi;

final class Player implements InvocationHandler {

    private final StandInProxy proxy;
    private final String name;
    private final UUID uuid;
    private final Set<String> permissions;
    private final AtomicBoolean connected = new AtomicBoolean(true);
    private final PendingConnection pending;
    private volatile Server server;
    final ProxiedPlayer self;

    Player(StandInProxy proxy, String name, int version, Set<String> permissions) {
        this.proxy = proxy;
        this.name = name;
        this.uuid = ProfileApi.uuidOf(name);
        this.permissions = permissions;
        this.self = (ProxiedPlayer) Proxy.newProxyInstance(ProxiedPlayer.class.getClassLoader(), new Class<?>[] {ProxiedPlayer.class}, this);
        this.pending = StandInProxy.impl(PendingConnection.class, name, (p, m, a) -> switch (m.getName()) {
            case "getName" -> name;
            case "getUniqueId" -> uuid;
            case "getVersion" -> version;
            default -> throw new UnsupportedOperationException(m.toString());
        });
    }

    @Override
    public Object invoke(Object p, Method m, Object[] a) {
        return switch (m.getName()) {
            case "equals" -> p == a[0];
            case "hashCode" -> System.identityHashCode(p);
            case "toString", "getName", "getDisplayName" -> name;
            case "getUniqueId" -> uuid;
            case "hasPermission" -> permissions.contains(a[0]);
            case "getPermissions" -> permissions;
            case "getServer" -> server;
            case "getPendingConnection" -> pending;
            case "isConnected" -> connected.get();
            // Nothing reaches a player whose connection is closed.
            case "sendMessage", "sendMessages" -> connected.get() ? StandInProxy.print(name, a[a.length - 1]) : null;
            case "disconnect" -> {
                leave(StandInProxy.text(a[0]));
                yield null;
            }
            case "connect" -> {
                // Only connect(ServerInfo) is imitated; BungeeCord's overloads with a callback or
                // a reason throw here.
                if (a.length != 1 || !(a[0] instanceof ServerInfo)) {
                    throw new UnsupportedOperationException(m.toString());
                }
                connect((ServerInfo) a[0]);
                yield null;
            }
            // Any other ProxiedPlayer method throws here, unlike BungeeCord's player, which
            // implements them all.
            default -> throw new UnsupportedOperationException(m.toString());
        };
    }

    private void connect(ServerInfo target) {
        if (server != null && server.getInfo() == target) {
            self.sendMessage("You are already connected to this server!");
        } else if (connected.get()) {
            // The move happens at once and fires only ServerSwitchEvent, whereas BungeeCord first
            // fires ServerConnectEvent, which can cancel or redirect it, and connects
            // asynchronously.
            moveTo(target);
        }
    }

    /** Puts the player on the target server: prints the move and fires ServerSwitchEvent. */
    void moveTo(ServerInfo target) {
        ServerInfo from = server == null ? null : server.getInfo();
        server = StandInProxy.impl(Server.class, name + "@" + target.getName(), (p, m, a) -> switch (m.getName()) {
            case "getInfo" -> target;
            default -> throw new UnsupportedOperationException(m.toString());
        });
        Text.print("connect " + name, target.getName());
        proxy.pluginManager.callEvent(new ServerSwitchEvent(self, from));
    }

    /** The player leaves, kicked with the reason or (null) on their own: PlayerDisconnectEvent, then removed. */
    void leave(String reason) {
        if (connected.getAndSet(false)) {
            if (reason != null) {
                Text.print("kick " + name, reason);
            }
            proxy.pluginManager.callEvent(new PlayerDisconnectEvent(self));
            proxy.players.remove(self);
        }
    }
}
