/*
 * Checks a raid's boss bar countdown, the extra time given by addtime, and that leaving or dying
 * ends the timer. bar returns the text of the first boss bar whose players include the given
 * player, or null if there is none. The after-each hook restores the 60 second raid time that
 * these tests shorten to 1 second.
 */
package com.ixbefen.raidmod;

import static com.ixbefen.raidmod.TestHost.*;
import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.class_1937;
import net.minecraft.class_3222;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class RaidTimerTest {
    @AfterEach
    void restore() {
        console("expedition timeraid 60");
    }

    static String bar(class_3222 p) {
        return server().method_3837().getAll().stream().filter(b -> b.getPlayers().contains(p))
                .map(Object::toString).findFirst().orElse(null);
    }

    @Test
    void theBossBarCountsDownAndKillsTheRaiderAtZero() {
        console("expedition timeraid 1");
        onlySpawn("timer_a", 2010, 64, 10);
        class_3222 p = raider("TimerAnna");
        ticks(1);
        // The bar text ends with remaining and total seconds, 1/1 for a 1 second raid.
        assertEquals(text("raid.bossbar", "0:01") + " 1/1", bar(p));
        runFor(1.1);
        assertFalse(p.method_5805());
        assertEquals(text("raid.time_expired"), lastChat(p));
        assertNull(bar(p));
        p.respawn();
        server().quit(p);
    }

    @Test
    void addtimeLengthensTheRaidAndAddtimeclearTakesItBack() {
        console("expedition timeraid 1");
        onlySpawn("timer_b", 2020, 64, 10);
        class_3222 admin = admin("TimerAdmin");
        class_3222 p = raider("TimerBen");
        command(admin, "expedition addtime TimerBen 5");
        command(admin, "expedition addtime TimerBen 5");
        assertEquals(text("addtime.done", "TimerBen", "5", "10"), lastChat(admin));
        ticks(1);
        // Two grants of 5 make 10 extra seconds, so the bar counts 1 + 10 = 11.
        assertEquals(text("raid.bossbar", "0:11") + " 11/11", bar(p));
        runFor(1.1);
        // 1.1 seconds are past the base 1 second but within the 11 in total, so method_5805 is
        // still true.
        assertTrue(p.method_5805());
        command(admin, "expedition addtimeclear TimerBen");
        assertEquals(text("addtime.cleared", "TimerBen"), lastChat(admin));
        ticks(1);
        // Clearing the extra time leaves only the 1 second, which is already used up, so the next
        // tick ends the raid.
        assertFalse(p.method_5805());
        assertEquals(text("raid.time_expired"), lastChat(p));
        p.respawn();
        server().quit(p);
    }

    @Test
    void leavingTheNetherOrDyingEndsTheRaid() {
        onlySpawn("timer_c", 2030, 64, 10);
        class_3222 a = raider("TimerCleo");
        onlySpawn("timer_d", 2040, 64, 10);
        class_3222 b = raider("TimerDan");
        ticks(1);
        assertNotNull(bar(a));
        assertNotNull(bar(b));
        tp(a, class_1937.field_25179, 0.5, 64, 0.5, 0);
        server().kill(b, null);
        ticks(1);
        assertNull(bar(a));
        assertNull(bar(b));
        tp(a, class_1937.field_25180, 2030.5, 64, 10.5, 0);
        ticks(1);
        // Returning to the spawn does not start a new raid timer.
        assertNull(bar(a));
        tp(a, class_1937.field_25179, 0.5, 64, 0.5, 0);
        b.respawn();
        server().quit(a);
        server().quit(b);
    }
}
