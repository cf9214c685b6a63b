/*
 * Keeps per-player raid statistics keyed by UUID: last known name, raid count, successful exits,
 * total time in milliseconds, kills and deaths. load and method_75 convert the map to and from a
 * list of tags. Every add method first calls getOrCreate, which inserts a zeroed record or
 * refreshes a changed name. It then stores a new record with one counter raised and calls
 * method_80.
 */
package com.ixbefen.raidmod.data;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_2499;

public class RaidStatsData extends class_18 {
    /**
     * Values are immutable records, so every update replaces the mapped value.
     */
    private final Map<UUID, PlayerStats> stats = new HashMap<>();
    
    public record PlayerStats(String name, int raids, int successExits, long totalTimeMs, int kills, int deaths) {}
    
    private static final String ENTRIES_KEY = "entries";
    private static final String UUID_KEY = "uuid";
    private static final String NAME_KEY = "name";
    private static final String RAIDS_KEY = "raids";
    private static final String SUCCESS_KEY = "success";
    private static final String TIME_KEY = "time";
    private static final String KILLS_KEY = "kills";
    private static final String DEATHS_KEY = "deaths";
    
    private static final String DATA_ID = "raidmod_stats";
    
    public static RaidStatsData load(class_2487 nbt) {
        RaidStatsData data = new RaidStatsData();
        
        class_2499 list = nbt.method_10554(ENTRIES_KEY, 10);
        for (int i = 0; i < list.size(); i++) {
            class_2487 tag = list.method_10602(i);
            // A malformed uuid string skips that entry; a uuid repeated in the list keeps the
            // later tag.
            try {
                UUID uuid = UUID.fromString(tag.method_10558(UUID_KEY));
                String name = tag.method_10558(NAME_KEY);
                int raids = tag.method_10550(RAIDS_KEY);
                int success = tag.method_10550(SUCCESS_KEY);
                long time = tag.method_10537(TIME_KEY);
                int kills = tag.method_10550(KILLS_KEY);
                int deaths = tag.method_10550(DEATHS_KEY);
                
                data.stats.put(uuid, new PlayerStats(name, raids, success, time, kills, deaths));
            } catch (Exception e) {
            }
        }
        
        return data;
    }
    
    @Override
    public class_2487 method_75(class_2487 nbt) {
        class_2499 list = new class_2499();
        
        for (Map.Entry<UUID, PlayerStats> e : stats.entrySet()) {
            class_2487 tag = new class_2487();
            tag.method_10582(UUID_KEY, e.getKey().toString());
            tag.method_10582(NAME_KEY, e.getValue().name);
            tag.method_10569(RAIDS_KEY, e.getValue().raids);
            tag.method_10569(SUCCESS_KEY, e.getValue().successExits);
            tag.method_10544(TIME_KEY, e.getValue().totalTimeMs);
            tag.method_10569(KILLS_KEY, e.getValue().kills);
            tag.method_10569(DEATHS_KEY, e.getValue().deaths);
            list.add(tag);
        }
        
        nbt.method_10566(ENTRIES_KEY, list);
        return nbt;
    }
    
    public PlayerStats getOrCreate(UUID uuid, String name) {
        // Creates a zeroed record when none exists, using "?" if name is null. A different
        // non-null name replaces the stored one, and a null name never overwrites it. method_80
        // runs only when a record was inserted or renamed.
        PlayerStats s = stats.get(uuid);
        
        if (s == null) {
            s = new PlayerStats(name != null ? name : "?", 0, 0, 0L, 0, 0);
            stats.put(uuid, s);
            method_80();
        } else if (name != null && !name.equals(s.name)) {
            s = new PlayerStats(name, s.raids, s.successExits, s.totalTimeMs, s.kills, s.deaths);
            stats.put(uuid, s);
            method_80();
        }
        
        return s;
    }
    
    public PlayerStats get(UUID uuid) {
        return stats.get(uuid);
    }
    
    public void addRaid(UUID uuid, String name) {
        PlayerStats s = getOrCreate(uuid, name);
        // Builds on the record from getOrCreate, so any name refresh is kept; method_80 may run
        // twice per call.
        stats.put(uuid, new PlayerStats(s.name, s.raids + 1, s.successExits, s.totalTimeMs, s.kills, s.deaths));
        method_80();
    }
    
    public void addSuccessExit(UUID uuid, String name, long timeSpentMs) {
        PlayerStats s = getOrCreate(uuid, name);
        // Raises the exit count and the total time together. Example: success 1 and time 60000
        // with timeSpentMs 30000 become success 2 and time 90000.
        stats.put(uuid, new PlayerStats(s.name, s.raids, s.successExits + 1, s.totalTimeMs + timeSpentMs, s.kills, s.deaths));
        method_80();
    }
    
    public void addDeath(UUID uuid, String name) {
        PlayerStats s = getOrCreate(uuid, name);
        stats.put(uuid, new PlayerStats(s.name, s.raids, s.successExits, s.totalTimeMs, s.kills, s.deaths + 1));
        method_80();
    }
    
    public void addKill(UUID uuid, String name) {
        PlayerStats s = getOrCreate(uuid, name);
        stats.put(uuid, new PlayerStats(s.name, s.raids, s.successExits, s.totalTimeMs, s.kills + 1, s.deaths));
        method_80();
    }
    
    public void addTimeSpent(UUID uuid, String name, long timeMs) {
        PlayerStats s = getOrCreate(uuid, name);
        // Adds time without counting an exit, unlike addSuccessExit, which does both.
        stats.put(uuid, new PlayerStats(s.name, s.raids, s.successExits, s.totalTimeMs + timeMs, s.kills, s.deaths));
        method_80();
    }
    
    public Map<UUID, PlayerStats> getAll() {
        // Returns a copy of the map; the records inside are immutable.
        return new HashMap<>(stats);
    }
    
    public void clearAll() {
        // Always calls method_80, even when the map was already empty.
        stats.clear();
        method_80();
    }
    
    public boolean clear(UUID uuid) {
        // Returns whether a record existed; method_80 runs only in that case.
        if (stats.remove(uuid) != null) {
            method_80();
            return true;
        }
        return false;
    }
    
    public boolean clearByName(String name) {
        UUID toRemove = null;
        
        // Matches names case-insensitively and removes only the first match in HashMap iteration
        // order. When two players share a name, which one goes is not fixed.
        for (Map.Entry<UUID, PlayerStats> e : stats.entrySet()) {
            if (e.getValue().name != null && e.getValue().name.equalsIgnoreCase(name)) {
                toRemove = e.getKey();
                break;
            }
        }
        
        if (toRemove != null) {
            stats.remove(toRemove);
            method_80();
            return true;
        }
        
        return false;
    }
    
    public static String getDataId() {
        return DATA_ID;
    }
}
