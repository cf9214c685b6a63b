/*
 * Round-trips each saved-data class by writing it into a fresh tag with method_75 and reading it
 * back with its static load, then compares the getters. It also loads variable exits from a
 * hand-built tag that uses pos1/pos2 keys. The second test writes out-of-range values into the
 * raid config file and expects the saved file to hold corrected values. It then checks that an
 * unparseable file is replaced by the defaults, and it always restores the original file.
 */
package com.ixbefen.raidmod;

import static com.ixbefen.raidmod.TestHost.*;
import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixbefen.raidmod.config.RaidConfig;
import com.ixbefen.raidmod.data.RaidDoorData;
import com.ixbefen.raidmod.data.RaidPlayerData;
import com.ixbefen.raidmod.data.RaidSpawnData;
import com.ixbefen.raidmod.data.RaidStatsData;
import com.ixbefen.raidmod.data.RaidVariableExitsData;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

import net.minecraft.class_18;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2512;

import org.junit.jupiter.api.Test;

class DataTest {
    @Test
    void savedDataReadsBackWhatWasWritten() {
        server();
        // The two doors are one block apart in x, y and z, so they stay distinct entries after the
        // round trip.
        class_2338 a = new class_2338(4500, 64, 10);
        class_2338 b = new class_2338(4501, 70, 11);
        RaidDoorData doors = new RaidDoorData();
        doors.addDoor(a, "T4 Gate", 3, 7, 2, true);
        // Both addDoor forms are stored: the six-argument one with true and the five-argument one.
        doors.addDoor(b, "T4 Side", 1, 1, 1);
        assertEquals(doors.getDoors(), trip(doors, RaidDoorData::load).getDoors());

        RaidSpawnData spawns = new RaidSpawnData();
        spawns.addSpawn("t4_data", a);
        // The timestamps are beyond int range, which checks that they survive as full longs.
        spawns.putCooldown("t4_data", 1_700_000_000_123L, 1_700_000_000_001L);
        RaidSpawnData spawns2 = trip(spawns, RaidSpawnData::load);
        assertEquals(spawns.getSpawns(), spawns2.getSpawns());
        assertEquals(spawns.getCooldowns(), spawns2.getCooldowns());

        UUID u = UUID.randomUUID();
        UUID v = UUID.randomUUID();
        RaidPlayerData players = new RaidPlayerData();
        players.setPlayerInRaid(u, 1_700_000_000_123L);
        players.setLastRaidTime(u, 1_700_000_000_999L);
        // v has a last raid time but was never put in a raid, so only u must appear in
        // getPlayersInRaid after loading.
        players.setLastRaidTime(v, 5L);
        RaidPlayerData players2 = trip(players, RaidPlayerData::load);
        assertEquals(Map.of(u, 1_700_000_000_123L), players2.getPlayersInRaid());
        assertEquals(1_700_000_000_999L, players2.getLastRaidTime(u));
        assertEquals(5L, players2.getLastRaidTime(v));

        RaidStatsData stats = new RaidStatsData();
        // After the loop, u has 4 raids, 3 kills (i = 1, 2, 3) and 2 deaths (i = 2, 3).
        for (int i = 0; i < 4; i++) {
            stats.addRaid(u, "T4Data");
            if (i > 0) stats.addKill(u, "T4Data");
            if (i > 1) stats.addDeath(u, "T4Data");
        }
        // 5_000_000_000 exceeds int range, so the success-exit time must be stored as a long.
        stats.addSuccessExit(u, "T4Data", 5_000_000_000L);
        stats.addDeath(v, "T4Other");
        assertEquals(stats.getAll(), trip(stats, RaidStatsData::load).getAll());

        RaidVariableExitsData exits = new RaidVariableExitsData();
        exits.setVariableExits(doors.getDoors());
        RaidVariableExitsData exits2 = trip(exits, RaidVariableExitsData::load);
        assertEquals(exits.getVariableExits(), exits2.getVariableExits());
        assertEquals(exits.getSetTimeMs(), exits2.getSetTimeMs());
        // The tag is built by hand with numbered pos keys and setTime. load must turn it into the
        // ordered list [a, b] with a set time of 42.
        class_2487 old = new class_2487();
        old.method_10566("pos1", class_2512.method_10692(a));
        old.method_10566("pos2", class_2512.method_10692(b));
        old.method_10544("setTime", 42L);
        RaidVariableExitsData exits3 = RaidVariableExitsData.load(old);
        assertEquals(List.of(a, b), exits3.getVariableExits());
        assertEquals(42L, exits3.getSetTimeMs());
    }

    @Test
    void outOfRangeConfigValuesAreResetAndAnUnreadableFileIsReplacedByDefaults() throws IOException {
        Path path = RaidConfig.getConfigPath();
        String original = Files.readString(path);
        try {
            // Each call writes a bad value and expects the saved file to hold the value after it.
            // For example, available_variable_exits of 20 becomes 14, and 0 becomes 1.
            resets("raid_time_seconds", 0, 60);
            resets("available_variable_exits", 20, 14);
            resets("confirmation_timeout_seconds", 2, 30);
            resets("variable_exits_interval_seconds", 30, 1800);
            resets("spawn_cooldown_pause_radius", -1, 15);
            resets("offline_timeout_seconds", -5, 3600);
            resets("available_variable_exits", 0, 1);
            // Invalid JSON. After the reload the file holds the defaults, in which
            // available_variable_exits is 2.
            Files.writeString(path, "{ not json");
            console("expedition reload");
            assertEquals(2, saved("available_variable_exits"));
        } finally {
            // Puts back the file exactly as it was found and reloads, whatever the assertions did.
            Files.writeString(path, original);
            console("expedition reload");
        }
    }

    /**
     * Writes into an empty tag and feeds the tag that method_75 returns to the loader.
     */
    private static <T extends class_18> T trip(T data, Function<class_2487, T> load) {
        return load.apply(data.method_75(new class_2487()));
    }

    private static void resets(String key, int bad, int expected) throws IOException {
        config(key, bad);
        assertEquals(expected, saved(key), key);
    }

    /**
     * Reads the file on disk rather than the loaded config, so the value checked is the one that
     * was written back.
     */
    private static int saved(String key) throws IOException {
        return new Gson().fromJson(Files.readString(RaidConfig.getConfigPath()), JsonObject.class)
                .get(key).getAsInt();
    }
}
