/*
 * All tests share one proxy Host started once before the first test and closed after the last, so
 * players joined in one test stay online for the rest. That is why group counts are matched with
 * \d+ and name lists with .* wherever other tests' players may share the group. Commands go in as
 * text lines, and output lines are matched as regular expressions with brackets, $ and braces
 * escaped.
 */
package me.Obvinor.NetworkTools;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The proxy half's commands and listeners, in one stand-in proxy with the backend servers lobby
 * and survival. Each test has players of its own.
 */
class ProxyTest {

    static Host proxy;

    @BeforeAll
    static void start() throws Exception {
        proxy = new Host(Host.PROXY, "proxy", "lobby", "survival").preparedOnServer().start();
    }

    @AfterAll
    static void stop() {
        proxy.close();
    }

    @Test
    void broadcastReachesEveryone() {
        proxy.send("join Ann 758 networktools.broadcast").send("join Ben");
        proxy.send("Ann /bc hello $1 all");
        // $1 is escaped in the pattern, so the broadcast must deliver the two characters literally
        // rather than treat them as a group reference.
        proxy.expect("\\[Ben\\] \\[Broadcast\\] hello \\$1 all");
        // Ben joined with no permissions, so /broadcast is refused with a line mentioning
        // permission.
        proxy.run("Ben /broadcast hi", "\\[Ben\\] .*permission");
    }

    @Test
    void messageGoesBothWaysAndFromTheConsole() throws Exception {
        // The statement count taken here is compared at the end, so the message and console paths
        // may leave no more statements open than they found.
        int open = proxy.openStatements();
        proxy.send("join Cat").send("join Dan");
        proxy.send("Cat /msg Dan hi there");
        proxy.expect("\\[Cat\\] \\[me -> Dan\\] hi there");
        proxy.expect("\\[Dan\\] \\[Cat -> me\\] hi there");
        proxy.run("Cat /msg Nobody hi", "\\[Cat\\] That player is not online!");
        // \w+ stands for whatever name the console goes by as sender.
        proxy.run("console msg Dan from the console", "\\[Dan\\] \\[\\w+ -> me\\] from the console");
        // No delivered line may still hold the raw {PREFIX} placeholder.
        proxy.none("\\{PREFIX}");
        assertTrue(proxy.openStatements() <= open);
    }

    @Test
    void replyGoesToTheLastPartner() {
        proxy.send("join Cid").send("join Dee");
        proxy.run("Cid /r hello", "\\[Cid\\] There's nobody that you can reply to!");
        proxy.send("Cid /msg Dee one");
        proxy.run("Dee /r two", "\\[Cid\\] \\[Dee -> me\\] two");
        proxy.run("Cid /reply three", "\\[Dee\\] \\[Cid -> me\\] three");
        proxy.send("quit Dee");
        // Dee stays Cid's reply partner after quitting, so /r reports him offline rather than that
        // nobody can be replied to.
        proxy.run("Cid /r four", "\\[Cid\\] Dee went offline!");
    }

    @Test
    void msgtoggleBlocksMessages() {
        proxy.send("join Eve").send("join Fay");
        proxy.run("Eve /msgtoggle off", "\\[Eve\\] You will no longer receive any messages!");
        proxy.run("Fay /msg Eve hi", "\\[Fay\\] That player has messages turned off!");
        proxy.run("Eve /msgtoggle", "\\[Eve\\] You will now receive messages!");
        proxy.run("Fay /msg Eve hi again", "\\[Eve\\] \\[Fay -> me\\] hi again");
    }

    @Test
    void ignoreAndUnignoreDecideWhetherMessagesPass() {
        proxy.send("join Gil").send("join Hal");
        proxy.run("Gil /ignore Hal", "\\[Gil\\] You are now ignoring Hal!");
        // Offline1 is not connected, so ignore accepts names of players who aren't online.
        proxy.run("Gil /ignore Offline1", "\\[Gil\\] You are now ignoring Offline1!");
        proxy.send("Gil /msgtoggle off");
        // The ignore checks come before msgtoggle, and the sender's own ignore first.
        proxy.run("Hal /msg Gil hi", "\\[Hal\\] That player is ignoring you!");
        proxy.send("Hal /ignore Gil");
        proxy.run("Gil /msg Hal hi", "\\[Gil\\] You are ignoring that player!");
        proxy.run("Gil /unignore Hal", "\\[Gil\\] You are no longer ignoring Hal!");
        // The repeated unignore finds nothing left to lift.
        proxy.run("Gil /unignore Hal", "\\[Gil\\] You are not ignoring Hal!");
        proxy.run("Gil /ignore no!name", "\\[Gil\\] That is not a valid player!");
        proxy.send("Hal /unignore Gil").send("Gil /msgtoggle on");
        proxy.run("Hal /msg Gil hi", "\\[Gil\\] \\[Hal -> me\\] hi");
    }

