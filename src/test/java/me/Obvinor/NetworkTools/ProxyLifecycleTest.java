/*
 * Each test builds its own proxy Host in try-with-resources, shapes its config through edit or a
 * direct file write before start, then drives players and the console with text lines such as
 * "join Ann 758 perm…" or "Ann /cmd" and matches output lines as regular expressions. Separate
 * hosts let a test break the database port, stop the proxy or let a restart end it without
 * touching the others. Stored state is read back by passing SQL to query.
 */
package me.Obvinor.NetworkTools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/**
 * The proxy half's start, stop, reload, restart and maintenance, each in a stand-in proxy of its
 * own.
 */
class ProxyLifecycleTest {

    @Test
    void startBringsAnOldConfigUpToDateAndCreatesTheTables() throws Exception {
        try (Host proxy = new Host(Host.PROXY, "proxystart", "lobby", "survival")) {
            String config = Files.readString(proxy.config());
            // The written config keeps only the text before "servers:", so that section and all
            // after it is gone; the version drops to 0.9.0, 'Network' becomes 'MyNet' and an
            // unknown old-key is appended. The checks below expect the version raised, servers
            // restored, MyNet kept and old-key dropped.
            Files.writeString(proxy.config(), config.substring(0, config.indexOf("servers:"))
                    .replace("config-version: '1.0.0'", "config-version: '0.9.0'").replace("'Network'", "'MyNet'") + "old-key: 1\n");
            proxy.start();
            proxy.expect("\\[log WARNING\\] Couldn't check for updates!");
            config = Files.readString(proxy.config());
            assertTrue(config.contains("config-version: 1.0.0"), config);
            assertTrue(config.contains("servers:"), config);
            assertTrue(config.contains("MyNet"), config);
            assertFalse(config.contains("old-key"), config);
            assertTrue(Files.exists(proxy.dataFolder.resolve("messages.yml")));
            assertEquals("6", proxy.query("SELECT COUNT(*) FROM information_schema.tables WHERE table_schema = DATABASE()"));
            proxy.send("join Ann");
            // /smp reaching survival shows the restored servers section is in use, since the
            // written config had none.
            proxy.run("Ann /smp", "\\[connect Ann\\] survival");
        }
    }

    @Test
    void subFeaturesAreReadUnderTheirGroups() throws Exception {
        try (Host proxy = new Host(Host.PROXY, "proxymodules", "lobby")) {
            // Each edit matches an enabled line six spaces in, beneath a parent group, and turns
            // off one sub-feature: staff join notices, the version list and the maintenance
            // version text.
            proxy.edit("staff-join:\n      enabled: true", "staff-join:\n      enabled: false")
                    .edit("versionlist:\n      enabled: true", "versionlist:\n      enabled: false")
                    .edit("maintenance-version:\n      enabled: true", "maintenance-version:\n      enabled: false").start();
            proxy.send("join Ann 758 networktools.staff networktools.stafflist networktools.versionlist networktools.maintenance networktools.maintenance.bypass");
            proxy.send("join Gus 758 networktools.staff");
            // The staff join notice would come a second after the join.
            Thread.sleep(1500);
            // Gus holds networktools.staff, so only the disabled switch keeps his join notice
            // away, while his leave notice below still arrives.
            proxy.none("joined");
            proxy.run("quit Gus", "\\[Ann\\] \\[NetworkTools\\] Gus left the network.");
            proxy.run("Ann /vlist", "\\[Ann\\] Unknown command.");
            proxy.run("Ann /slist", "\\[Ann\\] \\[lobby\\] \\(1\\): \\[Ann\\]");
            proxy.send("Ann /mt on").send("ping");
            proxy.expect("\\[ping motd\\] Maintenance");
            // The negative lookahead (?!Maintenance) passes only if the version text does not
            // start with Maintenance, while the motd still switches over.
            proxy.expect("\\[ping version\\] (?!Maintenance)");
        }
    }

    @Test
    void prefixComesFromLuckPerms() throws Exception {
        try (Host proxy = new Host(Host.PROXY, "proxyprefix", "lobby")) {
            proxy.luckPerms().start().send("join Ann").send("join Ben");
            // LuckPermsStandIn gives every prefix as "&c[Staff] "; the pattern puts "[Staff] Ann"
            // straight after "[Ben] [", so the colour code must not show in the delivered line.
            proxy.run("Ann /msg Ben hi", "\\[Ben\\] \\[\\[Staff\\] Ann -> me\\] hi");
        }
    }

