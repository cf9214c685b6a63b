/*
 * Checks who may run admin subcommands: op level 1 is refused, while the raidmod.admin permission
 * node or op level 2 is enough. spawnExists looks up a spawn by name in the nether spawn data to
 * see whether a command took effect.
 */
package com.ixbefen.raidmod;

import static com.ixbefen.raidmod.TestHost.*;
import static org.junit.jupiter.api.Assertions.*;

import com.ixbefen.raidmod.command.RaidCommands;
import com.ixbefen.raidmod.config.RaidConfig;

import me.lucko.fabric.api.permissions.v0.Permissions;

import net.minecraft.class_3222;

import org.junit.jupiter.api.Test;

class PermissionTest {
    private static boolean spawnExists(String name) {
        return RaidCommands.getRaidSpawnData(nether()).getByName(name).isPresent();
    }

    @Test
    void adminCommandsNeedOpLevelTwoOrTheAdminPermission() {
        onlySpawn("t1_perm", 1300, 64, 10);
        class_3222 xena = join("PermXena"), yuri = join("PermYuri");
        try {
            xena.setOpLevel(1);
            assertEquals(0, command(xena, "expedition spawncreate 1310 64 10 t1_perm_x"));
            // The refused player gets Brigadier's generic parse error rather than a raid message,
            // since the subcommand's requirement fails before it can run.
            assertEquals("Incorrect argument for command", lastChat(xena));
            assertFalse(spawnExists("t1_perm_x"));
            assertEquals(0, command(xena, "expedition close"));
            assertTrue(RaidConfig.get().raids_open);

            Permissions.grant(xena.method_5667(), "raidmod.admin");
            assertEquals(1, command(xena, "expedition spawncreate 1310 64 10 t1_perm_x"));
            assertEquals(text("spawn.added", "t1_perm_x", "1310", "64", "10"), lastChat(xena));
            assertTrue(spawnExists("t1_perm_x"));

            yuri.setOpLevel(2);
            assertEquals(1, command(yuri, "expedition spawnremove t1_perm_x"));
            assertEquals(text("spawn.removed", "t1_perm_x"), lastChat(yuri));
            assertFalse(spawnExists("t1_perm_x"));
        } finally {
            // Reopens raids in case close got through, so a failed check cannot leave raids
            // closed.
            console("expedition open");
        }
    }
}