    @Test
    void mutechatBlocksTheChatOfNonStaffOnThatServer() {
        proxy.send("join Ivy 758 networktools.mutechat networktools.staff").send("join Jon").send("join Kim");
        // Kim stays on lobby while Ivy and Jon move to survival, so the mute covers only survival.
        proxy.send("switch Ivy survival").send("switch Jon survival");
        proxy.run("Ivy /mutechat", "\\[Ivy\\] \\[NetworkTools\\] Ivy muted the chat on survival");
        proxy.expect("\\[Jon\\] The chat has been muted by Ivy");
        proxy.run("Jon hello", "\\[Jon\\] The chat is currently muted!");
        // The # shortcut counts as chat for Jon and is blocked as well.
        proxy.run("Jon #hello", "\\[Jon\\] The chat is currently muted!");
        proxy.run("Ivy staff may talk", "\\[Jon\\] <Ivy> staff may talk");
        proxy.run("Kim lobby is free", "\\[Kim\\] <Kim> lobby is free");
        // No chat line from Jon may have reached anyone while the mute held.
        proxy.none("<Jon>");
        proxy.run("Ivy /mc", "\\[Jon\\] The chat has been unmuted by Ivy");
        proxy.run("Jon hello again", "\\[Ivy\\] <Jon> hello again");
    }

    @Test
    void playtimeCountsSessionsAcrossQuitAndRejoin() throws Exception {
        proxy.send("join Lea").send("join Mo 758 networktools.playtime.others");
        Thread.sleep(1200);
        proxy.send("quit Lea");
        // [1-9]\d*s rules out 0s, so Lea's 1.2 s session must be stored when she quits.
        proxy.run("Mo /playtime Lea", "\\[Mo\\] Playtime of Lea: 0d 0h 0m [1-9]\\d*s");
        // Mo's second lookup falls within the cooldown his first one started.
        proxy.run("Mo /pt Lea", "\\[Mo\\] You're on a cooldown of \\d+ seconds");
        proxy.send("join Lea");
        // Lea's total after rejoining must still include the earlier session.
        proxy.run("Lea /playtime", "\\[Lea\\] Your playtime: 0d 0h 0m [1-9]\\d*s");
    }

    @Test
    void playtimeOfOthersNeedsTheirName() {
        proxy.send("join Ned 758 networktools.playtime.others").send("join Ola").send("join Pia 758 networktools.playtime.others");
        proxy.run("Ned /playtime Zed", "\\[Ned\\] Zed hasn't played here yet!");
        proxy.run("Pia /playtime no!name", "\\[Pia\\] That is not a valid player!");
        // Ola lacks networktools.playtime.others, so the name is passed over and she gets her own
        // playtime.
        proxy.run("Ola /playtime Ned", "\\[Ola\\] Your playtime: ");
    }

    @Test
    void reportIsStoredAndToldToStaff() throws Exception {
        proxy.send("join Oli").send("join Quin 758 networktools.staff networktools.reports");
        proxy.run("Oli /report no!name cheating", "\\[Oli\\] That is not a valid player!");
        // Pam is offline; a valid name is enough to report, and Quin sees the report together with
        // Oli's server.
        proxy.run("Oli /report Pam fly hacks", "\\[Quin\\] \\[NetworkTools\\] Oli reported Pam on lobby: fly hacks");
        proxy.run("Oli /report Pam again", "\\[Oli\\] You're on a cooldown of \\d+ seconds");
        proxy.run("Quin /reports Pam", "\\[Quin\\] \\[NetworkTools\\] Reports of Pam:");
        proxy.expect("\\[Quin\\] \\[NetworkTools\\] #1: fly hacks");
        proxy.run("Quin /reports Nobody", "\\[Quin\\] That player has no reports!");
        // The report refused for cooldown was not stored, so no #2 line appears.
        proxy.none("#2:");
    }

