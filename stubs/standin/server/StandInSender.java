/* Part of the stand-in game server: the console, which may run every command; what it receives is printed as "[console] text". */
package standin.server;

import org.bukkit.command.CommandSender;

import standin.Text;

class StandInSender implements CommandSender {

    private final String name;

    StandInSender(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void sendMessage(String message) {
        Text.print(name, message);
    }

    @Override
    public boolean hasPermission(String permission) {
        return true;
    }

    @Override
    public Spigot spigot() {
        return components -> sendMessage(Text.render(components));
    }
}