    @Test
    void failedConnectionDisablesThePlugin() throws Exception {
        try (Host proxy = new Host(Host.PROXY, "proxyfail", "lobby")) {
            // Port 1 makes the database connection fail at start, and the unknown /msg afterwards
            // shows no commands stayed registered.
            proxy.edit("port: 3306", "port: 1").start("Disabling plugin!");
            proxy.send("join Ann");
            proxy.run("Ann /msg Ann hi", "\\[Ann\\] Unknown command.");
        }
    }

    @Test
    void stopSavesOpenSessions() throws Exception {
        try (Host proxy = new Host(Host.PROXY, "proxystop", "lobby")) {
            proxy.start().send("join Ann");
            Thread.sleep(1100);
            // Ann is still online when the proxy ends, so her playtime row can only come from the
            // save during shutdown; 1100 ms of sleep leaves slack over the floor of 1000.
            proxy.stop("console end");
            assertTrue(Long.parseLong(proxy.query("SELECT Playtime FROM playtime")) >= 1000);
        }
    }

    @Test
    void reloadRegistersByTheModulesNowEnabled() throws Exception {
        try (Host proxy = new Host(Host.PROXY, "proxyreload", "lobby")) {
            proxy.edit("playtime:\n    enabled: true", "playtime:\n    enabled: false").start().send("join Ann 758 networktools.broadcast");
            // The second edit looks for the text the first edit wrote, so their order matters;
            // afterwards broadcast is off and playtime on, the reverse of what start saw.
            proxy.edit("broadcast:\n    enabled: true", "broadcast:\n    enabled: false").edit("playtime:\n    enabled: false", "playtime:\n    enabled: true");
            proxy.run("console nt reload", "\\[console\\] Reloaded successfully!");
            proxy.run("Ann /broadcast hi", "\\[Ann\\] Unknown command.");
            // The table of a module switched on is there after the reload.
            proxy.run("Ann /playtime", "\\[Ann\\] Your playtime: ");
            proxy.run("Ann /msg Ann hi", "\\[Ann\\] \\[me -> Ann\\] hi");
        }
    }

    @Test
    void restartAsksThenCountsDownAndEndsTheProxy() throws Exception {
        try (Host proxy = new Host(Host.PROXY, "proxyrestart", "lobby")) {
            proxy.start().send("join Ann 758 networktools.restart").send("join Ben");
            // With no seconds, /rs only asks, and the click command carries the default of 60;
            // "soon" is not a number, so the usage line comes back.
            proxy.run("Ann /rs", "\\[Ann\\] Click here to confirm the restart! \\(click: /rs 60 confirm\\)");
            proxy.run("Ann /rs soon", "\\[Ann\\] Usage: /restartserver <seconds>");
            proxy.send("Ann /rs 3 confirm");
            proxy.expect("\\[Ben\\] Network is restarting in 3 seconds!");
            proxy.expect("\\[Ben\\] Join again at play.example.net");
            proxy.run("Ann /rs 3 confirm", "\\[Ann\\] The server is already going to restart!");
            proxy.expect("\\[Ben\\] Network is restarting in 1 seconds!");
            assertTrue(proxy.waitForExit(10));
        }
    }

    @Test
    void maintenanceKicksAndChangesThePing() throws Exception {
        try (Host proxy = new Host(Host.PROXY, "proxymaintenance", "lobby")) {
            proxy.start().send("join Ann 758 networktools.maintenance networktools.maintenance.bypass").send("join Ben");
            proxy.run("Ann /mt on", "\\[kick Ben\\] Maintenance mode has been enabled!");
            proxy.run("join Cy", "\\[kick Cy\\] The server is currently in maintenance mode!");
            // Dee holds only the bypass permission and joins without a kick.
            proxy.send("join Dee 758 networktools.maintenance.bypass").none("kick");
            proxy.send("ping");
            proxy.expect("\\[ping motd\\] Maintenance");
            proxy.expect("\\[ping version\\] Maintenance 1");
            proxy.run("Ann /mt off", "\\[Ann\\] Toggled maintenance mode off!");
            proxy.send("join Cy").send("ping");
            proxy.expect("\\[ping motd\\] Network");
            // Three are online: Ann, Dee and Cy, with Ben gone since the maintenance kick.
            proxy.expect("\\[ping sample\\] Online: 3/\\d+");
        }
    }
}
