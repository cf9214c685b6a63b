/*
 * Holds extra raid seconds for each player, keyed by the UUID string, in a lazily loaded singleton
 * backed by raidmod_addtime.json in the Fabric config directory. get loads it once, and reload
 * swaps in a fresh copy. Each change made through addExtraSeconds or clearExtraSeconds rewrites
 * the whole file at once via setDirty and save.
 */
package com.ixbefen.raidmod.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ixbefen.raidmod.RaidMod;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;

public class RaidAddTimeConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Null until the first get or reload. References taken before reload keep the old map.
     */
    private static RaidAddTimeConfig INSTANCE;
    
    // UUID (as string) -> extra seconds
    public Map<String, Integer> player_extra_seconds = new HashMap<>();
    
    public static Path getConfigPath() {
        return FabricLoader.getInstance().getConfigDir().resolve("raidmod_addtime.json");
    }
    
    public static RaidAddTimeConfig get() {
        if (INSTANCE == null) {
            INSTANCE = load();
        }
        return INSTANCE;
    }
    
    public static RaidAddTimeConfig load() {
        Path path = getConfigPath();
        if (Files.exists(path)) {
            try (Reader reader = new InputStreamReader(Files.newInputStream(path), StandardCharsets.UTF_8)) {
                RaidAddTimeConfig config = GSON.fromJson(reader, RaidAddTimeConfig.class);
                // A file that parses to null, such as an empty file, or one whose map is null,
                // falls through to the fresh config below, which is saved over it.
                if (config != null && config.player_extra_seconds != null) {
                    // A file that loads is written back, so it is re-formatted on every load. A
                    // failed write-back keeps the loaded data.
                    try {
                        config.save();
                    } catch (RuntimeException e) {
                        RaidMod.LOGGER.error("Failed to save RaidMod extra-time config {}", path, e);
                    }
                    return config;
                }
            } catch (Exception e) {
                // A read or parse error gives an empty config and leaves the file on disk as it is,
                // until the next change saves over it.
                RaidMod.LOGGER.error("Failed to read RaidMod extra-time config {}", path, e);
                return new RaidAddTimeConfig();
            }
        }
        
        // Reached when the file is missing or unusable. A failing save here throws out of load and
        // so out of get.
        RaidAddTimeConfig config = new RaidAddTimeConfig();
        config.save();
        return config;
    }
    
    public void save() {
        Path path = getConfigPath();
        // The JSON is written to raidmod_addtime.json.tmp beside the target and only then moved
        // over it, so a failed write leaves the previous file in place. On IOException the temp
        // file is removed and the error is rethrown unchecked.
        Path temp = path.resolveSibling(path.getFileName() + ".tmp");
        try {
            Files.createDirectories(path.getParent());
            try (Writer writer = new OutputStreamWriter(Files.newOutputStream(temp), StandardCharsets.UTF_8)) {
                GSON.toJson(this, writer);
            }
            try {
                Files.move(temp, path, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException e) {
                Files.move(temp, path, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException e) {
            try {
                Files.deleteIfExists(temp);
            } catch (IOException ignored) {
            }
            throw new RuntimeException("Failed to save RaidAddTime config", e);
        }
    }
    
    public int getExtraSeconds(UUID playerId) {
        Integer v = player_extra_seconds.get(playerId.toString());
        // Negative stored values, which can come from a hand-edited file or a negative add, read
        // as 0.
        return v != null ? Math.max(0, v) : 0;
    }
    
    public void addExtraSeconds(UUID playerId, int seconds) {
        // Adds to the clamped value, so a stored -5 plus 10 gives 10, not 5. The int sum can wrap
        // on very large inputs, and a wrapped negative result reads as 0.
        int current = getExtraSeconds(playerId);
        player_extra_seconds.put(playerId.toString(), current + seconds);
        setDirty();
    }
    
    public boolean clearExtraSeconds(UUID playerId) {
        // Saves only when an entry was present, so clearing an unknown player writes no file.
        boolean removed = player_extra_seconds.remove(playerId.toString()) != null;
        if (removed) {
            setDirty();
        }
        return removed;
    }
    
    private void setDirty() {
        // Saves after the in-memory map has already changed. A save failure reaches the caller as
        // a RuntimeException, while the change stays in memory.
        save();
    }
    
    public static void reload() {
        INSTANCE = load();
    }
}
