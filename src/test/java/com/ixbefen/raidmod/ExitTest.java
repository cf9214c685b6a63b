/*
 * Covers exit doors end to end. raiderAtDoor clears all doors, creates one static door at z 20 and
 * a single spawn at z 60, and starts a raider there. The tests check particle colours, the
 * action-bar countdown and its cancel, and the return teleport to a set spawn point or to 0.5, 64,
 * 0.5. They also check the success-exit count, sight and 3D radius rules, shared doors that need
 * two raiders, and a marked door that is not active. Each test clears its doors and quits its
 * players afterwards.
 */
package com.ixbefen.raidmod;

import static com.ixbefen.raidmod.TestHost.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;

import com.ixbefen.raidmod.command.RaidCommands;

import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3222;

import org.junit.jupiter.api.Test;

class ExitTest {
    static class_3222 raiderAtDoor(String name, String spawn, int x, String door) {
        // The same admin name is reused, so every test works with the same operator account.
        class_3222 admin = admin("ExitAdmin");
        console("expedition doorclear");
        createDoor(admin, x, 64, 20, door);
        command(admin, "expedition doorstatic");
        onlySpawn(spawn, x, 64, 60);
        return raider(name);
    }

    static void at(class_3222 p, double x, double y, double z) {
        tp(p, class_1937.field_25180, x, y, z, 180);
    }

    /**
     * Returns the latest action-bar text, or null if nothing has been shown yet.
     */
    static String bar(class_3222 p) {
        List<String> a = p.getActionBar();
        return a.isEmpty() ? null : a.get(a.size() - 1);
    }

    static int exits(class_3222 p) {
        // Reads the live stats for the player, so a test can compare counts before and after an
        // exit.
        return RaidStatsTracker.getStatsData(server()).get(p.method_5667()).successExits();
    }

    @Test
    void aRaiderAtTheDoorCountsDownAndReturnsToTheirSpawnPoint() {
        class_3222 p = raiderAtDoor("ExitAnna", "exit_a", 2100, "3 1 false ExitGate");
        p.setSpawnPoint(class_1937.field_25179, new class_2338(7, 70, 7));
        int before = exits(p);
        nether().takeParticles();
        // Ten idle ticks, after draining earlier particles, must show only green: no one is
        // counting down at the door.
        ticks(10);
        Map<String, Integer> idle = nether().takeParticles();
        assertTrue(idle.containsKey("green") && !idle.containsKey("red"), idle.toString());
        // z 22.5 is 2.5 blocks from the door block's edge at z 20, inside radius 3, and facing yaw
        // 180 the player looks at the door.
        at(p, 2100.5, 64, 22.5);
        ticks(2);
        assertEquals(text("exit.countdown", "ExitGate", "1"), bar(p));
        assertTrue(nether().takeParticles().containsKey("red"));
        // At z 27.5 the player is well outside radius 3, so the running countdown is cancelled.
        at(p, 2100.5, 64, 27.5);
        ticks(1);
        assertEquals(text("exit.cancelled"), bar(p));
        at(p, 2100.5, 64, 22.5);
        ticks(1);
        // Slightly more than the 1-second exit time completes the exit started here.
        runFor(1.1);
        assertEquals(text("exit.returned"), lastChat(p));
        assertEquals(before + 1, exits(p));
        assertSame(overworld(), p.method_37908());
        // The set spawn point 7, 70, 7 is used, centred in x and z.
        assertEquals(List.of(7.5, 70.0, 7.5), List.of(p.method_23317(), p.method_23318(), p.method_23321()));
        // Every entry in server().method_3837().getAll() must no longer list the player once the
        // expedition is over.
        assertTrue(server().method_3837().getAll().stream().noneMatch(x -> x.getPlayers().contains(p)));
        console("expedition doorclear");
        server().quit(p);
    }

