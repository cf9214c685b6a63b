/*
 * Runs the Nether raid exits once per call to tick. Each call gathers the exit doors (the static
 * door plus any variable exits that have door data) and the raid players in the field_25180 level.
 * It then advances each running countdown, keyed by door position, draws particles, and starts new
 * countdowns at doors with enough players in range and in line of sight. A finished countdown
 * records stats, takes each participant out of the raid through RaidTimer and teleports them to
 * their spawn. A player belongs to at most one countdown, because candidates already in one are
 * filtered out.
 */
package com.ixbefen.raidmod;

import com.ixbefen.raidmod.command.RaidCommands;
import com.ixbefen.raidmod.config.MessagesConfig;
import com.ixbefen.raidmod.config.RaidConfig;
import com.ixbefen.raidmod.data.RaidDoorData;
import com.ixbefen.raidmod.data.RaidVariableExitsData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2390;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.server.MinecraftServer;

import org.joml.Vector3f;

public class RaidExitCountdown {

    /**
     * Allows one countdown per door position; entries are removed only by the removeIf in tick.
     */
    private static final Map<class_2338, ActiveCountdown> activeCountdowns = new HashMap<>();

    /**
     * Participants are fixed when the countdown starts; startTime is in epoch milliseconds.
     */
    private record ActiveCountdown(Set<UUID> playerIds, long startTime) {}

    public static void tick(MinecraftServer server) {
        class_3218 nether = server.method_3847(class_1937.field_25180);
        // While that level is unavailable, nothing runs and no countdown advances.
        if (nether == null) return;

        RaidDoorData doorData = RaidCommands.getRaidDoorData(nether);
        RaidVariableExitsData varData = RaidCommands.getRaidVariableExitsData(nether);
        List<RaidDoorData.DoorEntry> activeDoors = buildActiveExits(doorData, varData);

        // These are the candidates for new countdowns; running countdowns recheck their own
        // participants instead.
        List<class_3222> netherPlayers = server.method_3760().method_14571().stream()
            .filter(p -> p.method_37908().method_27983() == class_1937.field_25180)
            .filter(class_1297::method_5805)
            .filter(p -> RaidTimer.isInRaid(p.method_5667()))
            .toList();

        // 1. Process active countdowns
        long now = System.currentTimeMillis();
        activeCountdowns.entrySet().removeIf(entry -> {
            class_2338 doorPos = entry.getKey();
            ActiveCountdown countdown = entry.getValue();

            RaidDoorData.DoorEntry doorEntry = doorData.getDoorAt(doorPos).orElse(null);
            // A countdown whose door entry is gone is dropped without sending any messages.
            if (doorEntry == null) return true;

            Set<UUID> stillValid = new HashSet<>();
            for (UUID pid : countdown.playerIds) {
                class_3222 p = server.method_3760().method_14602(pid);
                // Staying needs only the distance test, not line of sight, so a player may step
                // behind cover once the countdown has started.
                if (p != null && isPlayerValidAtDoor(p, doorPos, doorEntry.radius(), nether, false)) {
                    stillValid.add(pid);
                }
            }

            // Example: at a door needing 2, if one participant leaves range, stillValid has 1 < 2,
            // so the countdown ends and every online participant, including the one still in
            // range, gets the cancel message.
            if (stillValid.size() < doorEntry.requiredPlayers()) {
                for (UUID pid : countdown.playerIds) {
                    class_3222 p = server.method_3760().method_14602(pid);
                    if (p != null) p.method_7353(MessagesConfig.msg("exit.cancelled"), true);
                }
                return true;
            }

            long elapsed = now - countdown.startTime;
            // Rounding up means the display reaches 0 only at the full time: exitTime 10 with 8200
            // ms elapsed gives ceil(1.8) = 2, 9001 ms gives 1, and 10000 ms gives 0.
            int remainingSeconds = (int) Math.ceil((doorEntry.exitTime() * 1000L - elapsed) / 1000.0);

            if (remainingSeconds <= 0) {
                // Every original participant who is online exits, including one who stepped out of
                // range, as long as enough others stayed valid.
                for (UUID pid : countdown.playerIds) {
                    class_3222 p = server.method_3760().method_14602(pid);
                    if (p != null) {
                        long entryTime = RaidTimer.getEntryTime(pid);
                        // Success stats are recorded only when an entry time above zero is found,
                        // and that time is read before leaveRaid runs.
                        if (entryTime > 0) {
                            RaidStatsTracker.onRaidSuccessExit(p, entryTime);
                        }
                        RaidTimer.leaveRaid(p);
                        teleportToSpawn(p);
                    }
                }
                return true;
            }

            // The red ring is drawn on every tick while the countdown runs.
            if (RaidConfig.get().exit_particles_enabled) {
                spawnBoundaryParticles(nether, doorPos, doorEntry.radius());
            }
            String exitName = doorEntry.name();
            for (UUID pid : countdown.playerIds) {
                class_3222 p = server.method_3760().method_14602(pid);
                if (p != null) {
                    p.method_7353(MessagesConfig.msg("exit.countdown",
                        exitName, String.valueOf(remainingSeconds)), true);
                }
            }

            return false;
        });

        // 2. Spawn ambient particles for all raid exits without active countdown
        Set<class_2338> doorsInCountdown = activeCountdowns.keySet();
        if (RaidConfig.get().exit_particles_enabled && !netherPlayers.isEmpty()) {
            // Ambient particles are drawn only when some raid player is in the level, and only
            // when method_3780 returns a multiple of 10.
            if (server.method_3780() % 10 == 0) {
                for (RaidDoorData.DoorEntry doorEntry : activeDoors) {
                    if (!doorsInCountdown.contains(doorEntry.pos())) {
                        spawnActiveExitParticles(nether, doorEntry.pos(), doorEntry.radius());
                    }
                }
            }
        }

        // 3. Detect new countdowns at free doors
        for (RaidDoorData.DoorEntry doorEntry : activeDoors) {
            if (doorsInCountdown.contains(doorEntry.pos())) continue;

            // New starts need line of sight, and players already in a countdown are skipped;
            // because countdowns started earlier in this loop count too, a player in range of two
            // doors joins only the first one in list order.
            List<class_3222> valid = netherPlayers.stream()
                .filter(p -> isPlayerValidAtDoor(p, doorEntry.pos(), doorEntry.radius(), nether, true))
                .filter(p -> !isInAnyCountdown(p.method_5667()))
                .toList();

            // Only the first requiredPlayers candidates in list order join the countdown; any
            // extra players in range are left out.
            if (valid.size() >= doorEntry.requiredPlayers()) {
                Set<UUID> playerIds = valid.stream()
                    .limit(doorEntry.requiredPlayers())
                    .map(class_1297::method_5667)
                    .collect(Collectors.toSet());
                activeCountdowns.put(doorEntry.pos(),
                    new ActiveCountdown(playerIds, now));
            } else if (valid.size() > 0 && doorEntry.requiredPlayers() >= 2) {
                for (class_3222 p : valid) {
                    p.method_7353(MessagesConfig.msg("exit.need_more",
                        doorEntry.name()), true);
                }
            }
        }
    }

