/*
 * Holds server-wide raid settings as public fields that Gson maps to raidmod.json in the Fabric
 * config directory, served through a lazily loaded singleton. load validates the parsed values and
 * writes the result back. Any read or parse failure falls back to defaults, which are saved over
 * the file. Each setter clamps its argument, stores it and saves at once. The cooldown bypass list
 * is matched against player UUIDs ignoring case.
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
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;

public class RaidConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Null until get or reload runs. reload replaces it, and references taken earlier keep the old
     * values.
     */
    private static RaidConfig INSTANCE;
    
    // === Timing Settings ===
    
    /** Time player has in the Nether (seconds) */
    public int raid_time_seconds = 60;
    
    /** Raid cooldown (seconds) */
    public int raid_cooldown_seconds = 0;

    /** Spawn cooldown (seconds) */
    public int spawn_cooldown_seconds = 300;
    
    /** How often variable exits switch (seconds) */
    public int variable_exits_interval_seconds = 1800;
    
    /** How many variable exits are active at once (1-14) */
    public int available_variable_exits = 2;
    
    /** Confirmation timeout (seconds) */
    public int confirmation_timeout_seconds = 30;

    /** Offline timeout (seconds) */
    public int offline_timeout_seconds = 3_600;

    /** Radius used when pausing the spawn cooldown */
    public int spawn_cooldown_pause_radius = 15;
    
    // === Display Settings ===
    
    /** Show scoreboard timer */
    public boolean scoreboard_enabled = true;
    
    /** Show boss bar in Nether */
    public boolean bossbar_enabled = true;
    
    /** Spawn particles at exit doors */
    public boolean exit_particles_enabled = true;
    
    /** How often to update scoreboard (ticks) */
    public int scoreboard_update_interval_ticks = 20;

    /** List of UUID strings allowed to bypass raid cooldown (e.g. admins) */
    public List<String> raid_cooldown_bypass_uuids = new ArrayList<>();

    /**
     * Whether raids are open for players to start.
     */
    public boolean raids_open = true;

    /**
     * Whether name tags of players in the Nether are hidden.
     */
    public boolean hide_nether_nametags = true;
    
    // ========== Persistence ==========
    
    public static Path getConfigPath() {
        // Resolved against the Fabric config directory on each call. save puts its temp file,
        // raidmod.json.tmp, beside this path.
        return FabricLoader.getInstance().getConfigDir().resolve("raidmod.json");
    }
    
    public static RaidConfig get() {
        if (INSTANCE == null) {
            INSTANCE = load();
        }
        return INSTANCE;
    }
    
    public static RaidConfig load() {
        Path path = getConfigPath();
        if (Files.exists(path)) {
            try (Reader reader = new InputStreamReader(Files.newInputStream(path), StandardCharsets.UTF_8)) {
                // Gson builds the object through the implicit no-arg constructor, so keys missing
                // from the file keep the field initializers above. The write-back then adds those
                // keys to the file.
                RaidConfig config = GSON.fromJson(reader, RaidConfig.class);
                // A null result, as from an empty file, skips to the defaults below.
                if (config != null) {
                    config.validate();
                    // A failed write-back keeps the loaded values.
                    try {
                        config.save();
                    } catch (RuntimeException e) {
                        RaidMod.LOGGER.error("Failed to save RaidMod config {}", path, e);
                    }
                    return config;
                }
            } catch (Exception e) {
                // A read or parse error does not return here. Execution goes on to the defaults
                // below, which overwrite the unreadable file.
                RaidMod.LOGGER.error("Failed to read RaidMod config {}", path, e);
            }
        }
        
        RaidConfig config = new RaidConfig();
        // An exception from this save is not caught, so it escapes load and get.
        config.save();
        return config;
    }
    
    public void save() {
        Path path = getConfigPath();
        Path temp = path.resolveSibling(path.getFileName() + ".tmp");
        try {
            Files.createDirectories(path.getParent());
            try (Writer writer = new OutputStreamWriter(Files.newOutputStream(temp), StandardCharsets.UTF_8)) {
                GSON.toJson(this, writer);
            }
            moveAtomically(temp, path);
        } catch (IOException e) {
            try {
                Files.deleteIfExists(temp);
            } catch (IOException ignored) {
            }
            throw new RuntimeException("Failed to save RaidMod config", e);
        }
    }

    /**
     * Tries an atomic replace first. It falls back to a plain replacing move where ATOMIC_MOVE is
     * not supported, and other IOExceptions go to the caller.
     */
    static void moveAtomically(Path source, Path target) throws IOException {
        try {
            Files.move(source, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (AtomicMoveNotSupportedException e) {
            Files.move(source, target, StandardCopyOption.REPLACE_EXISTING);
        }
    }
    
    // ========== Modification Methods ==========
    
    public void setRaidTimeSeconds(int seconds) {
        // Clamped to at least 1 second, whereas validate resets values below 1 to the default 60.
        this.raid_time_seconds = Math.max(1, seconds);
        save();
    }
    
    public void setRaidCooldownSeconds(int seconds) {
        this.raid_cooldown_seconds = Math.max(0, seconds);
        save();
    }

    public void setSpawnCooldownSeconds(int seconds) {
        // Clamped to at least 1, while validate resets values below 1 to 300.
        this.spawn_cooldown_seconds = Math.max(1, seconds);
        save();
    }
    
    public void setVariableExitsIntervalSeconds(int seconds) {
        // The setter and validate treat low values differently:
        // setVariableExitsIntervalSeconds(30) stores 60, while a file value of 30 is reset to 1800
        // on load.
        this.variable_exits_interval_seconds = Math.max(60, seconds);
        save();
    }
    
    public void setAvailableVariableExits(int count) {
        // Clamped into 1..14, so 0 becomes 1 and 20 becomes 14; validate uses the same bounds.
        this.available_variable_exits = Math.max(1, Math.min(14, count));
        save();
    }

    public void addRaidCooldownBypass(UUID playerId) {
        // The public list may have been set to null since validation, so it is recreated here
        // before adding.
        if (this.raid_cooldown_bypass_uuids == null) {
            this.raid_cooldown_bypass_uuids = new ArrayList<>();
        }
        String id = playerId.toString();
        // UUID.toString gives lowercase hex, but hand-edited entries may be uppercase, so the
        // duplicate check ignores case. A save happens only when the id is new.
        boolean exists = this.raid_cooldown_bypass_uuids.stream()
            .anyMatch(u -> u != null && u.equalsIgnoreCase(id));
        if (!exists) {
            this.raid_cooldown_bypass_uuids.add(id);
            save();
        }
    }

    public boolean removeRaidCooldownBypass(UUID playerId) {
        if (this.raid_cooldown_bypass_uuids == null) return false;
        // Removes every matching entry, including case variants of the same UUID, and skips null
        // entries.
        boolean removed = this.raid_cooldown_bypass_uuids.removeIf(value ->
            value != null && value.equalsIgnoreCase(playerId.toString()));
        if (removed) {
            save();
        }
        return removed;
    }

    public void setRaidsOpen(boolean open) {
        this.raids_open = open;
        save();
    }

    public void setHideNetherNametags(boolean hide) {
        this.hide_nether_nametags = hide;
        save();
    }

    private void validate() {
        // Most out-of-range values are reset to their default rather than clamped; for example,
        // raid_time_seconds 0 becomes 60. The exception is available_variable_exits, which is
        // clamped to 1..14.
        if (raid_time_seconds < 1) raid_time_seconds = 60;
        if (raid_cooldown_seconds < 0) raid_cooldown_seconds = 0;
        if (spawn_cooldown_seconds < 1) spawn_cooldown_seconds = 300;
        if (variable_exits_interval_seconds < 60) variable_exits_interval_seconds = 1800;
        if (available_variable_exits < 1) available_variable_exits = 1;
        if (available_variable_exits > 14) available_variable_exits = 14;
        // confirmation_timeout_seconds needs at least 5, so 4 becomes 30. offline_timeout_seconds
        // accepts 0 but resets negatives to 3600.
        if (confirmation_timeout_seconds < 5) confirmation_timeout_seconds = 30;
        if (offline_timeout_seconds < 0) offline_timeout_seconds = 3_600;
        if (spawn_cooldown_pause_radius < 0) spawn_cooldown_pause_radius = 15;
        if (scoreboard_update_interval_ticks < 1) scoreboard_update_interval_ticks = 20;
        if (raid_cooldown_bypass_uuids == null) raid_cooldown_bypass_uuids = new ArrayList<>();
    }
    
    public boolean canBypassCooldown(UUID playerId) {
        if (raid_cooldown_bypass_uuids == null) return false;
        String id = playerId.toString();
        // Null entries in the list are skipped rather than matched.
        return raid_cooldown_bypass_uuids.stream()
            .anyMatch(u -> u != null && u.equalsIgnoreCase(id));
    }
    
    public static RaidConfig reload() {
        // Returns the new instance so callers can use the reloaded values directly.
        INSTANCE = load();
        return INSTANCE;
    }
}
