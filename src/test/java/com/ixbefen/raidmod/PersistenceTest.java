/*
 * Checks that a raid survives saves, disconnects and a server restart, and what happens when a
 * raider rejoins late or from outside the raid dimension. The first test removes the raider's
 * entry from the overworld RaidPlayerData before each save point and expects that save to restore
 * it. The second lets raiders go offline, changes the limits, and checks each outcome on rejoin.
 */
package com.ixbefen.raidmod;

import static com.ixbefen.raidmod.TestHost.*;
import static org.junit.jupiter.api.Assertions.*;

import com.ixbefen.raidmod.command.RaidCommands;
import com.ixbefen.raidmod.data.RaidPlayerData;

import java.util.UUID;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_3222;

import org.junit.jupiter.api.Test;

class PersistenceTest {
    @Test
    void raidEntryIsSavedAndResumesAfterRestartWithDoorsSpawnsStatsAndPlayerData() {
        class_3222 admin = admin("T4PeAdmin");
        onlySpawn("t4_pe", 4100, 64, 100);
        createDoor(admin, 4110, 64, 100, "2 5 false t4_pe_door");
        server().quit(admin);
        // Set back to 0 in finally so the raised value does not carry into later tests.
        console("expedition servercooldown 60");
        try {
            class_3222 ray = raider("T4PeRay");
            UUID id = ray.method_5667();
            long entry = RaidTimer.getEntryTime(id);
            RaidPlayerData data = RaidCommands.getRaidPlayerData(overworld());
            long last = data.getLastRaidTime(id);
            // each save must write back an entry lost from the stored data
            data.removePlayer(id);
            // 1200 ticks, 60 seconds at 20 ticks per second, pass so the periodic save runs and
            // writes the entry back.
            ticks(1200);
            assertEquals(entry, data.getEntryTime(id));
            data.removePlayer(id);
            server().quit(ray);
            // Disconnecting saves as well, restoring the entry removed just before.
            assertEquals(entry, data.getEntryTime(id));
            data.removePlayer(id);
            restart();
            // The save made during the restart wrote the entry back, so the data object loaded
            // afterwards has it.
            assertEquals(entry, RaidCommands.getRaidPlayerData(overworld()).getEntryTime(id));
            // the offline raider's in-memory raid is dropped, as a real restart would
            ticks(1);
            assertEquals(0, RaidTimer.getEntryTime(id));
            ray = join("T4PeRay");
            // On rejoin the raider is back in the nether with the same entry time, and the last
            // raid time, door, stats and spawn all survived the restart.
            assertSame(nether(), ray.method_37908());
            assertEquals(entry, RaidTimer.getEntryTime(id));
            assertEquals(last, RaidCommands.getRaidPlayerData(overworld()).getLastRaidTime(id));
            assertEquals("t4_pe_door", RaidCommands.getRaidDoorData(nether())
                    .getDoorAt(new class_2338(4110, 64, 100)).orElseThrow().name());
            command(ray, "expedition stat");
            assertTrue(ray.getChat().contains(text("stat.raids", "1")));
            admin = join("T4PeAdmin");
            command(admin, "expedition spawnlist");
            assertEquals(text("spawnlist.line", "1", "t4_pe", "4100", "64", "100"), lastChat(admin));
            tp(ray, class_1937.field_25179, 0.5, 64, 0.5, 0);
            ticks(1);
            server().quit(ray);
            server().quit(admin);
        } finally {
            console("expedition servercooldown 0");
        }
    }

    @Test
    void rejoinKillsWhenTimeRanOutOrAwayTooLongAndEndsTheRaidOutsideTheNether() {
        onlySpawn("t4_pr", 4200, 64, 100);
        class_3222[] raiders = new class_3222[3];
        for (int i = 0; i < 3; i++) {
            // All three raiders use the one spawn, so its cooldown is cleared before each.
            console("expedition spawncooldownclear");
            raiders[i] = raider("T4PeRe" + i);
            server().quit(raiders[i]);
        }
        // Moved while offline, so T4PeRe2 rejoins in field_25179.
        tp(raiders[2], class_1937.field_25179, 0.5, 64, 0.5, 0);
        // Over a second passes with all three offline, enough to exceed both 1 second limits set
        // below.
        runFor(1.1);
        try {
            console("expedition timeraid 1");
            // The 1 second raid time ran out while this raider was offline, so rejoining gives
            // time_expired_offline.
            diesOnRejoin("T4PeRe0", "raid.time_expired_offline");
            console("expedition timeraid 60");
            // The raid time is long again, so only the 1 second offline limit is exceeded.
            config("offline_timeout_seconds", 1);
            diesOnRejoin("T4PeRe1", "raid.absent_too_long");
            class_3222 out = join("T4PeRe2");
            // Rejoining in field_25179 ends the raid and leaves method_5805 true, unlike the two
            // rejoins above.
            ticks(1);
            assertTrue(out.method_5805());
            assertFalse(RaidCommands.getRaidPlayerData(overworld()).isInRaid(out.method_5667()));
            server().quit(out);
        } finally {
            console("expedition timeraid 60");
            config("offline_timeout_seconds", 3600);
        }
    }

    private static void diesOnRejoin(String name, String key) {
        class_3222 player = join(name);
        // The kill does not happen during join but on the next tick.
        assertTrue(player.method_5805());
        ticks(1);
        assertFalse(player.method_5805());
        assertEquals(text(key), lastChat(player));
        server().quit(player);
    }
}
