/*
 * Runs the per-spawn cooldowns stored in RaidSpawnData on the field_25180 level. Each tick, a
 * cooldown's end time is pushed back by the time that passed while any player in that level who
 * passes method_5805 stands within the pause radius. Entries are removed once they expire or once
 * their spawn no longer exists. putOnCooldown starts a cooldown, and isAvailable and
 * getAvailableSpawns compare the stored end time with the clock.
 */
package com.ixbefen.raidmod;

import com.ixbefen.raidmod.command.RaidCommands;
import com.ixbefen.raidmod.config.RaidConfig;
import com.ixbefen.raidmod.data.RaidSpawnData;

import java.util.List;
import java.util.Map;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public class RaidSpawnCooldown {

    public static void tick(MinecraftServer server) {
        class_3218 nether = server.method_3847(class_1937.field_25180);
        if (nether == null) return;

        long now = System.currentTimeMillis();

        List<class_3222> netherPlayers = server.method_3760().method_14571().stream()
                .filter(p -> p.method_37908().method_27983() == class_1937.field_25180)
                .filter(p -> p.method_5805())
                .toList();

        RaidSpawnData spawnData = RaidCommands.getRaidSpawnData(nether);
        Map<String, RaidSpawnData.CooldownEntry> cooldowns = spawnData.getCooldowns();
        if (cooldowns.isEmpty()) return;

        for (var entry : cooldowns.entrySet()) {
            String name = entry.getKey();
            long until = entry.getValue().until();
            long lastProcessed = entry.getValue().lastProcessed();

            // Milliseconds since this entry was last processed. A lastProcessed of 0 gives 0, so a
            // new entry is never extended on its first pass. Example: lastProcessed 1000 and now
            // 1050 give 50 ms.
            long elapsedMs = Math.max(0L, now - (lastProcessed > 0 ? lastProcessed : now));

            RaidSpawnData.SpawnEntry spawn = spawnData.getByName(name).orElse(null);
            if (spawn == null) {
                // A cooldown whose spawn name is no longer registered is dropped.
                spawnData.removeCooldown(name);
                continue;
            }

            boolean hasPlayersNearby = netherPlayers.stream().anyMatch(p ->
                    isInHorizontalRadius(p.method_24515(), spawn.pos(), RaidConfig.get().spawn_cooldown_pause_radius));

            if (hasPlayersNearby) {
                // Cooldown is paused while players are near the spawn
                until += elapsedMs;
            }

            if (now >= until) {
                spawnData.removeCooldown(name);
            } else {
                // Stores now as lastProcessed so the next tick measures only its own elapsed time.
                spawnData.putCooldown(name, until, now);
            }
        }
    }

    /**
     * Compares squared distances on X and Z only, ignoring height. Example: dx 3 and dz 4 give 25,
     * which lies inside a radius of 5.
     */
    private static boolean isInHorizontalRadius(class_2338 first, class_2338 second, int radius) {
        int dx = first.method_10263() - second.method_10263();
        int dz = first.method_10260() - second.method_10260();
        return (dx * dx + dz * dz) <= (radius * radius);
    }

    public static void putOnCooldown(class_3218 nether, String spawnName) {
        // Sets the end time to now plus spawn_cooldown_seconds converted to milliseconds, with
        // lastProcessed set to now.
        long duration = RaidConfig.get().spawn_cooldown_seconds * 1000L;
        long now = System.currentTimeMillis();
        RaidCommands.getRaidSpawnData(nether).putCooldown(spawnName, now + duration, now);
    }

    public static boolean isAvailable(RaidSpawnData spawnData, String spawnName) {
        RaidSpawnData.CooldownEntry cooldown = spawnData.getCooldown(spawnName);
        // A spawn is available when it has no cooldown or its end time has passed. Any pauses are
        // already folded into that end time by tick.
        return cooldown == null || System.currentTimeMillis() >= cooldown.until();
    }

    public static List<RaidSpawnData.SpawnEntry> getAvailableSpawns(RaidSpawnData spawnData) {
        return spawnData.getSpawns().stream()
                .filter(s -> isAvailable(spawnData, s.name()))
                .toList();
    }

    /**
     * Does nothing if the field_25180 level is not loaded.
     */
    public static void clearAllCooldowns(MinecraftServer server) {
        class_3218 nether = server.method_3847(class_1937.field_25180);
        if (nether != null) {
            RaidCommands.getRaidSpawnData(nether).clearCooldowns();
        }
    }
}
