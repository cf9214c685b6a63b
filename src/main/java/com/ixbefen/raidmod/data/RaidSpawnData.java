/*
 * Saves named spawn points plus one cooldown record per spawn name. load reads both lists,
 * skipping spawn tags that throw and cooldown tags with a blank name, and method_75 writes them
 * back in the same layout. addSpawn keeps names unique, and removeSpawn also drops that name's
 * cooldown so the two stay in step. putCooldown does not check for a spawn, so a cooldown can
 * exist without one. Mutators call method_80 after changing state.
 */
package com.ixbefen.raidmod.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.class_18;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2512;

public class RaidSpawnData extends class_18 {
    /**
     * Kept in insertion order, which getSpawns and getSpawnNames both return.
     */
    private final List<SpawnEntry> spawns = new ArrayList<>();

    /**
     * Keyed by spawn name, matched exactly with equals as in the spawn list.
     */
    private final Map<String, CooldownEntry> cooldowns = new HashMap<>();

    public record SpawnEntry(String name, class_2338 pos) {}

    public record CooldownEntry(long until, long lastProcessed) {}

    private static final String SPAWNS_KEY = "spawns";
    private static final String NAME_KEY = "name";
    private static final String POS_KEY = "pos";
    private static final String COOLDOWNS_KEY = "cooldowns";
    private static final String UNTIL_KEY = "until";
    private static final String PROCESSED_KEY = "processed";
    
    private static final String DATA_ID = "raidmod_spawns";

    public static RaidSpawnData load(class_2487 nbt) {
        RaidSpawnData data = new RaidSpawnData();

        class_2499 spawnsList = nbt.method_10554(SPAWNS_KEY, 10);
        for (int i = 0; i < spawnsList.size(); i++) {
            class_2487 tag = spawnsList.method_10602(i);
            try {
                // load does not check names for uniqueness; a tag list holding one name twice
                // loads both entries, and getByName returns the first.
                String name = tag.method_10558(NAME_KEY);
                class_2338 pos = class_2512.method_10691(tag.method_10562(POS_KEY));
                data.spawns.add(new SpawnEntry(name, pos));
            } catch (Exception e) {
            }
        }

        class_2499 cooldownList = nbt.method_10554(COOLDOWNS_KEY, 10);
        for (int i = 0; i < cooldownList.size(); i++) {
            class_2487 tag = cooldownList.method_10602(i);
            // Cooldown tags are read without a try block. A repeated name keeps the last tag read,
            // because HashMap.put overwrites.
            String name = tag.method_10558(NAME_KEY);
            if (!name.isBlank()) {
                data.cooldowns.put(name, new CooldownEntry(
                        tag.method_10537(UNTIL_KEY),
                        tag.method_10537(PROCESSED_KEY)
                ));
            }
        }

        return data;
    }
    
    @Override
    public class_2487 method_75(class_2487 nbt) {
        class_2499 spawnsList = new class_2499();
        for (SpawnEntry entry : spawns) {
            class_2487 tag = new class_2487();
            tag.method_10582(NAME_KEY, entry.name);
            tag.method_10566(POS_KEY, class_2512.method_10692(entry.pos));
            spawnsList.add(tag);
        }
        nbt.method_10566(SPAWNS_KEY, spawnsList);

        class_2499 cooldownList = new class_2499();
        for (Map.Entry<String, CooldownEntry> entry : cooldowns.entrySet()) {
            class_2487 tag = new class_2487();
            tag.method_10582(NAME_KEY, entry.getKey());
            tag.method_10544(UNTIL_KEY, entry.getValue().until());
            tag.method_10544(PROCESSED_KEY, entry.getValue().lastProcessed());
            cooldownList.add(tag);
        }
        nbt.method_10566(COOLDOWNS_KEY, cooldownList);
        
        return nbt;
    }

    public boolean addSpawn(String name, class_2338 pos) {
        // Names are compared with equals, so case matters; "A" and "a" can both be added.
        if (getByName(name).isPresent()) {
            return false;
        }

        spawns.add(new SpawnEntry(name, pos));
        method_80();
        return true;
    }

    public boolean removeSpawn(String name) {
        // Removes every spawn with this name, then the cooldown under it, and calls method_80
        // once.
        boolean removed = spawns.removeIf(e -> e.name.equals(name));
        if (removed) {
            cooldowns.remove(name);
            method_80();
        }
        return removed;
    }

    public void clear() {
        // Always calls method_80, even when both collections were already empty, unlike
        // clearCooldowns.
        spawns.clear();
        cooldowns.clear();
        method_80();
    }

    public List<SpawnEntry> getSpawns() {
        // Returns a copy, so callers can't change the stored list through it.
        return new ArrayList<>(spawns);
    }

    public Optional<SpawnEntry> getByName(String name) {
        return spawns.stream()
                .filter(e -> e.name.equals(name))
                .findFirst();
    }

    public List<String> getSpawnNames() {
        // Stream.toList gives an unmodifiable list.
        return spawns.stream()
                .map(e -> e.name)
                .toList();
    }

    public boolean isEmpty() {
        return spawns.isEmpty();
    }

    public Map<String, CooldownEntry> getCooldowns() {
        // The map is copied; the CooldownEntry records inside are immutable records.
        return new HashMap<>(cooldowns);
    }

    public CooldownEntry getCooldown(String name) {
        // Returns null when the name has no cooldown.
        return cooldowns.get(name);
    }

    public void putCooldown(String name, long until, long lastProcessed) {
        // Replaces any earlier cooldown stored under the same name.
        cooldowns.put(name, new CooldownEntry(until, lastProcessed));
        method_80();
    }

    public void removeCooldown(String name) {
        if (cooldowns.remove(name) != null) {
            method_80();
        }
    }

    public void clearCooldowns() {
        if (!cooldowns.isEmpty()) {
            cooldowns.clear();
            method_80();
        }
    }

    public static String getDataId() {
        return DATA_ID;
    }
}
