/*
 * All tests share one game server Host, started once before the first test and closed after the
 * last, so players joined in one test remain online in the rest. Each test joins fresh names and
 * checks only their lines, and counts and lists that other players could swell are matched with
 * \d+ and .*. The cases follow the proxy tests, with names such as /alert and /tell, worlds in
 * place of servers, and chat formats without a server name.
 */
package me.Obvinor.NetworkTools;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The server half's commands and listeners, in one stand-in game server. Each test has players of
 * its own.
 */
class ServerTest {

    static Host server;

    @BeforeAll
    static void start() throws Exception {
        server = new Host(Host.SERVER, "server").preparedOnServer().start();
    }

    @AfterAll
    static void stop() {
        server.close();
    }

    @Test
    void broadcastReachesEveryone() {
        server.send("join Ann 758 networktools.broadcast").send("join Ben");
        // /alert reaches the broadcast command; $1 must arrive literally, not as a group
        // reference.
        server.run("Ann /alert hello $1 all", "\\[Ben\\] \\[Broadcast\\] hello \\$1 all");
        server.run("Ben /broadcast hi", "\\[Ben\\] .*permission");
    }

    @Test
    void messageGoesBothWaysAndFromTheConsole() throws Exception {
        // Open statements are counted before the messages and compared after; the count must not
        // grow.
        int open = server.openStatements();
        server.send("join Cat").send("join Dan");
        server.send("Cat /msg Dan hi there");
        server.expect("\\[Cat\\] \\[me -> Dan\\] hi there");
        server.expect("\\[Dan\\] \\[Cat -> me\\] hi there");
        // /tell is another name for /msg.
        server.run("Cat /tell Nobody hi", "\\[Cat\\] That player is not online!");
        server.run("console msg Dan from the console", "\\[Dan\\] \\[\\w+ -> me\\] from the console");
        // The raw {PREFIX} placeholder must never reach a player.
        server.none("\\{PREFIX}");
        assertTrue(server.openStatements() <= open);
    }

    @Test
    void replyGoesToTheLastPartner() {
        server.send("join Cid").send("join Dee");
        server.run("Cid /r hello", "\\[Cid\\] There's nobody that you can reply to!");
        server.send("Cid /msg Dee one");
        server.run("Dee /r two", "\\[Cid\\] \\[Dee -> me\\] two");
        server.send("quit Dee");
        // Dee stays Cid's partner after quitting, so /r reports him offline.
        server.run("Cid /r three", "\\[Cid\\] Dee went offline!");
    }

    @Test
    void msgtoggleBlocksMessages() {
        server.send("join Eve").send("join Fay");
        server.run("Eve /msgtoggle off", "\\[Eve\\] You will no longer receive any messages!");
        server.run("Fay /msg Eve hi", "\\[Fay\\] That player has messages turned off!");
        // Here msgtoggle takes an explicit on.
        server.run("Eve /msgtoggle on", "\\[Eve\\] You will now receive messages!");
        server.run("Fay /msg Eve hi again", "\\[Eve\\] \\[Fay -> me\\] hi again");
    }

    @Test
    void ignoreKeepsEachPairAndUnignoreLiftsOne() {
        server.send("join Gil").send("join Hal").send("join Ida");
        server.run("Gil /ignore Hal", "\\[Gil\\] You are now ignoring Hal!");
        server.run("Gil /ignore Ida", "\\[Gil\\] You are now ignoring Ida!");
        // Ignoring Hal a second time is accepted again.
        server.run("Gil /ignore Hal", "\\[Gil\\] You are now ignoring Hal!");
        server.send("Gil /msgtoggle off");
        // The ignore checks come before msgtoggle, and the sender's own ignore first.
        server.run("Ida /msg Gil hi", "\\[Ida\\] That player is ignoring you!");
        server.send("Hal /ignore Gil");
        server.run("Gil /msg Hal hi", "\\[Gil\\] You are ignoring that player!");
        server.run("Gil /ignore Offline1", "\\[Gil\\] You are now ignoring Offline1!");
        server.run("Gil /ignore no!name", "\\[Gil\\] That is not a valid player!");
        server.run("Gil /unignore Hal", "\\[Gil\\] You are no longer ignoring Hal!");
        // One unignore clears Hal even though he was ignored twice, so the repeat stored no second
        // pair.
        server.run("Gil /unignore Hal", "\\[Gil\\] You are not ignoring Hal!");
        server.send("Hal /unignore Gil").send("Gil /msgtoggle on");
        server.run("Hal /msg Gil hi", "\\[Gil\\] \\[Hal -> me\\] hi");
    }

    @Test
    void playtimeCountsSessionsAcrossQuitAndRejoin() throws Exception {
        server.send("join Lea").send("join Mo 758 networktools.playtime.others");
        Thread.sleep(1200);
        server.send("quit Lea");
        // [1-9]\d*s rules out 0s, so Lea's 1.2 s session must be saved on quit.
        server.run("Mo /playtime Lea", "\\[Mo\\] Playtime of Lea: 0d 0h 0m [1-9]\\d*s");
        // Mo's second lookup falls within the cooldown his first one started.
        server.run("Mo /pt Lea", "\\[Mo\\] You're on a cooldown of \\d+ seconds");
        server.send("join Lea");
        server.run("Lea /playtime", "\\[Lea\\] Your playtime: 0d 0h 0m [1-9]\\d*s");
    }