    private static boolean isInAnyCountdown(UUID playerId) {
        return activeCountdowns.values().stream().anyMatch(c -> c.playerIds.contains(playerId));
    }

    public static boolean isPlayerInExitCountdown(UUID playerId) {
        return isInAnyCountdown(playerId);
    }

    private static boolean isPlayerValidAtDoor(class_3222 player, class_2338 doorPos,
                                               int radius, class_3218 level, boolean checkLineOfSight) {
        // These checks are repeated here because running countdowns call this method for players
        // not drawn from netherPlayers.
        if (!RaidTimer.isInRaid(player.method_5667())) return false;
        if (player.method_37908().method_27983() != class_1937.field_25180) return false;
        if (!player.method_5805()) return false;

        // Distances are measured from the center of the door block.
        double cx = doorPos.method_10263() + 0.5;
        double cy = doorPos.method_10264() + 0.5;
        double cz = doorPos.method_10260() + 0.5;

        double dx = player.method_23317() - cx;
        double dy = player.method_23318() - cy;
        double dz = player.method_23321() - cz;
        // Starting a countdown and staying in one both measure 3D distance, so a player who may
        // start may also stay. Example with radius 3: a player 2 blocks out and 3 blocks up may
        // do neither (13 > 9).
        double distSq = dx * dx + dy * dy + dz * dz;
        // radius * radius uses int arithmetic, and the test is inclusive, so a player exactly
        // radius blocks away still counts.
        if (distSq > radius * radius) return false;

        if (!checkLineOfSight) return true;

        // The ray runs from the point given by method_5836(1.0f) on the player to the door center;
        // the door counts as seen only if the hit block is the door block or
        // doorPos.method_10084().
        class_243 from = player.method_5836(1.0f);
        class_243 to = new class_243(cx, cy, cz);
        class_3965 hit = level.method_17742(new class_3959(from, to,
            class_3959.class_3960.field_17558,
            class_3959.class_242.field_1348, player));
        class_2338 hitPos = hit.method_17777();
        return hitPos.equals(doorPos) || hitPos.equals(doorPos.method_10084());
    }

