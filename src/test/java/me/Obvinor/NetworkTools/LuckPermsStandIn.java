/*
 * A LuckPerms stand-in for the tests: a plug-in named LuckPerms that registers an API in which every
 * player's prefix is "&c[Staff] ". Host.luckPerms() puts it in a jar of its own in the host's plugins
 * folder, so the host loads it as it would load LuckPerms.
 */
package me.Obvinor.NetworkTools;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;

import org.bukkit.plugin.java.JavaPlugin;

public class LuckPermsStandIn implements InvocationHandler {

    /** Every call gives another stand-in of the interface it returns, down to the prefix. */
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        return method.getName().equals("getPrefix") ? "&c[Staff] " : of(method.getReturnType());
    }

    static Object of(Class<?> type) {
        return Proxy.newProxyInstance(LuckPermsStandIn.class.getClassLoader(), new Class<?>[] {type}, new LuckPermsStandIn());
    }

    static void register() {
        try {
            Method register = LuckPermsProvider.class.getDeclaredMethod("register", LuckPerms.class);
            register.setAccessible(true);
            register.invoke(null, of(LuckPerms.class));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The proxy's plug-in (bungee.yml). */
    public static class Bungee extends net.md_5.bungee.api.plugin.Plugin {
        @Override
        public void onEnable() {
            register();
        }
    }

    /** The game server's plug-in (plugin.yml). */
    public static class Spigot extends JavaPlugin {
        @Override
        public void onEnable() {
            register();
        }
    }
}
