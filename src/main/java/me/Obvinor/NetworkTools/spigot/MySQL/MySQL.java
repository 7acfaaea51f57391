/*
 * Static JDBC layer for the plugin's MySQL data. It reads the database settings from the plugin
 * configuration when the class is first initialized and keeps one shared Connection in con. It
 * offers table creation, insert, delete and lookup helpers, mostly keyed by player UUID. connect
 * must succeed before any other method runs, because every query method calls con directly. Most
 * inserts first delete any matching row, so messages, playtime and msgtoggle hold one row per
 * player, ignored holds one row per pair, and muted holds one row in total. Lookups fall back to
 * "", true, false, 0 or an empty list when no row matches.
 */
package me.Obvinor.NetworkTools.spigot.MySQL;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.UUID;

import me.Obvinor.NetworkTools.spigot.NetworkToolsSpigot;

import org.bukkit.configuration.file.FileConfiguration;

public class MySQL {

    /**
     * Static initializers run once, on first use of the class, so NetworkToolsSpigot.configuration
     * must already be loaded by then; the fields below copy their values at that moment.
     */
    public static FileConfiguration config = NetworkToolsSpigot.configuration;

    public static String host = config.getString("database.host");
    /**
     * getInt gives 0 when the key is missing, so the URL would then contain port 0.
     */
    public static String port = String.valueOf(config.getInt("database.port"));
    public static String database = config.getString("database.database");
    public static String username = config.getString("database.user");
    public static String password = config.getString("database.password");
    /**
     * Appended straight after the database name in the URL, so it must carry its own leading
     * separator, for example "?useSSL=false".
     */
    public static String queries = config.getString("database.queries");

    /**
     * null means not connected; isConnected and every query rely on this field.
     */
    public static Connection con;

