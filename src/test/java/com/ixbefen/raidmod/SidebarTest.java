/*
 * Checks the sidebar shown to raiders: its lines for active exits and the rotation timer, its
 * refresh every 20 ticks, and its removal when the raid ends or the scoreboard setting is off.
 * sidebar returns the lines a player currently sees.
 */
package com.ixbefen.raidmod;

import static com.ixbefen.raidmod.TestHost.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import net.minecraft.class_1937;
import net.minecraft.class_3222;

import org.junit.jupiter.api.Test;

class SidebarTest {
    static List<String> sidebar(class_3222 p) {
        return p.field_13987.getSidebar();
    }

    @Test
    void raidersSeeTheActiveExitsRefreshedEveryInterval() {
        class_3222 admin = admin("SideAdmin");
        console("expedition doorclear");
        createDoor(admin, 2300, 64, 20, "3 1 false SideStatic");
        command(admin, "expedition doorstatic");
        createDoor(admin, 2310, 64, 20, "3 1 true SidePair");
        onlySpawn("side_a", 2300, 64, 60);
        class_3222 p = raider("SideAnna");
        // Advances to the next tick that is a multiple of 20, where the sidebar refreshes; at tick
        // 37, 37 % 20 is 17, so 3 ticks run.
        ticks(20 - server().method_3780() % 20);
        // The false door is listed as single with the static suffix, the true door as paired with
        // an empty suffix, and 30:00 is the 1800 second interval.
        List<String> shown = sidebar(p);
        assertEquals(List.of(text("scoreboard.title"),
                text("scoreboard.exit_line", "SideStatic", text("scoreboard.type_single"),
                        text("scoreboard.static_suffix")),
                text("scoreboard.exit_line", "SidePair", text("scoreboard.type_paired"), ""),
                text("scoreboard.rotation_timer", "30:00")), shown);
        console("expedition doorclear");
        ticks(19);
        // After the doors are cleared, nothing changes for 19 ticks; only the refresh on the 20th
        // tick shows no_active.
        assertEquals(shown, sidebar(p));
        ticks(1);
        assertEquals(List.of(text("scoreboard.title"), text("scoreboard.no_active")), sidebar(p));
        tp(p, class_1937.field_25179, 0.5, 64, 0.5, 0);
        ticks(20);
        assertEquals(List.of(), sidebar(p));
        server().quit(p);
    }

    @Test
    void disablingTheScoreboardRemovesIt() {
        onlySpawn("side_b", 2320, 64, 60);
        class_3222 p = raider("SideBen");
        try {
            ticks(20);
            assertFalse(sidebar(p).isEmpty());
            config("scoreboard_enabled", false);
            // Turning the setting off removes the sidebar on the next tick, without waiting for
            // the refresh.
            ticks(1);
            assertEquals(List.of(), sidebar(p));
        } finally {
            config("scoreboard_enabled", true);
        }
        tp(p, class_1937.field_25179, 0.5, 64, 0.5, 0);
        ticks(1);
        server().quit(p);
    }
}
