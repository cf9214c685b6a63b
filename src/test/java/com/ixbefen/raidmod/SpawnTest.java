/*
 * Checks the spawn management commands and the spawn cooldown. The first test creates, lists,
 * suggests, removes and clears spawns and checks each reply. The second gives a used spawn a 1
 * second cooldown and checks that the cooldown pauses only while a living player is near the
 * spawn.
 */
package com.ixbefen.raidmod;

import static com.ixbefen.raidmod.TestHost.*;
import static net.minecraft.class_1937.field_25180;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import net.minecraft.class_3222;

import org.junit.jupiter.api.Test;

class SpawnTest {
    @Test
    void adminCreatesListsRemovesAndClearsSpawns() {
        class_3222 admin = admin("T3SpawnAdmin");
        command(admin, "expedition spawnclear");
        assertEquals(0, command(admin, "expedition spawnlist"));
        assertEquals(text("error.no_spawns"), lastChat(admin));
        // Every word after the coordinates forms the name, so names may contain spaces.
        assertEquals(1, command(admin, "expedition spawncreate 3300 64 50 t3 north gate"));
        assertEquals(text("spawn.added", "t3 north gate", "3300", "64", "50"), lastChat(admin));
        command(admin, "expedition spawncreate 3310 70 60 t3b");
        // A name already taken is refused even at other coordinates.
        assertEquals(0, command(admin, "expedition spawncreate 3320 64 50 t3b"));
        assertEquals(text("spawn.exists"), lastChat(admin));
        assertEquals(List.of("t3 north gate", "t3b"), server().getCommandDispatcher()
                .getCompletionSuggestions("expedition spawnremove ", admin.method_5671()));

        int before = admin.getChat().size();
        command(admin, "expedition spawnlist");
        // The list numbers spawns from 1 in the order they were created, after a header giving the
        // count.
        assertEquals(List.of(text("spawnlist.header", "2"), text("spawnlist.line", "1", "t3 north gate", "3300", "64", "50"),
                text("spawnlist.line", "2", "t3b", "3310", "70", "60")), admin.getChat().subList(before, admin.getChat().size()));
        assertEquals(1, command(admin, "expedition spawnremove t3 north gate"));
        assertEquals(text("spawn.removed", "t3 north gate"), lastChat(admin));
        assertEquals(0, command(admin, "expedition spawnremove t3 north gate"));
        assertEquals(text("spawn.not_found"), lastChat(admin));
        command(admin, "expedition spawnclear");
        // Only one spawn was left to clear, so the count is 1.
        assertEquals(text("spawn.cleared", "1"), lastChat(admin));
        server().quit(admin);
    }

    @Test
    void aUsedSpawnRestsAndPausesOnlyWhileALivingPlayerIsNear() {
        class_3222 admin = admin("T3CdAdmin");
        class_3222 other = join("T3CdOther");
        class_3222 walker = join("T3CdWalker");
        class_3222 second = join("T3CdSecond");
        command(admin, "expedition spawncooldown 1");
        onlySpawn("t3_cd", 3400, 64, 100);
        class_3222 raider = raider("T3CdRaider");
        try {
            assertEquals(text("spawncooldown.set", "1"), lastChat(admin));
            assertEquals(0, command(other, "expedition"));
            assertEquals(text("error.no_spawn_consumed"), lastChat(other));
            // 15 blocks off horizontally, far above: still near
            tp(raider, field_25180, 3415.5, 150, 100.5, 0);
            runFor(1.5);
            // 1.5 seconds exceed the 1 second cooldown, yet the spawn is still resting because the
            // raider is near.
            assertEquals(0, command(other, "expedition"));

            server().kill(raider, null);
            tp(walker, field_25180, 3416.5, 64, 100.5, 0);
            // The raider is dead, and the walker stands 16 blocks off in x, one more than the 15
            // that counted as near, so the cooldown runs out.
            runFor(1.5);
            assertEquals(1, command(other, "expedition"));
            command(other, "expedition cancel");

            command(second, "expedition");
            command(second, "expedition confirm");
            // The raid second confirmed starts a fresh cooldown, refusing other again until
            // spawncooldownclear.
            assertEquals(0, command(other, "expedition"));
            command(admin, "expedition spawncooldownclear");
            assertEquals(text("spawncooldown.cleared"), lastChat(admin));
            assertEquals(1, command(other, "expedition"));
            command(other, "expedition cancel");
        } finally {
            console("expedition spawncooldown 300");
            List.of(raider, second, walker).forEach(p -> p.respawn());
            ticks(1);
            List.of(admin, other, raider, second, walker).forEach(p -> server().quit(p));
        }
    }
}
