/*
 * Keeps the stored variable exit positions in the Nether in line with the registered non-static
 * doors, and re-picks them on a timer. Both initialize and tick compare the stored list with
 * min(available_variable_exits, non-static door count) and with hasStalePositions. When either
 * check fails, they pass the full non-static list to setVariableExits. tick also does this once
 * variable_exits_interval_seconds have passed since the stored set time.
 */
package com.ixbefen.raidmod;

import com.ixbefen.raidmod.command.RaidCommands;
import com.ixbefen.raidmod.config.RaidConfig;
import com.ixbefen.raidmod.data.RaidDoorData;
import com.ixbefen.raidmod.data.RaidVariableExitsData;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.server.MinecraftServer;

/**
 * Selects and rotates variable exit doors in the Nether.
 */
public class RaidVariableExits {
    
    /**
     * Initialize variable exits if they are missing or stale.
     */
    public static void initialize(MinecraftServer server, class_3218 nether) {
        initialize(server, nether, false);
    }

    /**
     * With forceRefresh true, the exits are always replaced. Otherwise they are replaced only on a
     * count mismatch or a stale entry; this path ignores the set time and the interval. Example:
     * with 2 configured exits and 1 non-static door, the expected count is 1, so a stored list of
     * 2 causes a refresh.
     */
    public static void initialize(MinecraftServer server, class_3218 nether, boolean forceRefresh) {
        RaidDoorData doorData = RaidCommands.getRaidDoorData(nether);
        RaidVariableExitsData varData = RaidCommands.getRaidVariableExitsData(nether);
        List<RaidDoorData.DoorEntry> nonStatic = doorData.getNonStaticDoors();
        int expectedCount = Math.min(RaidConfig.get().available_variable_exits, nonStatic.size());
        boolean needInit = forceRefresh
            || varData.getVariableExits().size() != expectedCount
            || hasStalePositions(doorData, varData);

        if (needInit) {
            varData.setVariableExits(nonStatic);
        }
    }

    /**
     * A list is stale when a stored position has no door, points at a door now marked static, or
     * names the same door twice. An empty stored list is never stale.
     */
    private static boolean hasStalePositions(RaidDoorData doorData, RaidVariableExitsData varData) {
        Set<class_2338> seen = new HashSet<>();
        for (class_2338 pos : varData.getVariableExits()) {
            RaidDoorData.DoorEntry door = doorData.getDoorAt(pos).orElse(null);
            if (door == null || door.isStatic() || !seen.add(door.pos())) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Rotates the variable exits once the configured interval has passed.
     */
    public static void tick(MinecraftServer server) {
        class_3218 nether = server.method_3847(class_1937.field_25180);
        if (nether == null) return;
        
        RaidDoorData doorData = RaidCommands.getRaidDoorData(nether);
        RaidVariableExitsData varData = RaidCommands.getRaidVariableExitsData(nether);
        
        int intervalSec = RaidConfig.get().variable_exits_interval_seconds;
        long setTime = varData.getSetTimeMs();
        long now = System.currentTimeMillis();
        // Integer division truncates, so 1799.9 seconds counts as 1799 and rotation waits for
        // whole seconds.
        long elapsedSec = (now - setTime) / 1000;
        
        List<RaidDoorData.DoorEntry> nonStatic = doorData.getNonStaticDoors();
        int expectedCount = Math.min(RaidConfig.get().available_variable_exits, nonStatic.size());
        // Initialize if never set or stale
        if (setTime == 0 || varData.getVariableExits().size() != expectedCount || hasStalePositions(doorData, varData)) {
            varData.setVariableExits(nonStatic);
            // Returning here means a tick that repairs the set calls setVariableExits only once,
            // without also testing the interval.
            return;
        }
        
        if (elapsedSec >= intervalSec) {
            // Time to rotate
            if (!nonStatic.isEmpty()) {
                varData.setVariableExits(nonStatic);
            }
        }
    }
}
