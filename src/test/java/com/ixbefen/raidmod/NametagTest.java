/*
 * Checks that raiders are put in the raidmod_hide team while raiding and taken out when the raid
 * ends or the hidenametags setting is turned off. team reads a player's team by name, or null if
 * there is none, and out moves a player to field_25179, ticks once and disconnects them.
 */
package com.ixbefen.raidmod;

import static com.ixbefen.raidmod.TestHost.*;
import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.class_1937;
import net.minecraft.class_268;
import net.minecraft.class_270;
import net.minecraft.class_3222;

import org.junit.jupiter.api.Test;

class NametagTest {
    static String team(class_3222 p) {
        class_268 t = server().method_3845().method_1164(p.method_5477().getString());
        return t == null ? null : t.getName();
    }

    static void out(class_3222 p) {
        tp(p, class_1937.field_25179, 0.5, 64, 0.5, 0);
        ticks(1);
        server().quit(p);
    }

    @Test
    void raidersAreHiddenUntilTheyLeaveTheNetherOrDisconnect() {
        onlySpawn("tag_a", 2400, 64, 60);
        class_3222 a = raider("TagAnna");
        onlySpawn("tag_b", 2410, 64, 60);
        class_3222 b = raider("TagBen");
        ticks(1);
        assertEquals("raidmod_hide", team(a));
        assertEquals("raidmod_hide", team(b));
        // Both raiders share the one team, whose visibility rule is checked here.
        assertEquals(class_270.class_272.field_1443,
                server().method_3845().method_1153("raidmod_hide").getNameTagVisibilityRule());
        tp(a, class_1937.field_25179, 0.5, 64, 0.5, 0);
        server().quit(b);
        ticks(1);
        assertNull(team(a));
        assertNull(team(b));
        server().quit(a);
        // TagBen is rejoined and sent out through out so no raid is left held for him.
        out(join("TagBen"));
    }

    @Test
    void hidenametagsFalseShowsThemAgain() {
        onlySpawn("tag_c", 2420, 64, 60);
        class_3222 admin = admin("TagAdmin");
        class_3222 p = raider("TagCleo");
        try {
            ticks(1);
            assertEquals("raidmod_hide", team(p));
            command(admin, "expedition hidenametags false");
            assertEquals(text("hidenametags.disabled"), lastChat(admin));
            ticks(1);
            assertNull(team(p));
        } finally {
            // Re-enabled in finally so the setting cannot stay off for other tests; the next tick
            // puts the raider back in the team.
            command(admin, "expedition hidenametags true");
        }
        ticks(1);
        assertEquals("raidmod_hide", team(p));
        out(p);
    }
}