    /**
     * Does nothing when con is already set. On failure the stack trace is printed and con stays
     * null, so isConnected keeps returning false.
     */
    public static void connect() {

        if(!isConnected()) {

            try {
                con = DriverManager.getConnection("jdbc:mysql://" + host + ":" + port + "/" + database + queries, username, password);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * con is cleared only after close returns; if close throws, the field keeps the old object and
     * isConnected still reports true.
     */
    public static void disconnect() {

        if(isConnected()) {

            try {
                con.close();
                con = null;
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Checks only for a stored reference, not whether the server link is still alive.
     */
    public static boolean isConnected() {
        return con != null;
    }

    /**
     * IF NOT EXISTS makes each create method harmless to call on every start.
     */
    public static void createMessagesTable() throws SQLException {
        PreparedStatement ps = con.prepareStatement("CREATE TABLE IF NOT EXISTS messages (PlayerUUID VARCHAR(100),TargetUUID VARCHAR(100),TargetName VARCHAR(100))");
        ps.executeUpdate();
        ps.close();
    }

    public static void createPlaytimeTable() throws SQLException {
        PreparedStatement ps = con.prepareStatement("CREATE TABLE IF NOT EXISTS playtime (PlayerUUID VARCHAR(100),Playtime BIGINT(20))");
        ps.executeUpdate();
        ps.close();
    }

    public static void createReportsTable() throws SQLException {
        PreparedStatement ps = con.prepareStatement("CREATE TABLE IF NOT EXISTS reports (PlayerUUID VARCHAR(100),Reason VARCHAR(1000))");
        ps.executeUpdate();
        ps.close();
    }

    public static void createIgnoreTable() throws SQLException {
        PreparedStatement ps = con.prepareStatement("CREATE TABLE IF NOT EXISTS ignored (PlayerUUID VARCHAR(100),TargetUUID VARCHAR(1000))");
        ps.executeUpdate();
        ps.close();
    }

    public static void createMsgToggleTable() throws SQLException {
        PreparedStatement ps = con.prepareStatement("CREATE TABLE IF NOT EXISTS msgtoggle (PlayerUUID VARCHAR(100),Toggled BOOLEAN)");
        ps.executeUpdate();
        ps.close();
    }

    /**
     * No PlayerUUID column: this table stores one server-wide chat-muted flag.
     */
    public static void createMutedTable() throws SQLException {
        PreparedStatement ps = con.prepareStatement("CREATE TABLE IF NOT EXISTS muted (Toggled BOOLEAN)");
        ps.executeUpdate();
        ps.close();
    }

    /**
     * Stores the player's latest message partner. The existing row is deleted before the insert,
     * so a later getData reads the new target.
     */
    public static void insertMessagesData(UUID uuid, UUID targetUUID, String targetName) throws SQLException {

        if(!getData("messages", uuid, "TargetUUID").isEmpty()) {
            removeData("messages", uuid);
        }

        PreparedStatement ps = con.prepareStatement("INSERT INTO messages (PlayerUUID,TargetUUID,TargetName) VALUES (?,?,?)");
        ps.setString(1, uuid.toString());
        ps.setString(2, targetUUID.toString());
        ps.setString(3, targetName);
        ps.executeUpdate();
        ps.close();
    }

    /**
     * The value is written as given; the caller supplies the full total, not an increment.
     */
    public static void insertPlaytimeData(UUID uuid, long time) throws SQLException {

        if(!getData("playtime", uuid, "Playtime").isEmpty()) {
            removeData("playtime", uuid);
        }

        PreparedStatement ps = con.prepareStatement("INSERT INTO playtime (PlayerUUID,Playtime) VALUES (?,?)");
        ps.setString(1, uuid.toString());
        ps.setLong(2, time);
        ps.executeUpdate();
        ps.close();
    }

    /**
     * Unlike the other inserts, nothing is deleted first, so a player can gather many reasons,
     * which getReportsData returns as a list.
     */
    public static void insertReportData(UUID uuid, String reason) throws SQLException {
        PreparedStatement ps = con.prepareStatement("INSERT INTO reports (PlayerUUID,Reason) VALUES (?,?)");
        ps.setString(1, uuid.toString());
        ps.setString(2, reason);
        ps.executeUpdate();
        ps.close();
    }

    public static void insertIgnoreData(UUID uuid, UUID targetUUID) throws SQLException {

        // Only this pair is replaced; other ignored targets of the same player stay.
        if(getIgnoreData(uuid, targetUUID)) {
            removeIgnoreData("ignored", uuid, targetUUID);
        }

        // The delete just above leaves no copy of this pair, so after this insert the pair has
        // exactly one row.
        PreparedStatement ps = con.prepareStatement("INSERT INTO ignored (PlayerUUID,TargetUUID) VALUES (?,?)");
        ps.setString(1, uuid.toString());
        ps.setString(2, targetUUID.toString());
        ps.executeUpdate();
        ps.close();
    }

    /**
     * Replaces the player's single row, so getMsgToggleData sees only this value.
     */
    public static void insertMsgToggleData(UUID uuid, boolean toggled) throws SQLException {

        if(!getData("msgtoggle", uuid, "Toggled").isEmpty()) {
            removeData("msgtoggle", uuid);
        }

        PreparedStatement ps = con.prepareStatement("INSERT INTO msgtoggle (PlayerUUID,Toggled) VALUES (?,?)");
        ps.setString(1, uuid.toString());
        ps.setBoolean(2, toggled);
        ps.executeUpdate();
        ps.close();
    }

    /**
     * getMutedExists followed by removeMutedData empties the table, so after the insert it holds
     * exactly one row.
     */
    public static void insertMutedData(boolean toggled) throws SQLException {

        if(getMutedExists()) {
            removeMutedData();
        }

        PreparedStatement ps = con.prepareStatement("INSERT INTO muted (Toggled) VALUES (?)");
        ps.setBoolean(1, toggled);
        ps.executeUpdate();
        ps.close();
    }

    /**
     * SQL cannot bind a table name as a parameter, so it is joined into the text and only the UUID
     * is bound. The table must have a PlayerUUID column, which muted lacks.
     */
    public static void removeData(String table, UUID uuid) throws SQLException {
        PreparedStatement ps = con.prepareStatement("DELETE FROM " + table + " WHERE PlayerUUID = ?");
        ps.setString(1, uuid.toString());
        ps.executeUpdate();
        ps.close();
    }

    public static void removeIgnoreData(String table, UUID uuid, UUID targetUUID) throws SQLException {
        PreparedStatement ps = con.prepareStatement("DELETE FROM " + table + " WHERE PlayerUUID = ? AND TargetUUID = ?");
        ps.setString(1, uuid.toString());
        ps.setString(2, targetUUID.toString());
        ps.executeUpdate();
        ps.close();
    }

    /**
     * No WHERE clause: every row of the global flag table is removed.
     */
    public static void removeMutedData() throws SQLException {
        PreparedStatement ps = con.prepareStatement("DELETE FROM muted");
        ps.executeUpdate();
        ps.close();
    }

    /**
     * column is used both in the SELECT and to read the result.
     * The result is "" when no row matches, and only the first row is read.
     */
    public static String getData(String table, UUID uuid, String column) throws SQLException {

        PreparedStatement ps = con.prepareStatement("SELECT " + column + " FROM " + table + " WHERE PlayerUUID = ?");
        ps.setString(1, uuid.toString());
        ResultSet rs = ps.executeQuery();

        String data = "";

        if(rs.next()) {
            data = rs.getString(column);
        }

        // Closing the statement also closes its ResultSet under JDBC rules.
        ps.close();
        return data;
    }

    /**
     * Defaults to true when the player has no row, so no row means messages are allowed. The loop
     * keeps the last row's value.
     */
    public static boolean getMsgToggleData(UUID uuid) throws SQLException {
        PreparedStatement ps = con.prepareStatement("SELECT Toggled FROM msgtoggle WHERE PlayerUUID = ?");
        ps.setString(1, uuid.toString());
        ResultSet rs = ps.executeQuery();

        boolean data = true;

        while(rs.next()) {
            data = rs.getBoolean("Toggled");
        }

        ps.close();
        return data;
    }

    /**
     * There is no ORDER BY, so the database does not guarantee that reasons come back in insertion
     * order.
     */
    public static ArrayList<String> getReportsData(UUID uuid) throws SQLException {
        PreparedStatement ps = con.prepareStatement("SELECT Reason FROM reports WHERE PlayerUUID = ?");
        ps.setString(1, uuid.toString());
        ResultSet rs = ps.executeQuery();

        ArrayList<String> data = new ArrayList<>();

        while(rs.next()) {
            data.add(rs.getString("Reason"));
        }

        ps.close();
        return data;
    }

    /**
     * True as soon as any row matches the pair; the column value itself is never read.
     */
    public static boolean getIgnoreData(UUID playerUUID, UUID targetUUID) throws SQLException {

        PreparedStatement ps = con.prepareStatement("SELECT TargetUUID FROM ignored WHERE PlayerUUID = ? AND TargetUUID = ?");
        ps.setString(1, playerUUID.toString());
        ps.setString(2, targetUUID.toString());
        ResultSet rs = ps.executeQuery();

        boolean data = false;

        while(rs.next()) {
            data = true;
        }

        ps.close();
        return data;
    }

    /**
     * Returns 0 when no row matches, and getLong also returns 0 for SQL NULL, so callers cannot
     * tell a missing player from a stored zero.
     */
    public static long getPlaytimeData(UUID uuid, String column) throws SQLException {

        PreparedStatement ps = con.prepareStatement("SELECT " + column + " FROM playtime WHERE PlayerUUID = ?");
        ps.setString(1, uuid.toString());
        ResultSet rs = ps.executeQuery();

        long data = 0L;

        if(rs.next()) {
            data = rs.getLong(column);
        }

        ps.close();
        return data;

    }

    /**
     * False when the table is empty; with several rows, the last one read wins.
     */
    public static boolean getMuted() throws SQLException {
        PreparedStatement ps = con.prepareStatement("SELECT Toggled FROM muted");
        ResultSet rs = ps.executeQuery();

        boolean data = false;

        while(rs.next()) {
            data = rs.getBoolean("Toggled");
        }

        ps.close();
        return data;
    }

    /**
     * Runs the same query as getMuted but reports only whether any row exists, not its value.
     */
    public static boolean getMutedExists() throws SQLException {
        PreparedStatement ps = con.prepareStatement("SELECT Toggled FROM muted");
        ResultSet rs = ps.executeQuery();

        boolean exists = false;

        while(rs.next()) {
            exists = true;
        }

        ps.close();
        return exists;
    }
}
