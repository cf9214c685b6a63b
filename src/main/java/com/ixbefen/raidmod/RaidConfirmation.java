/*
 * Holds raid starts that wait for player confirmation, either for one player or for a pair sharing
 * a spawn, and reserves that spawn's name while the wait lasts. createSingle and createPaired
 * register a request and reserve the spawn; confirm and cancel resolve it and release the spawn.
 * tick expires stale requests and reservations and messages any affected players who are still
 * online. A paired request is stored under both UUIDs and replaced as a whole whenever either side
 * confirms. Every public method is synchronized on the class, so checks and updates across the
 * three maps happen together.
 */
package com.ixbefen.raidmod;

import com.ixbefen.raidmod.config.MessagesConfig;
import com.ixbefen.raidmod.config.RaidConfig;
import com.ixbefen.raidmod.data.RaidSpawnData;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public class RaidConfirmation {
    /**
     * The timeout is re-read from config on each call; 1000L keeps the product in long arithmetic,
     * so 30 seconds gives 30000 ms.
     */
    private static long timeoutMs() { return RaidConfig.get().confirmation_timeout_seconds * 1000L; }

    private record PendingSingle(UUID playerId, RaidSpawnData.SpawnEntry spawn, long timestamp) {}

    /**
     * The record is immutable, so a confirmation builds a new record and both map entries must be
     * swapped to it.
     */
    private record PendingPaired(UUID playerA, UUID playerB,
                               RaidSpawnData.SpawnEntry spawn,
                               boolean confirmedA, boolean confirmedB,
                               long timestamp) {}

    private static final Map<UUID, PendingSingle> pendingSingle = new ConcurrentHashMap<>();
    private static final Map<UUID, PendingPaired> pendingPairedByPlayer = new ConcurrentHashMap<>();
    /**
     * Maps a spawn name to the epoch millisecond at which its reservation lapses.
     */
    private static final Map<String, Long> reservedSpawns = new ConcurrentHashMap<>();

    public static synchronized void reserveSpawn(String spawnName) {
        reservedSpawns.put(spawnName, System.currentTimeMillis() + timeoutMs());
    }

    public static synchronized void releaseSpawn(String spawnName) {
        reservedSpawns.remove(spawnName);
    }

    public static synchronized boolean isReserved(String spawnName) {
        Long until = reservedSpawns.get(spawnName);
        if (until == null) return false;
        // Reservations lapse lazily: a spawn reserved at 1000 with a 30 s timeout gets until =
        // 31000, so a check at 31000 removes the entry and reports the spawn as free.
        if (System.currentTimeMillis() >= until) {
            reservedSpawns.remove(spawnName);
            return false;
        }
        return true;
    }

    public static synchronized boolean createSingle(UUID playerId, RaidSpawnData.SpawnEntry spawn) {
        // A player may hold at most one request of either kind.
        if (pendingSingle.containsKey(playerId) || pendingPairedByPlayer.containsKey(playerId)) return false;
        if (isReserved(spawn.name())) return false;
        reserveSpawn(spawn.name());
        pendingSingle.put(playerId, new PendingSingle(playerId, spawn, System.currentTimeMillis()));
        return true;
    }

    public static synchronized boolean createPaired(UUID playerA, UUID playerB, RaidSpawnData.SpawnEntry spawn) {
        // Pairing a player with themselves is refused.
        if (playerA.equals(playerB)) return false;
        if (pendingSingle.containsKey(playerA) || pendingSingle.containsKey(playerB)) return false;
        if (pendingPairedByPlayer.containsKey(playerA) || pendingPairedByPlayer.containsKey(playerB)) return false;
        if (isReserved(spawn.name())) return false;
        reserveSpawn(spawn.name());
        PendingPaired p = new PendingPaired(playerA, playerB, spawn, false, false, System.currentTimeMillis());
        pendingPairedByPlayer.put(playerA, p);
        pendingPairedByPlayer.put(playerB, p);
        return true;
    }

    public static synchronized ConfirmResult confirm(UUID playerId) {
        // Try single
        PendingSingle ps = pendingSingle.remove(playerId);
        if (ps != null) {
            releaseSpawn(ps.spawn.name());
            return new ConfirmResult(ConfirmType.EXECUTE_SINGLE, ps.spawn, ps.playerId, null);
        }

        PendingPaired pp = pendingPairedByPlayer.get(playerId);
        // Returns null, not a PENDING result, when the player has nothing waiting.
        if (pp == null) return null;

        // Only the caller's flag is set, so a repeat confirm by the same player leaves the pair
        // PENDING.
        boolean isA = pp.playerA.equals(playerId);
        PendingPaired updated;
        if (isA) updated = new PendingPaired(pp.playerA, pp.playerB, pp.spawn, true, pp.confirmedB, pp.timestamp);
        else updated = new PendingPaired(pp.playerA, pp.playerB, pp.spawn, pp.confirmedA, true, pp.timestamp);

        // Example: A confirms and gets PENDING; when B then confirms, both flags are true, both
        // entries are removed and the spawn is released.
        if (updated.confirmedA && updated.confirmedB) {
            pendingPairedByPlayer.remove(pp.playerA);
            pendingPairedByPlayer.remove(pp.playerB);
            releaseSpawn(pp.spawn.name());
            return new ConfirmResult(ConfirmType.EXECUTE_PAIRED, pp.spawn, pp.playerA, pp.playerB);
        }

        pendingPairedByPlayer.put(pp.playerA, updated);
        pendingPairedByPlayer.put(pp.playerB, updated);
        // PENDING results carry the spawn but no player IDs.
        return new ConfirmResult(ConfirmType.PENDING, pp.spawn, null, null);
    }

    public static synchronized CancelResult cancel(UUID playerId) {
        // Single?
        PendingSingle ps = pendingSingle.remove(playerId);
        if (ps != null) {
            releaseSpawn(ps.spawn.name());
            return new CancelResult(true, false, null);
        }

        // Removing under the caller's ID finds the shared record; both keys are then removed so
        // the partner is not left holding it.
        PendingPaired pp = pendingPairedByPlayer.remove(playerId);
        if (pp == null) return new CancelResult(false, false, null);

        pendingPairedByPlayer.remove(pp.playerA);
        pendingPairedByPlayer.remove(pp.playerB);
        releaseSpawn(pp.spawn.name());

        // The partner's ID is returned so the caller can notify them.
        UUID otherId = pp.playerA.equals(playerId) ? pp.playerB : pp.playerA;
        return new CancelResult(true, true, otherId);
    }

    public static synchronized boolean hasPending(UUID playerId) {
        // A single request counts regardless of its age until tick removes it, while a paired one
        // counts only while it is younger than the timeout.
        if (pendingSingle.containsKey(playerId)) return true;
        PendingPaired pp = pendingPairedByPlayer.get(playerId);
        if (pp == null) return false;
        return (System.currentTimeMillis() - pp.timestamp) < timeoutMs();
    }

    public static synchronized void tick(MinecraftServer server) {
        long now = System.currentTimeMillis();

        pendingSingle.entrySet().removeIf(e -> {
            if (now - e.getValue().timestamp >= timeoutMs()) {
                releaseSpawn(e.getValue().spawn.name());
                class_3222 online = server.method_3760().method_14602(e.getKey());
                if (online != null) {
                    online.method_43496(MessagesConfig.msg("confirm.expired_single"));
                }
                return true;
            }
            return false;
        });

        Set<PendingPaired> toRemove = new HashSet<>();
        // Each pair appears twice among the map's values, and equal records collapse to one entry
        // in the set, so each expired pair is released and messaged only once.
        for (PendingPaired pp : new HashSet<>(pendingPairedByPlayer.values())) {
            if (now - pp.timestamp >= timeoutMs()) toRemove.add(pp);
        }
        for (PendingPaired pp : toRemove) {
            pendingPairedByPlayer.remove(pp.playerA);
            pendingPairedByPlayer.remove(pp.playerB);
            releaseSpawn(pp.spawn.name());
            for (UUID id : List.of(pp.playerA, pp.playerB)) {
                class_3222 player = server.method_3760().method_14602(id);
                if (player != null) {
                    player.method_43496(MessagesConfig.msg("confirm.expired_paired"));
                }
            }
        }

        // Prune expired reservations
        reservedSpawns.entrySet().removeIf(e -> now >= e.getValue());
    }

    public enum ConfirmType { EXECUTE_SINGLE, EXECUTE_PAIRED, PENDING }

    /**
     * playerB is null for EXECUTE_SINGLE, and both IDs are null for PENDING.
     */
    public record ConfirmResult(ConfirmType type, RaidSpawnData.SpawnEntry spawn,
                               UUID playerA, UUID playerB) {}

    /**
     * otherPlayerId is set only when a paired request was cancelled.
     */
    public record CancelResult(boolean hadPending, boolean wasPaired, UUID otherPlayerId) {}
}
