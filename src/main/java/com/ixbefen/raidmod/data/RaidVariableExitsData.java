/*
 * Saves the currently chosen variable exit positions and the wall-clock time they were chosen.
 * setVariableExits shuffles the given doors, keeps at most RaidConfig's available_variable_exits
 * of their positions, and stamps the time. load reads the positions list or, when that list key is
 * absent, up to two legacy single-position keys. method_75 always writes the list form, so data it
 * saves reloads through the list branch.
 */
package com.ixbefen.raidmod.data;

import com.ixbefen.raidmod.config.RaidConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import net.minecraft.class_18;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2512;

public class RaidVariableExitsData extends class_18 {

    private final List<class_2338> positions = new ArrayList<>();

    /**
     * Set by System.currentTimeMillis on each setVariableExits call, then saved and reloaded with
     * the positions.
     */
    private long setTimeMs;

    private static final String POS1_KEY = "pos1";
    private static final String POS2_KEY = "pos2";
    private static final String POSITIONS_KEY = "positions";
    private static final String SET_TIME_KEY = "setTime";

    private static final String DATA_ID = "raidmod_variable_exits";
    /**
     * One Random shared by all instances for the shuffles.
     */
    private static final Random RANDOM = new Random();

    public static RaidVariableExitsData load(class_2487 nbt) {
        RaidVariableExitsData data = new RaidVariableExitsData();
        // method_75 always writes POSITIONS_KEY, so only tags without it take the legacy branch.
        if (nbt.method_10573(POSITIONS_KEY, 9)) {
            class_2499 list = nbt.method_10554(POSITIONS_KEY, 10);
            for (int i = 0; i < list.size(); i++) {
                data.positions.add(class_2512.method_10691(list.method_10602(i)));
            }
        } else {
            // Older format stored at most two fixed positions
            if (nbt.method_10545(POS1_KEY)) {
                data.positions.add(class_2512.method_10691(nbt.method_10562(POS1_KEY)));
            }
            if (nbt.method_10545(POS2_KEY)) {
                data.positions.add(class_2512.method_10691(nbt.method_10562(POS2_KEY)));
            }
        }
        data.setTimeMs = nbt.method_10537(SET_TIME_KEY);
        return data;
    }

    @Override
    public class_2487 method_75(class_2487 nbt) {
        class_2499 list = new class_2499();
        for (class_2338 pos : positions) {
            list.add(class_2512.method_10692(pos));
        }
        nbt.method_10566(POSITIONS_KEY, list);
        nbt.method_10544(SET_TIME_KEY, setTimeMs);
        return nbt;
    }

    public List<class_2338> getVariableExits() {
        // Returns a copy, so callers can't change the stored positions through it.
        return new ArrayList<>(positions);
    }

    public long getSetTimeMs() {
        return setTimeMs;
    }

    public void setVariableExits(List<RaidDoorData.DoorEntry> exits) {
        // Clearing first means an empty exits list leaves no variable exits, yet still updates
        // setTimeMs and calls method_80.
        positions.clear();
        if (!exits.isEmpty()) {
            List<RaidDoorData.DoorEntry> shuffled = new ArrayList<>(exits);
            // Shuffles a copy, so the caller's list keeps its order.
            Collections.shuffle(shuffled, RANDOM);
            int max = RaidConfig.get().available_variable_exits;
            // Example: with 5 doors and a limit of 2, two random door positions are kept; with a
            // limit of 8, all 5 are kept in shuffled order. A negative limit gives a negative
            // count, so none are kept.
            int count = Math.min(max, shuffled.size());
            for (int i = 0; i < count; i++) {
                // Only the door positions are stored, not names, radii or other door fields.
                positions.add(shuffled.get(i).pos());
            }
        }
        setTimeMs = System.currentTimeMillis();
        method_80();
    }

    public static String getDataId() {
        return DATA_ID;
    }
}
