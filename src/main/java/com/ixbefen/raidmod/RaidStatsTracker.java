/*
 * Records per-player raid statistics in RaidStatsData on the field_25179 level and passes entries,
 * successful exits, and kills on to RaidEventsAPI. Other code calls the enter, exit, and kill
 * hooks directly. Deaths arrive through Fabric's AFTER_DEATH event once register has been called.
 * The death handler uses RaidTimer to decide whether a death or kill counts, and it clears the
 * victim's persistent raid state last.
 */
package com.ixbefen.raidmod;

import com.ixbefen.raidmod.data.RaidStatsData;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1937;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public class RaidStatsTracker {

    public static void register() {
        ServerLivingEntityEvents.AFTER_DEATH.register(RaidStatsTracker::onEntityDeath);
    }

    public static void onRaidEnter(class_3222 player) {
        MinecraftServer server = player.method_5682();
        if (server == null) return;

        RaidStatsData data = getStatsData(server);
        if (data != null) {
            // Stats are stored under the UUID, and the current name from method_5477 is passed
            // along with it.
            data.addRaid(player.method_5667(), player.method_5477().getString());
        }

        RaidEventsAPI.fireRaidEnter(player);
    }

    public static void onRaidSuccessExit(class_3222 player, long entryTimeMs) {
        MinecraftServer server = player.method_5682();
        if (server == null) return;

        RaidStatsData data = getStatsData(server);
        if (data != null) {
            // Time spent is measured from the entry timestamp to now. Example: entry 1000000 and
            // now 1180000 give 180000 ms.
            long timeSpent = System.currentTimeMillis() - entryTimeMs;
            data.addSuccessExit(player.method_5667(), player.method_5477().getString(), timeSpent);
        }

        RaidEventsAPI.fireRaidExit(player);
    }

    public static void onRaidDeath(class_3222 player, long entryTimeMs) {
        MinecraftServer server = player.method_5682();
        if (server == null) return;

        RaidStatsData data = getStatsData(server);
        if (data != null) {
            // A death records both the death and the time spent, but fires no RaidEventsAPI event.
            long timeSpent = System.currentTimeMillis() - entryTimeMs;
            data.addDeath(player.method_5667(), player.method_5477().getString());
            data.addTimeSpent(player.method_5667(), player.method_5477().getString(), timeSpent);
        }
    }

    public static void onRaidKill(class_3222 killer, class_3222 victim) {
        MinecraftServer server = killer.method_5682();
        // If the killer has no server, neither the stat nor the kill event is recorded.
        if (server == null) return;

        RaidStatsData data = getStatsData(server);
        if (data != null) {
            data.addKill(killer.method_5667(), killer.method_5477().getString());
        }

        RaidEventsAPI.fireRaidKill(killer, victim);
    }

    private static void onEntityDeath(class_1309 entity, class_1282 damageSource) {
        // Deaths of entities that are not class_3222 are ignored.
        if (!(entity instanceof class_3222 victim)) return;

        MinecraftServer server = victim.method_5682();
        if (server == null) return;

        boolean victimInRaid = RaidTimer.isInRaid(victim.method_5667());

        if (victimInRaid) {
            long entryTime = RaidTimer.getEntryTime(victim.method_5667());
            // The death is recorded only when RaidTimer returns a positive entry time.
            if (entryTime > 0) {
                onRaidDeath(victim, entryTime);
            }
        }

        // The entity credited by the damage source; only a class_3222 can count as a raid killer.
        class_1297 killerEntity = damageSource.method_5529();

        // A kill only counts when both players are in the raid
        if (killerEntity instanceof class_3222 killer) {
            if (victimInRaid) {
                if (RaidTimer.isInRaid(killer.method_5667())) {
                    onRaidKill(killer, victim);
                }
            }
        }

        // Cleared last because the checks above read the victim's raid state from RaidTimer.
        if (victimInRaid) {
            RaidTimer.clearPersistentState(victim);
        }
    }

    /**
     * Returns null when the field_25179 level is not loaded, and every caller checks for that.
     */
    public static RaidStatsData getStatsData(MinecraftServer server) {
        class_3218 overworld = server.method_3847(class_1937.field_25179);
        if (overworld == null) return null;

        // Fetches the stored RaidStatsData under getDataId(), loading it with RaidStatsData::load
        // or creating it with the constructor when absent.
        return overworld.method_14178().method_17981()
                .method_17924(
                        RaidStatsData::load,
                        RaidStatsData::new,
                        RaidStatsData.getDataId()
                );
    }
}
