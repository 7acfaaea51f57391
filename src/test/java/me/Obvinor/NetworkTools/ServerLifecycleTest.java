/*
 * Each test builds its own game server Host in try-with-resources, prepares its config, or a file
 * such as spigot.yml in the server folder, before start, then drives players and the console by
 * text lines and matches output lines as regular expressions. Separate hosts let a test break the
 * database port, turn on bungeecord mode, stop the server or let a restart end it without
 * affecting the others. The expectations follow the proxy ones, with worlds in place of backend
 * servers and server wording in messages.
 */
package me.Obvinor.NetworkTools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/**
 * The server half's start, stop, reload, restart, maintenance and chat mute, each in a stand-in
 * game server of its own.
 */
class ServerLifecycleTest {

    @Test
    void startBringsAnOldConfigUpToDateAndCreatesTheTables() throws Exception {
        try (Host server = new Host(Host.SERVER, "serverstart")) {
            // The chained edits lower the version to 0.9.0, rename 'Network' to 'MyNet' and add an
            // unknown old-key after the server-ip line; the checks below expect the version
            // raised, MyNet kept and old-key dropped.
            server.edit("config-version: '1.0.0'", "config-version: '0.9.0'").edit("'Network'", "'MyNet'")
                    .edit("server-ip: 'play.example.net'", "server-ip: 'play.example.net'\nold-key: 1").start();
            server.expect("\\[log WARNING\\] Couldn't check for updates!");
            String config = Files.readString(server.config());
            assertTrue(config.contains("config-version: 1.0.0"), config);
            assertTrue(config.contains("MyNet"), config);
            assertFalse(config.contains("old-key"), config);
            assertTrue(Files.readString(server.dataFolder.resolve("messages.yml")).contains("joined the server"));
            assertEquals("6", server.query("SELECT COUNT(*) FROM information_schema.tables WHERE table_schema = DATABASE()"));
            server.send("join Ann 758 networktools.stafflist networktools.staff");
            // On the game server the staff list groups by world, with Ann alone in "world".
            server.run("Ann /stafflist", "\\[Ann\\] \\[world\\] \\(1\\): \\[Ann\\]");
        }
    }

    @Test
    void startTakesAConfigWithNoVersion() throws Exception {
        try (Host server = new Host(Host.SERVER, "servernoversion")) {
            // The whole version line, newline included, is removed, and the plug-in must still
            // start and deliver messages.
            server.edit("config-version: '1.0.0'\n", "").start().send("join Ann").send("join Ben");
            server.run("Ann /msg Ben hi", "\\[Ben\\] \\[Ann -> me\\] hi");
        }
    }

    @Test
    void subFeaturesAreReadUnderTheirGroups() throws Exception {
        try (Host server = new Host(Host.SERVER, "servermodules")) {
            server.edit("staff-join:\n      enabled: true", "staff-join:\n      enabled: false")
                    .edit("versionlist:\n      enabled: true", "versionlist:\n      enabled: false")
                    .edit("maintenance-version:\n      enabled: true", "maintenance-version:\n      enabled: false").start();
            server.send("join Ann 758 networktools.staff networktools.stafflist networktools.versionlist networktools.maintenance networktools.maintenance.bypass");
            server.send("join Gus 758 networktools.staff");
            // The staff join notice would come a second after the join.
            Thread.sleep(1500);
            // As on the proxy, the join notice is off while the leave notice below still comes.
            server.none("joined");
            server.run("quit Gus", "\\[Ann\\] \\[NetworkTools\\] Gus left the server.");
            // With versionlist off, no 1.18 group line may reach Ann.
            server.send("Ann /vlist").none("\\[Ann\\] \\[1.18\\]");
            server.run("Ann /slist", "\\[Ann\\] \\[world\\] \\(1\\): \\[Ann\\]");
            server.send("Ann /mt on").send("ping");
            server.expect("\\[ping motd\\] Maintenance");
            server.expect("\\[ping version\\] (?!Maintenance)");
        }
    }

    @Test
    void prefixComesFromLuckPerms() throws Exception {
        try (Host server = new Host(Host.SERVER, "serverprefix")) {
            server.luckPerms().start().send("join Ann").send("join Ben");
            server.run("Ann /msg Ben hi", "\\[Ben\\] \\[\\[Staff\\] Ann -> me\\] hi");
        }
    }

    @Test
    void bungeecordModeRefusesToRun() throws Exception {
        try (Host server = new Host(Host.SERVER, "serverbungee")) {
            // spigot.yml with bungeecord set to true is written into the server folder before
            // start, and the plug-in must disable itself, leaving /msg unknown.
            Files.writeString(server.folder.resolve("spigot.yml"), "settings:\n  bungeecord: true\n");
            server.start("Bungeecord-mode is enabled! Disabling plugin!");
            server.send("join Ann");
            server.run("Ann /msg Ann hi", "\\[Ann\\] Unknown command.");
        }
    }

