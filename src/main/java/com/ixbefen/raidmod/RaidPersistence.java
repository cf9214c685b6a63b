/*
 * Copies RaidTimer's in-memory raid entries (player UUID to entry time in milliseconds) into the
 * RaidPlayerData held on the field_25179 level, and uses that stored data to resume raids when
 * players rejoin. Saving happens every SAVE_INTERVAL_TICKS, when the server stops, and when a
 * player who is in a raid disconnects. On join, a stored player outside the field_25180 level
 * leaves the raid. Otherwise the raid resumes if time remains, or resumes and the player is then
 * killed.
 */
package com.ixbefen.raidmod;

import com.ixbefen.raidmod.command.RaidCommands;
import com.ixbefen.raidmod.config.MessagesConfig;
import com.ixbefen.raidmod.config.RaidAddTimeConfig;
import com.ixbefen.raidmod.config.RaidConfig;
import com.ixbefen.raidmod.data.RaidPlayerData;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1937;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public class RaidPersistence {

    /**
     * 1200 ticks is one minute at the standard 20 ticks per second.
     */
    private static final int SAVE_INTERVAL_TICKS = 1200;
    /**
     * Counts ticks since the last periodic save and is reset only when a save fires.
     */
    private static int tickCounter = 0;

    public static void tick(MinecraftServer server) {
        tickCounter++;
        if (tickCounter >= SAVE_INTERVAL_TICKS) {
            tickCounter = 0;
            syncAndSave(server);
        }
    }

    public static void onServerStopping(MinecraftServer server) {
        syncAndSave(server);
    }

    private static void syncAndSave(MinecraftServer server) {
        class_3218 overworld = server.method_3847(class_1937.field_25179);
        // If the field_25179 level is not loaded, nothing is merged or written.
        if (overworld == null) return;

        RaidPlayerData data = RaidCommands.getRaidPlayerData(overworld);
        // In-memory raid state wins; stored entries are kept only for players not tracked live
        Map<UUID, Long> merged = new HashMap<>(RaidTimer.getRaidsForPersistence());
        for (Map.Entry<UUID, Long> e : data.getPlayersInRaid().entrySet()) {
            if (!merged.containsKey(e.getKey())) {
                merged.put(e.getKey(), e.getValue());
            }
        }
        data.setAll(merged);
    }

    public static void onPlayerDisconnect(class_3222 player) {
        if (player == null) return;

        RaidConfirmation.CancelResult cancelResult =
                RaidConfirmation.cancel(player.method_5667());
        // The partner is told only when the cancelled confirmation was a paired one that names
        // another player who is still online.
        if (cancelResult.wasPaired() && cancelResult.otherPlayerId() != null) {
            class_3222 other = player.method_5682().method_3760()
                    .method_14602(cancelResult.otherPlayerId());
            if (other != null) {
                other.method_43496(MessagesConfig.msg("paired.disconnect"));
            }
        }

        // A save is triggered only when RaidTimer still counts the leaving player as in a raid, so
        // their entry time is written out while they are offline.
        if (RaidTimer.isInRaid(player.method_5667())) {
            syncAndSave(player.method_5682());
        }
    }

    public static void onPlayerJoin(class_3222 player) {
        MinecraftServer server = player.method_5682();
        if (server == null) return;

        class_3218 overworld = server.method_3847(class_1937.field_25179);
        if (overworld == null) return;

        RaidPlayerData data = RaidCommands.getRaidPlayerData(overworld);
        UUID uuid = player.method_5667();
        if (!data.isInRaid(uuid)) return;

        // A stored raider who logs in outside the field_25180 level is taken out of the raid and
        // is not resumed.
        if (player.method_37908().method_27983() != class_1937.field_25180) {
            RaidTimer.leaveRaid(player);
            return;
        }

        Long entryTime = data.getEntryTime(uuid);
        if (entryTime == null) return;

        long now = System.currentTimeMillis();
        int extraSeconds = RaidAddTimeConfig.get().getExtraSeconds(uuid);
        // Example: raid_time_seconds 600 plus 60 extra seconds gives 660000 ms, and rejoining
        // 700000 ms after entry leaves remainingMs at -40000, so the raid has expired.
        long raidTimeMs = (RaidConfig.get().raid_time_seconds + extraSeconds) * 1000L;
        long remainingMs = raidTimeMs - (now - entryTime);

        long offlineTimeoutMs = RaidConfig.get().offline_timeout_seconds * 1000L;
        // The offline limit is measured from entry time, not from the disconnect, and a value of 0
        // or less turns it off. With a 300 s limit, rejoining 400 s after entry counts as absent
        // too long even if raid time remains.
        boolean absentTooLong = offlineTimeoutMs > 0 && (now - entryTime > offlineTimeoutMs);

        if (remainingMs > 0 && !absentTooLong) {
            RaidTimer.enterRaidWithTime(player, entryTime);
            return;
        }

        // Raid time ran out while offline: restore the raid state, then kill the player
        RaidTimer.enterRaidWithTime(player, entryTime);
        // The kill is queued on the server thread with Float.MAX_VALUE damage, and it checks
        // method_5805 again when it runs.
        player.method_5682().execute(() -> {
            if (player.method_5805()) {
                player.method_5643(player.method_48923().method_48830(), Float.MAX_VALUE);
                player.method_7353(MessagesConfig.msg(absentTooLong ? "raid.absent_too_long" : "raid.time_expired_offline"), false);
            }
        });
    }
}
