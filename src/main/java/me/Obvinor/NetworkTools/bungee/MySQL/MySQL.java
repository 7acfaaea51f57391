/*
 * Keeps one shared static JDBC connection to a MySQL database, built from config values, and
 * offers static helpers that create and read tables for message partners, playtime, reports,
 * ignores, message toggles and muted servers. connect must succeed before any other helper, since
 * all of them use con directly, and the create methods should run before rows are read or written.
 * Every insert helper except insertReportData keeps one row per key by deleting any matching row
 * first and then inserting. Read helpers return a default when no row matches. SQLExceptions reach
 * the caller, except in connect and disconnect, which only print them.
 */
package me.Obvinor.NetworkTools.bungee.MySQL;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.UUID;

import me.Obvinor.NetworkTools.bungee.NetworkToolsBungee;

import net.md_5.bungee.config.Configuration;

public class MySQL
{
	/**
	 * NetworkToolsBungee.configuration must already be loaded when MySQL is first used, because
	 * the fields below are read from it once, during class initialization.
	 */
	public static Configuration config = NetworkToolsBungee.configuration;
	
	public static String host = config.getString("database.host");
	/**
	 * The port is read as an int and turned into text so it can be joined into the URL.
	 */
	public static String port = String.valueOf(config.getInt("database.port"));
	public static String database = config.getString("database.database");
	public static String username = config.getString("database.user");
	public static String password = config.getString("database.password");
	public static String queries = config.getString("database.queries");
	
	/**
	 * Null means not connected; isConnected checks only this field and never asks whether the
	 * connection is still open.
	 */
	public static Connection con;

	/**
	 * Returns true only when a new connection is opened, and false both when one already exists
	 * and when opening fails.
	 */
	public static boolean connect()
	{
		if(!isConnected())
		{
			try
			{
				con = DriverManager.getConnection("jdbc:mysql://" + host + ":" + port + "/" + database + queries, username, password);
				return true;
			} 
			
			catch (SQLException e)
			{
				e.printStackTrace();
				return false;
			}
		}
		
		return false;
	}
	