    @Test
    void failedConnectionDisablesThePlugin() throws Exception {
        try (Host server = new Host(Host.SERVER, "serverfail")) {
            // Port 1 makes the database connection fail at start.
            server.edit("port: 3306", "port: 1").start("Disabling plugin!");
            // The plug-in is disabled on the main thread, at its next tick.
            server.expect("\\[log .*Disconnected from database");
            server.send("join Ann");
            server.run("Ann /msg Ann hi", "\\[Ann\\] Unknown command.");
        }
    }

    @Test
    void stopSavesOpenSessions() throws Exception {
        try (Host server = new Host(Host.SERVER, "serverstop")) {
            server.start().send("join Ann");
            Thread.sleep(1100);
            // The server stops while Ann is online, so her session is saved on shutdown; at least
            // 1000 is required after 1100 ms of sleep.
            server.stop("console stop");
            assertTrue(Long.parseLong(server.query("SELECT Playtime FROM playtime")) >= 1000);
        }
    }

    @Test
    void reloadRegistersOnceByTheModulesNowEnabled() throws Exception {
        try (Host server = new Host(Host.SERVER, "serverreload")) {
            server.start().send("join Ann 758 networktools.staffchat");
            server.edit("motd:\n    enabled: true", "motd:\n    enabled: false");
            // Only the motd module is switched off in the file, and the reload is recognised by
            // its update-check log line.
            server.run("console nt reload", "\\[log .*Checking for updates");
            // With the motd module off, the ping shows the server's own default motd.
            server.run("ping", "\\[ping motd\\] A Minecraft Server");
            server.run("Ann #once", "\\[Ann\\] \\[StaffChat\\] Ann: once");
            // After "#once" gave one StaffChat line, no second may follow, so the reload must not
            // leave the chat handling registered twice.
            server.none("StaffChat");
        }
    }

    @Test
    void restartAsksThenCountsDownAndStopsTheServer() throws Exception {
        try (Host server = new Host(Host.SERVER, "serverrestart")) {
            server.start().send("join Ann 758 networktools.restart").send("join Ben");
            // A given number of seconds, 30 here, is carried into the click command.
            server.run("Ann /rs 30", "\\[Ann\\] Click here to confirm the restart! \\(click: /rs 30 confirm\\)");
            // /restartserver is the long name of /rs.
            server.send("Ann /restartserver 3 confirm");
            server.expect("\\[Ben\\] Network is restarting in 3 seconds!");
            server.expect("\\[Ben\\] Join again at play.example.net");
            server.run("Ann /rs 3 confirm", "\\[Ann\\] The server is already going to restart!");
            server.expect("\\[Ben\\] Network is restarting in 1 seconds!");
            // The countdown from 3 must end the server process within 10 seconds.
            assertTrue(server.waitForExit(10));
        }
    }

    @Test
    void maintenanceKicksAndChangesThePing() throws Exception {
        try (Host server = new Host(Host.SERVER, "servermaintenance")) {
            server.start().send("join Ann 758 networktools.maintenance networktools.maintenance.bypass").send("join Ben");
            // /maintenance is the long name of /mt; Ben, without bypass, is kicked.
            server.run("Ann /maintenance on", "\\[kick Ben\\] Maintenance mode has been enabled!");
            server.run("join Cy", "\\[kick Cy\\] The server is currently in maintenance mode!");
            server.send("join Dee 758 networktools.maintenance.bypass").none("kick");
            server.send("ping");
            server.expect("\\[ping motd\\] Maintenance");
            server.expect("\\[ping version\\] Maintenance 1");
            server.run("Ann /mt off", "\\[Ann\\] Toggled maintenance mode off!");
            server.send("join Cy").send("ping");
            server.expect("\\[ping motd\\] Network");
            // Ann, Dee and Cy make three online; Ben was kicked.
            server.expect("\\[ping sample\\] Online: 3/\\d+");
        }
    }

    @Test
    void mutechatBlocksTheChatOfNonStaff() throws Exception {
        try (Host server = new Host(Host.SERVER, "servermute")) {
            server.start().send("join Ivy 758 networktools.mutechat networktools.staff").send("join Jon");
            server.run("Ivy /mutechat", "\\[Jon\\] The chat has been muted by Ivy");
            // The staff notice here names no server.
            server.expect("\\[Ivy\\] \\[NetworkTools\\] Ivy muted the chat.");
            server.run("Jon hello", "\\[Jon\\] The chat is currently muted!");
            server.run("Jon #hello", "\\[Jon\\] The chat is currently muted!");
            server.run("Ivy staff may talk", "\\[Jon\\] <Ivy> staff may talk");
            server.none("<Jon>");
            server.run("Ivy /mc", "\\[Jon\\] The chat has been unmuted by Ivy");
            server.run("Jon hello again", "\\[Ivy\\] <Jon> hello again");
        }
    }
}
