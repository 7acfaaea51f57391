/*
 * Checks that the color() methods of both halves turn one input, which mixes a hex colour, a
 * legacy code and a non-code, into the same string.
 */
package me.Obvinor.NetworkTools;

import static org.junit.jupiter.api.Assertions.assertEquals;

import me.Obvinor.NetworkTools.bungee.NetworkToolsBungee;
import me.Obvinor.NetworkTools.spigot.NetworkToolsSpigot;

import org.junit.jupiter.api.Test;

/**
 * color() of both halves: hex codes first, then the '&' codes.
 */
class ColorTest {

    @Test
    void hexAndLegacyCodesAreTranslated() {
        // "&#ff8800" becomes "§x" followed by "§" before each of its six digits, "&c" becomes
        // "§c", and "&z" is kept as it is because z is no colour code.
        String expected = "\u00a7x\u00a7f\u00a7f\u00a78\u00a78\u00a70\u00a70orange \u00a7cred &z";
        assertEquals(expected, NetworkToolsBungee.color("&#ff8800orange &cred &z"));
        assertEquals(expected, NetworkToolsSpigot.color("&#ff8800orange &cred &z"));
    }
}