	public static void disconnect()
	{
		if(isConnected())
		{
			try
			{
				con.close();
				// Resetting to null lets isConnected report false and lets connect open a fresh
				// connection; if close throws, con stays set.
				con = null;
			}
			
			catch (SQLException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	public static boolean isConnected()
	{
		return con != null;
	}
	
	public static void createMessagesTable() throws SQLException
	{
		// None of the tables have a key or unique constraint, so the rule of one row per player is
		// kept only by the delete-then-insert helpers.
		PreparedStatement ps = con.prepareStatement("CREATE TABLE IF NOT EXISTS messages (PlayerUUID VARCHAR(100),"
				+ "TargetUUID VARCHAR(100),TargetName VARCHAR(100))");
		ps.executeUpdate();
		ps.close();
	}
	
	public static void createPlaytimeTable() throws SQLException
	{
		PreparedStatement ps = con.prepareStatement("CREATE TABLE IF NOT EXISTS playtime (PlayerUUID VARCHAR(100),"
				+ "Playtime BIGINT(20))");
		ps.executeUpdate();
		ps.close();
	}
	
	public static void createReportsTable() throws SQLException
	{
		PreparedStatement ps = con.prepareStatement("CREATE TABLE IF NOT EXISTS reports (PlayerUUID VARCHAR(100),"
				+ "Reason VARCHAR(1000))");
		ps.executeUpdate();
		ps.close();
	}
	
	public static void createIgnoreTable() throws SQLException
	{
		// A player can hold several rows here, one for each ignored target.
		PreparedStatement ps = con.prepareStatement("CREATE TABLE IF NOT EXISTS ignored (PlayerUUID VARCHAR(100),"
				+ "TargetUUID VARCHAR(1000))");
		ps.executeUpdate();
		ps.close();
	}
	
	public static void createMsgToggleTable() throws SQLException
	{
		PreparedStatement ps = con.prepareStatement("CREATE TABLE IF NOT EXISTS msgtoggle (PlayerUUID VARCHAR(100),"
				+ "Toggled BOOLEAN)");
		ps.executeUpdate();
		ps.close();
	}
	
	public static void createMutedServersTable() throws SQLException
	{
		PreparedStatement ps = con.prepareStatement("CREATE TABLE IF NOT EXISTS mutedServers (ServerName VARCHAR(100),"
				+ "Toggled BOOLEAN)");
		ps.executeUpdate();
		ps.close();
	}
	
	public static void insertMessagesData(UUID uuid, UUID targetUUID, String targetName) throws SQLException
	{
		// Drops the player's earlier partner row, so each player keeps a single messages row.
		if(!getData("messages", uuid, "TargetUUID").isEmpty())
		{
			removeData("messages", uuid);
		}
		
		PreparedStatement ps = con.prepareStatement("INSERT INTO messages (PlayerUUID,TargetUUID,TargetName) VALUES (?,?,?)");
		ps.setString(1, uuid.toString());
		ps.setString(2, targetUUID.toString());
		ps.setString(3, targetName);
		ps.executeUpdate();
		ps.close();
	}
	
	public static void insertPlaytimeData(UUID uuid, long time) throws SQLException
	{
		// Any existing row gives a non-empty string here, so the old total is removed before the
		// new one is written.
		if(!getData("playtime", uuid, "Playtime").isEmpty())
		{
			removeData("playtime", uuid);
		}
		
		PreparedStatement ps = con.prepareStatement("INSERT INTO playtime (PlayerUUID,Playtime) VALUES (?,?)");
		ps.setString(1, uuid.toString());
		ps.setLong(2, time);
		ps.executeUpdate();
		ps.close();
	}
	
	/**
	 * Reports are only appended, so a player can build up any number of reasons, which
	 * getReportsData returns.
	 */
	public static void insertReportData(UUID uuid, String reason) throws SQLException
	{
		PreparedStatement ps = con.prepareStatement("INSERT INTO reports (PlayerUUID,Reason) VALUES (?,?)");
		ps.setString(1, uuid.toString());
		ps.setString(2, reason);
		ps.executeUpdate();
		ps.close();
	}
	
	public static void insertIgnoreData(UUID uuid, UUID targetUUID) throws SQLException
	{
		// Deleting the matching pair before inserting keeps one row per player-target pair.
		if(getIgnoreData(uuid, targetUUID))
		{
			removeIgnoreData("ignored", uuid, targetUUID);
		}
		
		PreparedStatement ps = con.prepareStatement("INSERT INTO ignored (PlayerUUID,TargetUUID) VALUES (?,?)");
		ps.setString(1, uuid.toString());
		ps.setString(2, targetUUID.toString());
		ps.executeUpdate();
		ps.close();
	}
	
	public static void insertMsgToggleData(UUID uuid, boolean toggled) throws SQLException
	{
		if(!getData("msgtoggle", uuid, "Toggled").isEmpty())
		{
			removeData("msgtoggle", uuid);
		}
		
		PreparedStatement ps = con.prepareStatement("INSERT INTO msgtoggle (PlayerUUID,Toggled) VALUES (?,?)");
		ps.setString(1, uuid.toString());
		ps.setBoolean(2, toggled);
		ps.executeUpdate();
		ps.close();
	}
	
	public static void insertMutedData(String serverName, boolean toggled) throws SQLException
	{
		// Checks whether a row exists, not its value, so a row stored as false is also replaced.
		if(getMutedExists(serverName))
		{
			removeMutedData("mutedServers", serverName);
		}
		
		PreparedStatement ps = con.prepareStatement("INSERT INTO mutedServers (ServerName,Toggled) VALUES (?,?)");
		ps.setString(1, serverName);
		ps.setBoolean(2, toggled);
		ps.executeUpdate();
		ps.close();
	}
	
	/**
	 * The table name is concatenated because JDBC placeholders bind only values; the named table
	 * needs a PlayerUUID column.
	 */
	public static void removeData(String table, UUID uuid) throws SQLException
	{
		PreparedStatement ps = con.prepareStatement("DELETE FROM " + table + " WHERE PlayerUUID = ?");
		ps.setString(1, uuid.toString());
		ps.executeUpdate();
		ps.close();
	}
	
	public static void removeIgnoreData(String table, UUID uuid, UUID targetUUID) throws SQLException
	{
		PreparedStatement ps = con.prepareStatement("DELETE FROM " + table + " WHERE PlayerUUID = ? AND TargetUUID = ?");
		ps.setString(1, uuid.toString());
		ps.setString(2, targetUUID.toString());
		ps.executeUpdate();
		ps.close();
	}
	
	public static void removeMutedData(String table, String serverName) throws SQLException
	{
		PreparedStatement ps = con.prepareStatement("DELETE FROM " + table + " WHERE ServerName = ?");
		ps.setString(1, serverName);
		ps.executeUpdate();
		ps.close();
	}
	
	/**
	 * Returns the column of the first matching row as text, or "" when no row matches; the column
	 * name is concatenated the same way as the table.
	 */
	public static String getData(String table, UUID uuid, String column) throws SQLException
	{
		PreparedStatement ps = con.prepareStatement("SELECT " + column + " FROM " + table + " WHERE PlayerUUID = ?");
		ps.setString(1, uuid.toString());
		ResultSet rs = ps.executeQuery();
		String data = "";
		if(rs.next())
		{
			data = rs.getString(column);
		}
		// Closing the statement also closes its ResultSet.
		ps.close();
		return data;
	}
	
	public static boolean getMsgToggleData(UUID uuid) throws SQLException
	{
		PreparedStatement ps = con.prepareStatement("SELECT Toggled FROM msgtoggle WHERE PlayerUUID = ?");
		ps.setString(1, uuid.toString());
		ResultSet rs = ps.executeQuery();
		// Defaults to true, so a player with no msgtoggle row receives messages; with several
		// rows, the last one read wins.
		boolean data = true;
		while(rs.next())
		{
			data = rs.getBoolean("Toggled");
		}
		ps.close();
		return data;
	}
	
	public static ArrayList<String> getReportsData(UUID uuid) throws SQLException
	{
		PreparedStatement ps = con.prepareStatement("SELECT Reason FROM reports WHERE PlayerUUID = ?");
		ps.setString(1, uuid.toString());
		ResultSet rs = ps.executeQuery();
		ArrayList<String> data = new ArrayList<>();
		while(rs.next())
		{
			data.add(rs.getString("Reason"));
		}
		ps.close();
		return data;
	}
	
	public static boolean getIgnoreData(UUID playerUUID, UUID targetUUID) throws SQLException
	{
		PreparedStatement ps = con.prepareStatement("SELECT TargetUUID FROM ignored WHERE PlayerUUID = ? AND TargetUUID = ?");
		ps.setString(1, playerUUID.toString());
		ps.setString(2, targetUUID.toString());
		ResultSet rs = ps.executeQuery();
		// True when at least one row matches the pair.
		boolean data = false;
		while(rs.next())
		{
			data = true;
		}
		ps.close();
		return data;
	}
	
	public static long getPlaytimeData(UUID uuid, String column) throws SQLException
	{
		PreparedStatement ps = con.prepareStatement("SELECT " + column + " FROM playtime WHERE PlayerUUID = ?");
		ps.setString(1, uuid.toString());
		ResultSet rs = ps.executeQuery();
		// A player with no playtime row reads as 0.
		long data = 0;
		if(rs.next())
		{
			data = rs.getLong(column);
		}
		ps.close();
		return data;
	}
	
	public static boolean getMuted(String serverName) throws SQLException
	{
		PreparedStatement ps = con.prepareStatement("SELECT Toggled FROM mutedServers WHERE ServerName = ?");
		ps.setString(1, serverName);
		ResultSet rs = ps.executeQuery();
		// A server with no row counts as unmuted.
		boolean data = false;
		while(rs.next())
		{
			data = rs.getBoolean("Toggled");
		}
		ps.close();
		return data;
	}
	
	/**
	 * Unlike getMuted, this reports whether a row exists at all; a server stored as false still
	 * returns true.
	 */
	public static boolean getMutedExists(String serverName) throws SQLException
	{
		PreparedStatement ps = con.prepareStatement("SELECT Toggled FROM mutedServers WHERE ServerName = ?");
		ps.setString(1, serverName);
		ResultSet rs = ps.executeQuery();
		boolean data = false;
		while(rs.next())
		{
			data = true;
		}
		ps.close();
		return data;
	}
}