    @Test
    void playtimeOfOthersNeedsTheirName() {
        server.send("join Ned 758 networktools.playtime.others").send("join Ola").send("join Pia 758 networktools.playtime.others");
        server.run("Ned /playtime Zed", "\\[Ned\\] Zed hasn't played here yet!");
        server.run("Pia /playtime no!name", "\\[Pia\\] That is not a valid player!");
        // Without networktools.playtime.others, Ola's name argument is passed over and her own
        // playtime is shown.
        server.run("Ola /playtime Ned", "\\[Ola\\] Your playtime: ");
    }

    @Test
    void reportIsStoredAndToldToStaff() {
        server.send("join Oli").send("join Quin 758 networktools.staff networktools.reports");
        server.run("Oli /report no!name cheating", "\\[Oli\\] That is not a valid player!");
        // On the server the notice reads "for:" and names no server.
        server.run("Oli /report Pam fly hacks", "\\[Quin\\] \\[NetworkTools\\] Oli reported Pam for: fly hacks");
        server.run("Oli /report Pam again", "\\[Oli\\] You're on a cooldown of \\d+ seconds");
        server.run("Quin /reports Pam", "\\[Quin\\] \\[NetworkTools\\] Reports of Pam:");
        server.expect("\\[Quin\\] \\[NetworkTools\\] #1: fly hacks");
        server.run("Quin /reports Nobody", "\\[Quin\\] That player has no reports!");
        // The report refused by cooldown left no #2 entry.
        server.none("#2:");
    }

    @Test
    void staffchatReachesStaffOnly() {
        server.send("join Tom 758 networktools.staffchat").send("join Uma 758 networktools.staffchat").send("join Vic");
        server.run("Tom /sc hello staff", "\\[Uma\\] \\[StaffChat\\] Tom: hello staff");
        server.run("Tom #quick one", "\\[Uma\\] \\[StaffChat\\] Tom: quick one");
        // A space after # is dropped too.
        server.run("Tom # spaced", "\\[Uma\\] \\[StaffChat\\] Tom: spaced");
        // Vic lacks networktools.staffchat, so "#not staff" stays public with its #.
        server.run("Vic #not staff", "\\[Uma\\] <Vic> #not staff");
        server.none("\\[Vic\\] \\[StaffChat\\]");
    }

    @Test
    void staffchatToggleSendsAllChatToStaff() {
        server.send("join Tia 758 networktools.staffchat").send("join Udo 758 networktools.staffchat");
        server.run("Tia /sctoggle on", "\\[Tia\\] Toggled on StaffChat");
        server.run("Tia all of it", "\\[Udo\\] \\[StaffChat\\] Tia: all of it");
        // Without on or off the toggle flips back to off.
        server.run("Tia /sctoggle", "\\[Tia\\] Toggled off StaffChat");
        server.run("Tia public now", "\\[Udo\\] <Tia> public now");
    }

    @Test
    void stafflistGroupsStaffByWorld() {
        server.send("join Wes 758 networktools.staff networktools.stafflist").send("join Xia 758 networktools.staff");
        // Moving Xia to world_nether splits the two staff into separate world groups.
        server.send("world Xia world_nether");
        server.send("Wes /slist");
        server.expect("\\[Wes\\] \\[world\\] \\(\\d+\\): \\[.*Wes");
        server.expect("\\[Wes\\] \\[world_nether\\] \\(\\d+\\): \\[.*Xia");
    }

    @Test
    void versionlistGroupsPlayersByProtocol() {
        server.send("join Yul 47").send("join Zoe 48").send("join Abe 760").send("join Ivo 340").send("join Jai 341").send("join Vin 758 networktools.versionlist");
        server.send("Vin /vlist");
        // 47 groups as 1.8, 48 as 1.9, 340 as 1.12, 341 as 1.13 and 760 as unknown, one player
        // each; 1.18 takes \d+ since other tests also join at 758.
        server.expect("\\[Vin\\] \\[1.8\\] \\(1\\): \\[Yul\\]");
        server.expect("\\[Vin\\] \\[1.9\\] \\(1\\): \\[Zoe\\]");
        server.expect("\\[Vin\\] \\[1.12\\] \\(1\\): \\[Ivo\\]");
        server.expect("\\[Vin\\] \\[1.13\\] \\(1\\): \\[Jai\\]");
        server.expect("\\[Vin\\] \\[1.18\\] \\(\\d+\\): \\[.*Vin");
        server.expect("\\[Vin\\] \\[unknown\\] \\(1\\): \\[Abe\\]");
    }

    @Test
    void staffAreToldOfStaffJoiningAndLeaving() {
        server.send("join Fox 758 networktools.staff");
        server.run("join Gus 758 networktools.staff", "\\[Fox\\] \\[NetworkTools\\] Gus joined the server.");
        // Fox, holding networktools.staff, receives both notices for Gus, worded for a server.
        server.run("quit Gus", "\\[Fox\\] \\[NetworkTools\\] Gus left the server.");
    }

    @Test
    void pingShowsTheMotdAndHoverLines() {
        server.send("ping");
        server.expect("\\[ping motd\\] Network");
        server.expect("\\[ping motd\\] Welcome!");
        // Unlike the proxy, no per-server sample line is expected, only the online count.
        server.expect("\\[ping sample\\] Online: \\d+/\\d+$");
    }
}
