/*
 * Tests /nick. The nickname shows in chat with its colour code stripped and the real name as hover
 * text, the console log shows it plainly, and /nick off restores the player's name.
 * nickname.chat-format is used with the nickname first and the message second. The two other
 * formats tried here fall back to the default angle-bracket form.
 */
package com.fennoza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class NicknameTest extends PluginTest {

    @Test
    void nicknameShowsInChatWithTheRealNameOnHover() throws Exception {
        start();
        Player p1 = join("p1");
        Player p2 = join("p2");
        p1.perform("/nick &6Goldy");
        p1.chat("hi");
        // The braces hold the hover text as the receiving player records it, and the &6 colour
        // code is gone from the name.
        assertEquals("<Goldy{Real Name: p1}> hi", last(p2));
        assertTrue(server.getLog().contains("Goldy: hi"));
        p1.perform("/nick off");
        p1.chat("hi");
        assertEquals("<p1> hi", last(p2));
    }

    @Test
    void formatKeepsItsTextOrFallsBackAndOffNeedsANickname() throws Exception {
        start("nickname.chat-format", "A %1$s B %2$s C");
        Player p1 = join("p1");
        p1.perform("/nick off");
        assertEquals("You have no nickname.", last(p1));
        p1.perform("/nick Bob");
        p1.chat("hi");
        // In "A %1$s B %2$s C" the first argument is the name with its hover text and the second
        // is the message.
        assertEquals("A Bob{Real Name: p1} B hi C", last(p1));
        for (String format : new String[] {"[%1$s] only", "%2$s said %1$s"}) {
            // The format is changed in the live config without a reload, so each chat message
            // reads it again. Neither a format lacking the message nor one with the arguments
            // reversed is used.
            plugin.getConfig().set("nickname.chat-format", format);
            p1.chat("hi " + format);
            assertEquals("<Bob{Real Name: p1}> hi " + format, last(p1));
        }
    }
}
