package com.ixbefen.raidmod;

import com.ixbefen.raidmod.command.RaidCommands;
import com.ixbefen.raidmod.config.MessagesConfig;
import com.ixbefen.raidmod.config.RaidAddTimeConfig;
import com.ixbefen.raidmod.config.RaidConfig;
import com.ixbefen.raidmod.data.RaidPlayerData;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1259;
import net.minecraft.class_1937;
import net.minecraft.class_2960;
import net.minecraft.class_3002;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Manages raid timers for players using boss bars and player-specific entry times.
 */
public class RaidTimer {
    
    // Track active raids: player UUID -> raid entry
    private static final Map<UUID, RaidEntry> activeRaids = new HashMap<>();

    // Players whose raid state is cleared on the next tick.
    private static final Set<UUID> endedRaids = new HashSet<>();
    
    /**
     * One entry per player. entryTime is wall-clock milliseconds and never changes, so extra time
     * lengthens the total rather than moving the start.
     */
    private static class RaidEntry {
        final long entryTime;
        /**
         * Null until the first tick that shows a bar, and set back to null when bars are turned
         * off.
         */
        class_3002 bossBar;
        
        RaidEntry(long entryTime) {
            this.entryTime = entryTime;
        }
    }
    
    /**
     * Start raid timer for a player.
     */
    public static void enterRaid(class_3222 player) {
        // Uses wall-clock milliseconds, the same clock tick uses for `now`, so a time restored
        // through enterRaidWithTime keeps counting across restarts.
        enterRaidWithTime(player, System.currentTimeMillis());
    }

    /**
     * Start or restore a raid timer with an explicit entry time.
     */
    public static void enterRaidWithTime(class_3222 player, long entryTime) {
        // Clear any pending end mark first. Otherwise the next tick would drop the raid that was
        // just started.
        endedRaids.remove(player.method_5667());
        activeRaids.put(player.method_5667(), new RaidEntry(entryTime));

        // Sync to player data
        syncToPlayerData(player.method_5682(), player.method_5667(), entryTime);
    }

    /**
     * End raid timer for a player.
     */
    public static void leaveRaid(class_3222 player) {
        // Removes both the entry and any end mark, so a mark cannot outlive its entry.
        endedRaids.remove(player.method_5667());
        RaidEntry entry = activeRaids.remove(player.method_5667());
        if (entry != null && entry.bossBar != null) {
            entry.bossBar.method_14094();
            player.field_13995.method_3837().method_12973(entry.bossBar);
        }

        // Sync removal to player data
        syncRemoveFromPlayerData(player.method_5682(), player.method_5667());
    }

    /**
     * End raid state by UUID.
     */
    public static void leaveRaidByUuid(UUID uuid, MinecraftServer server) {
        endedRaids.remove(uuid);
        RaidEntry entry = activeRaids.remove(uuid);
        // With a null server, only the in-memory entry and mark are dropped.
        // syncRemoveFromPlayerData returns early on null, so persisted data stays as it is.
        if (entry != null && entry.bossBar != null && server != null) {
            entry.bossBar.method_14094();
            server.method_3837().method_12973(entry.bossBar);
        }
        syncRemoveFromPlayerData(server, uuid);
    }

    /**
     * Check if a player is currently in a raid session tracked by this class.
     */
    public static boolean isInRaid(UUID uuid) {
        // A player marked as ended keeps an entry until the next tick, but counts as out of the
        // raid at once.
        return activeRaids.containsKey(uuid) && !endedRaids.contains(uuid);
    }

    /**
     * Mark the player's raid as ended and remove its persisted raid state.
     */
    public static void clearPersistentState(class_3222 player) {
        if (player != null) {
            // This only marks the raid. tick removes the entry and its boss bar later, while
            // isInRaid and getEntryTime already treat it as over.
            endedRaids.add(player.method_5667());
            syncRemoveFromPlayerData(player.method_5682(), player.method_5667());
        }
    }

    /**
     * Get entry time for a player, 0 if not in raid.
     */
    public static long getEntryTime(UUID uuid) {
        // 0 also means "not in raid", so a real entry time of 0 cannot be told apart from no raid.
        if (endedRaids.contains(uuid)) return 0;
        RaidEntry e = activeRaids.get(uuid);
        return e != null ? e.entryTime : 0;
    }

    /**
     * Entry times of all raids that have not ended, for persistence.
     */
    public static Map<UUID, Long> getRaidsForPersistence() {
        Map<UUID, Long> out = new HashMap<>();
        for (Map.Entry<UUID, RaidEntry> e : activeRaids.entrySet()) {
            if (!endedRaids.contains(e.getKey())) {
                out.put(e.getKey(), e.getValue().entryTime);
            }
        }
        return out;
    }
    
    /**
     * Sync raid entry to player data manager.
     */
    private static void syncToPlayerData(MinecraftServer server, UUID uuid, long entryTime) {
        // With no server, the raid exists only in memory.
        if (server == null) return;
        
        // Use overworld to access persistent data
        class_3218 overworld = server.method_3847(class_1937.field_25179);
        if (overworld != null) {
            RaidPlayerData data = RaidCommands.getRaidPlayerData(overworld);
            data.setPlayerInRaid(uuid, entryTime);
        }
    }
    