    @Test
    void staffchatReachesStaffOnly() {
        proxy.send("join Tom 758 networktools.staffchat").send("join Uma 758 networktools.staffchat").send("join Vic");
        proxy.run("Tom /sc hello staff", "\\[Uma\\] \\[StaffChat\\] Tom \\(lobby\\): hello staff");
        proxy.run("Tom #quick one", "\\[Uma\\] \\[StaffChat\\] Tom \\(lobby\\): quick one");
        // A space after # is dropped too, leaving "spaced".
        proxy.run("Tom # spaced", "\\[Uma\\] \\[StaffChat\\] Tom \\(lobby\\): spaced");
        // Vic lacks networktools.staffchat, so his line goes out as public chat with the # kept.
        proxy.run("Vic #not staff", "\\[Uma\\] <Vic> #not staff");
        proxy.none("\\[Vic\\] \\[StaffChat\\]");
    }

    @Test
    void staffchatToggleSendsAllChatToStaff() {
        proxy.send("join Tia 758 networktools.staffchat").send("join Udo 758 networktools.staffchat");
        proxy.run("Tia /sctoggle on", "\\[Tia\\] Toggled on StaffChat");
        proxy.run("Tia all of it", "\\[Udo\\] \\[StaffChat\\] Tia \\(lobby\\): all of it");
        // The long command name with no on or off flips the state back to off.
        proxy.run("Tia /staffchattoggle", "\\[Tia\\] Toggled off StaffChat");
        proxy.run("Tia public now", "\\[Udo\\] <Tia> public now");
    }

    @Test
    void stafflistGroupsStaffByServer() {
        proxy.send("join Wes 758 networktools.staff networktools.stafflist").send("join Xia 758 networktools.staff");
        proxy.send("switch Xia survival");
        proxy.send("Wes /slist");
        proxy.expect("\\[Wes\\] \\[lobby\\] \\(\\d+\\): \\[.*Wes");
        // Xia is on survival, so she is listed under her own server; .* allows other staff online
        // from other tests before each name.
        proxy.expect("\\[Wes\\] \\[survival\\] \\(\\d+\\): \\[.*Xia");
    }

    @Test
    void versionlistGroupsPlayersByProtocol() {
        proxy.send("join Yul 47").send("join Zoe 48").send("join Abe 760").send("join Ivo 340").send("join Jai 341").send("join Vin 758 networktools.versionlist");
        proxy.send("Vin /vlist");
        // Protocol numbers group by version: 47 is 1.8, 48 is 1.9, 340 is 1.12, 341 is 1.13, 758
        // is 1.18 and 760 falls under unknown. The single-player groups expect a count of 1, while
        // 1.18 takes \d+ because other tests also join players at 758.
        proxy.expect("\\[Vin\\] \\[1.8\\] \\(1\\): \\[Yul\\]");
        proxy.expect("\\[Vin\\] \\[1.9\\] \\(1\\): \\[Zoe\\]");
        proxy.expect("\\[Vin\\] \\[1.12\\] \\(1\\): \\[Ivo\\]");
        proxy.expect("\\[Vin\\] \\[1.13\\] \\(1\\): \\[Jai\\]");
        proxy.expect("\\[Vin\\] \\[1.18\\] \\(\\d+\\): \\[.*Vin");
        proxy.expect("\\[Vin\\] \\[unknown\\] \\(1\\): \\[Abe\\]");
    }

    @Test
    void serverShortcutsConnect() {
        proxy.send("join Eli");
        proxy.run("Eli /survival", "\\[connect Eli\\] survival");
        proxy.run("Eli /hub", "\\[connect Eli\\] lobby");
    }

    @Test
    void staffAreToldOfStaffJoiningSwitchingAndLeaving() {
        proxy.send("join Fox 758 networktools.staff");
        proxy.run("join Gus 758 networktools.staff", "\\[Fox\\] \\[NetworkTools\\] Gus joined the network.");
        proxy.run("switch Gus survival", "\\[Fox\\] \\[NetworkTools\\] Gus switched from lobby to survival.");
        proxy.run("quit Gus", "\\[Fox\\] \\[NetworkTools\\] Gus left the network.");
    }

    @Test
    void pingShowsTheMotdAndHoverLines() {
        proxy.send("ping");
        proxy.expect("\\[ping motd\\] Network");
        proxy.expect("\\[ping motd\\] Welcome!");
        // The $ anchors make each hover line end right after its numbers.
        proxy.expect("\\[ping sample\\] Lobby: \\d+$");
        proxy.expect("\\[ping sample\\] Online: \\d+/\\d+$");
    }
}
