package me.Obvinor.NetworkTools.spigot.MySQL;

import java.sql.SQLException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.Obvinor.NetworkTools.spigot.NetworkToolsSpigot;

/**
 * Counts each session from join to leave and adds it to the stored playtime, in milliseconds.
 */
public class Playtime {
    /**
     * The epoch millisecond at which each online player joined.
     */
    public static Map<UUID, Long> playerJoinTime = new ConcurrentHashMap<>();
    
    public static void playerJoin(UUID uuid) {
        if(NetworkToolsSpigot.modules.contains("playtime")) {
            playerJoinTime.put(uuid, System.currentTimeMillis());
        }
    }
    
    /**
     * Adds the open session to the stored playtime. A player with no join time has nothing to add.
     */
    public static void playerLeave(UUID uuid) throws SQLException {
        Long joinTime = playerJoinTime.remove(uuid);
        if(joinTime != null) {
            MySQL.insertPlaytimeData(uuid, MySQL.getPlaytimeData(uuid, "Playtime") + System.currentTimeMillis() - joinTime);
        }
    }
    
    /**
     * The stored playtime plus the open session, e.g. "1d 2h 3m 4s".
     */
    public static String getPlayTime(String name, UUID uuid) throws SQLException {
        long time = MySQL.getPlaytimeData(uuid, "Playtime");
        Long joinTime = playerJoinTime.get(uuid);
        if(joinTime != null) {
            time += System.currentTimeMillis() - joinTime;
        }
        
        long seconds = time / 1000;
        return seconds / 86400 + "d " + seconds % 86400 / 3600 + "h " + seconds % 3600 / 60 + "m " + seconds % 60 + "s";
    }
    
    public static String getOwnTimeMsg() {
        return NetworkToolsSpigot.color(NetworkToolsSpigot.messages.getString("playtime-own"));
    }
    
    public static String getOtherTimeMsg() {
        return NetworkToolsSpigot.color(NetworkToolsSpigot.messages.getString("playtime-other"));
    }
    
    public static String getHasntPlayedMsg() {
        return NetworkToolsSpigot.color(NetworkToolsSpigot.messages.getString("playtime-hasnt-played"));
    }
}