    /**
     * Remove player from raid player data.
     */
    private static void syncRemoveFromPlayerData(MinecraftServer server, UUID uuid) {
        if (server == null) return;
        
        class_3218 overworld = server.method_3847(class_1937.field_25179);
        if (overworld != null) {
            RaidCommands.getRaidPlayerData(overworld).removePlayer(uuid);
        }
    }
    
    /**
     * Updates raid timers and boss bars of all active raids.
     */
    public static void tick(MinecraftServer server) {
        // While no Nether world is loaded, no timer advances and no entry is removed.
        class_3218 nether = server.method_3847(class_1937.field_25180);
        if (nether == null) return;
        
        long now = System.currentTimeMillis();
        
        // Returning true removes the entry. Every branch that returns true also clears that
        // entry's boss bar.
        activeRaids.entrySet().removeIf(entry -> {
            UUID playerId = entry.getKey();
            RaidEntry raid = entry.getValue();
            class_3222 player = server.method_3760().method_14602(playerId);

            // remove() tests for the end mark and clears it in one step.
            if (endedRaids.remove(playerId)) {
                syncRemoveFromPlayerData(server, playerId);
                cleanupBossBar(server, raid);
                return true;
            }
            
            // Player must be online and alive
            if (player == null || !player.method_5805()) {
                // Offline players keep their persisted state; dead players lose it.
                if (player == null) {
                    // The original entry time is saved again, so time spent offline still counts
                    // when the raid resumes.
                    syncToPlayerData(server, playerId, raid.entryTime);
                } else {
                    syncRemoveFromPlayerData(server, playerId);
                }
                cleanupBossBar(server, raid);
                return true;
            }
            
            // Check if in Nether
            if (player.method_37908().method_27983() != class_1937.field_25180) {
                // Being alive but outside the Nether ends the raid and its persisted state.
                syncRemoveFromPlayerData(server, playerId);
                cleanupBossBar(server, raid);
                return true;
            }
            
            // Calculate remaining time
            int raidTimeSeconds = RaidConfig.get().raid_time_seconds + RaidAddTimeConfig.get().getExtraSeconds(playerId);
            long elapsedMs = now - raid.entryTime;
            long remainingMs = (raidTimeSeconds * 1000L) - elapsedMs;
            // Rounds up so the bar shows 1 until the time is fully gone. With a 60 s limit and 59
            // 001 ms elapsed, 999 ms are left, which shows as 1.
            int remainingSeconds = (int) Math.ceil(remainingMs / 1000.0);
            
            if (remainingSeconds <= 0) {
                // Time's up - kill player
                player.method_5643(player.method_48923().method_48830(), Float.MAX_VALUE);
                player.method_7353(MessagesConfig.msg("raid.time_expired"), false);
                // If the damage did not kill, the entry stays, and the kill and the message repeat
                // on every tick.
                if (!player.method_5805()) {
                    endedRaids.remove(playerId);
                    syncRemoveFromPlayerData(server, playerId);
                    cleanupBossBar(server, raid);
                    return true;
                }
                return false;
            }

            // Turning bars off at runtime removes an existing bar. Turning them back on creates a
            // new one.
            if (!RaidConfig.get().bossbar_enabled) {
                if (raid.bossBar != null) {
                    cleanupBossBar(server, raid);
                    raid.bossBar = null;
                }
                return false;
            }
            
            // Update boss bar
            class_3002 bossBar = getOrCreateBossBar(server, raid, playerId);
            // The maximum includes extra seconds, so the fill is remaining time over total time.
            bossBar.method_12956(raidTimeSeconds);
            bossBar.method_12954(remainingSeconds);
            bossBar.method_5413(MessagesConfig.msg("raid.bossbar", formatTime(remainingSeconds)));
            
            return false;
        });
    }
    
    /**
     * The field is not nulled here. An entry that stays in the map must have its field nulled by
     * the caller, as the disabled-bar branch does.
     */
    private static void cleanupBossBar(MinecraftServer server, RaidEntry raid) {
        if (raid.bossBar != null) {
            raid.bossBar.method_14094();
            server.method_3837().method_12973(raid.bossBar);
        }
    }
    
    private static class_3002 getOrCreateBossBar(MinecraftServer server, RaidEntry raid, UUID playerId) {
        if (raid.bossBar == null) {
            // The id contains the player UUID, so each player gets a separate bar.
            class_2960 id = new class_2960(RaidMod.MOD_ID, "raid_" + playerId);
            raid.bossBar = server.method_3837().method_12970(id, MessagesConfig.msg("raid.bossbar_title"));
            raid.bossBar.method_5416(class_1259.class_1260.field_5784);
            raid.bossBar.method_5409(class_1259.class_1261.field_5795);
            raid.bossBar.method_5406(false);
            raid.bossBar.method_5410(false);
            raid.bossBar.method_5411(false);
            
            class_3222 player = server.method_3760().method_14602(playerId);
            if (player != null) {
                raid.bossBar.method_14088(player);
            }
        }
        return raid.bossBar;
    }
    
    /**
     * For example, 125 gives "2:05". Minutes are not capped, so 3725 gives "62:05".
     */
    private static String formatTime(int totalSeconds) {
        int min = totalSeconds / 60;
        int sec = totalSeconds % 60;
        return String.format("%d:%02d", min, sec);
    }
}