    @Test
    void aSharedDoorNeedsTwoRaidersAndSendsThemToTheOverworldSpawn() {
        // The true flag makes the door shared. The second raider spawns two blocks over, at 2152.
        class_3222 a = raiderAtDoor("ExitBea", "exit_b", 2150, "3 1 true ExitPair");
        onlySpawn("exit_c", 2152, 64, 60);
        class_3222 b = raider("ExitCarl");
        at(a, 2150.5, 64, 22.5);
        ticks(2);
        // A lone raider on a shared door sees need_more instead of a countdown.
        assertEquals(text("exit.need_more", "ExitPair"), bar(a));
        at(b, 2150.5, 64, 22.5);
        ticks(2);
        runFor(1.1);
        for (class_3222 p : List.of(a, b)) {
            assertTrue(p.getActionBar().contains(text("exit.countdown", "ExitPair", "1")));
            assertEquals(text("exit.returned"), lastChat(p));
            assertSame(overworld(), p.method_37908());
            // Without a set spawn point, both raiders land at 0.5, 64, 0.5.
            assertEquals(List.of(0.5, 64.0, 0.5), List.of(p.method_23317(), p.method_23318(), p.method_23321()));
            server().quit(p);
        }
        console("expedition doorclear");
    }

    @Test
    void startingNeedsSightAndARadiusMeasuredIn3d() {
        // Radius 3 and exit time 5, so a countdown that starts shows "5".
        class_3222 p = raiderAtDoor("ExitDora", "exit_d", 2200, "3 5 false ExitWall");
        // z 23.6 is just beyond the 3-block radius, where 22.5 is inside it.
        at(p, 2200.5, 64, 23.6);
        ticks(2);
        assertNull(bar(p));
        class_2338 stone = new class_2338(2200, 65, 21);
        // A stone block between the player and the door blocks the line of sight, so no countdown
        // starts.
        nether().setBlockState(stone, new class_2680(class_2248.STONE, Map.of()));
        at(p, 2200.5, 64, 22.5);
        ticks(2);
        assertNull(bar(p));
        nether().setBlockState(stone, class_2680.AIR);
        // Three blocks up and about two away in z puts the player roughly 3.6 blocks away in 3D.
        // That is outside radius 3 even though the horizontal distance is inside.
        at(p, 2200.5, 67, 22.5);
        ticks(2);
        assertNull(bar(p));
        at(p, 2200.5, 64, 22.5);
        ticks(2);
        assertEquals(text("exit.countdown", "ExitWall", "5"), bar(p));
        // Leaves field_25180 before the doors are cleared, which ends the countdown.
        tp(p, class_1937.field_25179, 0.5, 64, 0.5, 0);
        ticks(1);
        console("expedition doorclear");
        server().quit(p);
    }

    @Test
    void aMarkedDoorThatIsNotAnActiveExitDoesNothing() {
        class_3222 admin = admin("ExitAdmin");
        console("expedition doorclear");
        createDoor(admin, 2250, 64, 20, "3 5 false ExitOne");
        createDoor(admin, 2260, 64, 20, "3 5 false ExitTwo");
        onlySpawn("exit_e", 2250, 64, 60);
        class_3222 p = raider("ExitEva");
        try {
            // With one active exit, only one of the two doors counts. Which one is read back from
            // the variable exits data.
            console("expedition availableexits 1");
            int on = RaidCommands.getRaidVariableExitsData(nether()).getVariableExits().get(0).method_10263();
            // 4510 minus the active x gives the other door: 4510 - 2250 = 2260 and 4510 - 2260 =
            // 2250.
            at(p, 4510 - on + 0.5, 64, 22.5);
            ticks(2);
            assertNull(bar(p));
            at(p, on + 0.5, 64, 22.5);
            ticks(2);
            assertEquals(text("exit.countdown", on == 2250 ? "ExitOne" : "ExitTwo", "5"), bar(p));
        } finally {
            // Restores the count of 2 even if an assertion failed.
            console("expedition availableexits 2");
        }
        tp(p, class_1937.field_25179, 0.5, 64, 0.5, 0);
        ticks(1);
        console("expedition doorclear");
        server().quit(p);
    }
}
