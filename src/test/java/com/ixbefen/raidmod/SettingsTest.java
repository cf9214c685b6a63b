/*
 * Checks the admin setting commands, the reload command and closing raids. The first test runs
 * each setting, compares the reply and the value saved in the RaidConfig file, then tries
 * out-of-range values and expects no change. The second edits the three files on disk and reloads.
 * The third closes and reopens raids. Each test restores the defaults in a finally block.
 */
package com.ixbefen.raidmod;

import static com.ixbefen.raidmod.TestHost.*;
import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixbefen.raidmod.config.MessagesConfig;
import com.ixbefen.raidmod.config.RaidAddTimeConfig;
import com.ixbefen.raidmod.config.RaidConfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import net.minecraft.class_3222;

import org.junit.jupiter.api.Test;

class SettingsTest {
    @Test
    void settingsAreSavedAndBoundsRefused() throws Exception {
        class_3222 admin = admin("T3SetAdmin");
        // Each row holds the subcommand, message key, config field and expected saved value,
        // followed by any further message arguments.
        String[][] runs = {{"timeraid 5", "timeraid.set", "raid_time_seconds", "5"},
                {"servercooldown 2", "servercooldown.set", "raid_cooldown_seconds", "2"},
                {"spawncooldown 7", "spawncooldown.set", "spawn_cooldown_seconds", "7"},
                {"variableexitsinterval 120", "variableexits.set", "variable_exits_interval_seconds", "120", "2"},
                {"availableexits 3", "variableexits.count_set", "available_variable_exits", "3"}};
        try {
            for (String[] run : runs) {
                assertEquals(1, command(admin, "expedition " + run[0]));
                // Message arguments run from index 3 to the end, so the interval row's reply gets
                // both 120 and 2.
                assertEquals(text(run[1], Arrays.copyOfRange(run, 3, run.length)), lastChat(admin));
            }
            JsonObject saved = readJson(RaidConfig.getConfigPath());
            for (String[] run : runs) {
                // Values are compared as strings, so a saved number 5 matches "5".
                assertEquals(run[3], saved.get(run[2]).getAsString(), run[2]);
            }
            for (String bad : new String[] {"timeraid 0", "servercooldown -1", "spawncooldown 0",
                    "variableexitsinterval 59", "availableexits 15"}) {
                // Each value is just past a bound: timeraid and spawncooldown need at least 1
                // while servercooldown accepts 0, the interval needs more than 59, and 15 exits
                // are refused where 3 are accepted.
                assertEquals(0, command(admin, "expedition " + bad), bad);
            }
            // A refused value must leave the saved file exactly as it was.
            assertEquals(saved, readJson(RaidConfig.getConfigPath()));
        } finally {
            for (String reset : new String[] {"timeraid 60", "servercooldown 0", "spawncooldown 300",
                    "variableexitsinterval 1800", "availableexits 2"}) {
                console("expedition " + reset);
            }
            server().quit(admin);
        }
    }

    @Test
    void reloadRereadsTheFiles() throws Exception {
        class_3222 admin = admin("T3ReloadAdmin");
        Path cfg = RaidConfig.getConfigPath();
        Path messages = MessagesConfig.getConfigPath();
        Path addtime = RaidAddTimeConfig.getConfigPath();
        String oldMessages = Files.readString(messages);
        String oldAddtime = Files.readString(addtime);
        try {
            JsonObject config = readJson(cfg);
            config.addProperty("raid_time_seconds", 77);
            Files.writeString(cfg, config.toString());
            JsonObject texts = readJson(messages);
            texts.getAsJsonObject("messages").addProperty("lock.open", "T3 open!");
            Files.writeString(messages, texts.toString());
            // Gives the admin's UUID 40 extra seconds directly in the add-time file.
            Files.writeString(addtime, "{\"player_extra_seconds\":{\"" + admin.method_5667() + "\":40}}");
            for (Path file : new Path[] {cfg, messages, addtime}) {
                // A directory sits at each file's .tmp sibling path, so no file can be created
                // there, yet reload must still read all three files.
                Files.createDirectory(file.resolveSibling(file.getFileName() + ".tmp"));
            }

            command(admin, "expedition reload");
            // The reply shows 77, the raid time edited on disk, so the config file was read again.
            assertEquals(text("reload.done", "77", "0", "300", "2"), lastChat(admin));
            command(admin, "expedition open");
            assertEquals("T3 open!", lastChat(admin));
            command(admin, "expedition addtime T3ReloadAdmin 1");
            // 40 from the file plus 1 gives 41, so the add-time file was read again as well.
            assertEquals(text("addtime.done", "T3ReloadAdmin", "1", "41"), lastChat(admin));
            Files.writeString(addtime, "{ not json");
            command(admin, "expedition reload");
            // Reloading a file that is not valid JSON leaves it as written instead of overwriting
            // it.
            assertEquals("{ not json", Files.readString(addtime));
        } finally {
            Files.writeString(messages, oldMessages);
            Files.writeString(addtime, oldAddtime);
            config("raid_time_seconds", 60);
            server().quit(admin);
        }
    }

    @Test
    void closeTellsAllAndRefusesNonAdmins() {
        class_3222 admin = admin("T3LockAdmin");
        class_3222 player = join("T3LockPlayer");
        onlySpawn("t3_lock", 3500, 64, 150);
        try {
            command(admin, "expedition close");
            assertEquals(text("lock.close"), lastChat(admin));
            assertEquals(text("lock.close"), lastChat(player));
            assertEquals(0, command(player, "expedition"));
            assertEquals(text("error.raids_closed"), lastChat(player));
            // Admins may still start an expedition while raids are closed.
            assertEquals(1, command(admin, "expedition"));
            command(admin, "expedition cancel");
            command(admin, "expedition open");
            assertEquals(text("lock.open"), lastChat(player));
            assertEquals(1, command(player, "expedition"));
            command(player, "expedition cancel");
        } finally {
            console("expedition open");
            server().quit(admin);
            server().quit(player);
        }
    }

    private static JsonObject readJson(Path path) throws Exception {
        return new Gson().fromJson(Files.readString(path), JsonObject.class);
    }
}
