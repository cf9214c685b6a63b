/*
 * Saves two maps keyed by player UUID: each player's raid entry time, and in playerCooldowns each
 * player's last raid time. load reads both lists from the tag and method_75 writes them back. Both
 * lists share one layout, with the long value stored under ENTRY_KEY. Each mutator calls method_80
 * after changing a map; removals do so only when an entry existed.
 */
package com.ixbefen.raidmod.data;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_2499;

public class RaidPlayerData extends class_18 {
    /**
     * Values are whatever long timestamps callers pass in; this class never reads a clock itself.
     */
    private final Map<UUID, Long> playersInRaid = new HashMap<>();
    private final Map<UUID, Long> playerCooldowns = new HashMap<>();

    private static final String PLAYERS_KEY = "players";
    private static final String COOLDOWNS_KEY = "cooldowns";
    private static final String UUID_KEY = "uuid";
    private static final String ENTRY_KEY = "entry";
    
    private static final String DATA_ID = "raidmod_raid_players";
    
    public static RaidPlayerData load(class_2487 nbt) {
        RaidPlayerData data = new RaidPlayerData();

        class_2499 list = nbt.method_10554(PLAYERS_KEY, 10);
        for (int i = 0; i < list.size(); i++) {
            class_2487 tag = list.method_10602(i);
            // UUID.fromString throws on a malformed string, so such a tag is skipped while the
            // other entries still load.
            try {
                UUID uuid = UUID.fromString(tag.method_10558(UUID_KEY));
                long entryTime = tag.method_10537(ENTRY_KEY);
                data.playersInRaid.put(uuid, entryTime);
            } catch (Exception e) {
            }
        }

        class_2499 cooldowns = nbt.method_10554(COOLDOWNS_KEY, 10);
        for (int i = 0; i < cooldowns.size(); i++) {
            class_2487 tag = cooldowns.method_10602(i);
            try {
                UUID uuid = UUID.fromString(tag.method_10558(UUID_KEY));
                // Cooldown tags reuse ENTRY_KEY for the last raid time, so one tag layout serves
                // both lists.
                long lastRaidTime = tag.method_10537(ENTRY_KEY);
                data.playerCooldowns.put(uuid, lastRaidTime);
            } catch (Exception e) {
            }
        }

        return data;
    }
    
    @Override
    public class_2487 method_75(class_2487 nbt) {
        class_2499 list = new class_2499();
        for (Map.Entry<UUID, Long> e : playersInRaid.entrySet()) {
            class_2487 tag = new class_2487();
            tag.method_10582(UUID_KEY, e.getKey().toString());
            tag.method_10544(ENTRY_KEY, e.getValue());
            list.add(tag);
        }
        nbt.method_10566(PLAYERS_KEY, list);
        
        class_2499 cooldowns = new class_2499();
        for (Map.Entry<UUID, Long> e : playerCooldowns.entrySet()) {
            class_2487 tag = new class_2487();
            tag.method_10582(UUID_KEY, e.getKey().toString());
            tag.method_10544(ENTRY_KEY, e.getValue());
            cooldowns.add(tag);
        }
        nbt.method_10566(COOLDOWNS_KEY, cooldowns);
        
        return nbt;
    }
    
    /**
     * Overwrites any earlier entry time stored for the same player.
     */
    public void setPlayerInRaid(UUID uuid, long entryTime) {
        playersInRaid.put(uuid, entryTime);
        method_80();
    }
    
    public void removePlayer(UUID uuid) {
        if (playersInRaid.remove(uuid) != null) {
            method_80();
        }
    }

    /**
     * Replaces the whole in-raid map with the given entries and calls method_80 even when nothing
     * differs.
     */
    public void setAll(Map<UUID, Long> map) {
        playersInRaid.clear();
        playersInRaid.putAll(map);
        method_80();
    }
    
    /**
     * Returns a copy, so callers can't change the stored map through it.
     */
    public Map<UUID, Long> getPlayersInRaid() {
        return new HashMap<>(playersInRaid);
    }
    
    public boolean isInRaid(UUID uuid) {
        return playersInRaid.containsKey(uuid);
    }
    
    /**
     * Returns null, not 0, when the player has no entry; unboxing that result directly would
     * throw.
     */
    public Long getEntryTime(UUID uuid) {
        return playersInRaid.get(uuid);
    }
    
    /**
     * Also returns null when no last raid time is stored for the player.
     */
    public Long getLastRaidTime(UUID uuid) {
        return playerCooldowns.get(uuid);
    }
    
    public void setLastRaidTime(UUID uuid, long timestamp) {
        playerCooldowns.put(uuid, timestamp);
        method_80();
    }

    public void removeLastRaidTime(UUID uuid) {
        if (playerCooldowns.remove(uuid) != null) {
            method_80();
        }
    }

    public static String getDataId() {
        return DATA_ID;
    }
}