    private static void spawnActiveExitParticles(class_3218 level, class_2338 doorPos, int radius) {
        double cx = doorPos.method_10263() + 0.5;
        double cy = doorPos.method_10264() + 0.5;
        double cz = doorPos.method_10260() + 0.5;
        class_2390 greenDust = new class_2390(new Vector3f(0.2f, 1.0f, 0.2f), 0.8f);

        // Example: radius 3 gives max(10, 9) = 10 points per ring and radius 5 gives 15; with five
        // ring heights, from half a block below the center to 1.5 above it, that makes 50 or 75
        // particles.
        int points = Math.max(10, radius * 3);
        double[] ringHeights = {cy - 0.5, cy, cy + 0.5, cy + 1.0, cy + 1.5};
        for (double ry : ringHeights) {
            for (int i = 0; i < points; i++) {
                double angle = 2 * Math.PI * i / points;
                double x = cx + radius * Math.cos(angle);
                double z = cz + radius * Math.sin(angle);
                level.method_14199(greenDust, x, ry, z, 1, 0.04, 0.04, 0.04, 0.015);
            }
        }

        int vertPoints = Math.max(8, radius * 2);
        // The two small circles use radius 0.8 when the door radius is 1 and 1.2 when it is 2 or
        // more; one lies in the y-z plane through cx and the other in the x-y plane through cz.
        double r = Math.min(radius * 0.8, 1.2);
        for (int i = 0; i < vertPoints; i++) {
            double angle = 2 * Math.PI * i / vertPoints;
            double y = cy + r * Math.cos(angle);
            double z = cz + r * Math.sin(angle);
            level.method_14199(greenDust, cx, y, z, 1, 0.03, 0.03, 0.03, 0.01);
            double x2 = cx + r * Math.cos(angle);
            double y2 = cy + r * Math.sin(angle);
            level.method_14199(greenDust, x2, y2, cz, 1, 0.03, 0.03, 0.03, 0.01);
        }
    }

    private static void spawnBoundaryParticles(class_3218 level, class_2338 doorPos, int radius) {
        double cx = doorPos.method_10263() + 0.5;
        // y gets no +0.5, so this ring sits at the door block's base height, lower than the
        // ambient rings.
        double cy = doorPos.method_10264();
        double cz = doorPos.method_10260() + 0.5;
        class_2390 redDust = new class_2390(new Vector3f(1.0f, 0.0f, 0.0f), 1.0f);

        // Radius 2 gives max(12, 8) = 12 points, and radius 5 gives 20.
        int points = Math.max(12, radius * 4);
        for (int i = 0; i < points; i++) {
            double angle = 2 * Math.PI * i / points;
            double x = cx + radius * Math.cos(angle);
            double z = cz + radius * Math.sin(angle);
            level.method_14199(redDust, x, cy, z, 2, 0.1, 0.1, 0.1, 0.0);
        }
    }

    private static void teleportToSpawn(class_3222 player) {
        class_2338 spawnPos = player.method_26280();
        class_3218 spawnLevel = player.field_13995.method_3847(player.method_26281());
        // The fallback is used only when the stored spawn position or its level is missing; the
        // player lands at the block's X/Z center, with the method_36454 and method_36455 values
        // passed through unchanged.
        if (spawnPos != null && spawnLevel != null) {
            player.method_14251(spawnLevel, spawnPos.method_10263() + 0.5,
                spawnPos.method_10264(), spawnPos.method_10260() + 0.5,
                player.method_36454(), player.method_36455());
        } else {
            class_3218 overworld = player.field_13995.method_3847(class_1937.field_25179);
            // If that level is also missing, the player is not moved but still receives the
            // returned message.
            if (overworld != null) {
                class_2338 overworldSpawn = overworld.method_43126();
                player.method_14251(overworld, overworldSpawn.method_10263() + 0.5,
                    overworldSpawn.method_10264(), overworldSpawn.method_10260() + 0.5,
                    player.method_36454(), player.method_36455());
            }
        }
        player.method_7353(MessagesConfig.msg("exit.returned"), false);
    }

    private static List<RaidDoorData.DoorEntry> buildActiveExits(RaidDoorData doorData,
                                                                 RaidVariableExitsData varData) {
        // Keying the LinkedHashMap by position keeps the static door first and stops a variable
        // exit at the same position from being listed twice; this order decides which door a
        // shared player joins in step 3.
        Map<class_2338, RaidDoorData.DoorEntry> result = new LinkedHashMap<>();
        doorData.getStaticDoor().ifPresent(door -> result.put(door.pos(), door));
        for (class_2338 pos : varData.getVariableExits()) {
            // Variable exit positions with no door entry are skipped.
            doorData.getDoorAt(pos).ifPresent(door -> result.putIfAbsent(door.pos(), door));
        }
        return new ArrayList<>(result.values());
    }
}
