/* Part of the stand-in game server: an online player, with the permissions and client protocol it joined with. */
package standin.server;

import java.util.List;
import java.util.UUID;

import org.bukkit.World;
import org.bukkit.entity.Player;

import standin.Text;
import standin.profile.ProfileApi;

final class StandInPlayer extends StandInSender implements Player {

    final int protocol;
    String world = "world";
    private final StandInServer server;
    private final List<String> permissions;

    StandInPlayer(StandInServer server, String name, int protocol, List<String> permissions) {
        super(name);
        this.server = server;
        this.protocol = protocol;
        this.permissions = permissions;
    }

    @Override
    public boolean hasPermission(String permission) {
        // Only permissions named on join count; Bukkit also grants them to operators and by a
        // permission's plugin.yml default.
        return permissions.contains(permission);
    }

    @Override
    public UUID getUniqueId() {
        return ProfileApi.uuidOf(getName());
    }

    @Override
    public World getWorld() {
        return () -> world;
    }

    @Override
    public void kickPlayer(String message) {
        Text.print("kick " + getName(), message);
        server.quit(this);
    }
}
