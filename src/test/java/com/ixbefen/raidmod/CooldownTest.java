/*
 * Checks that a finished paired start puts both partners on the server cooldown. A raider on
 * cooldown is then refused a solo request, a paired request they send, and a paired request naming
 * them, each with its own message. The nocd list, the cooldown bypass permission and op level 3
 * each let the raider through, while op level 2 does not. The finally block puts the server
 * cooldown back to 0 and removes the nocd entry so that other tests start clean.
 */
package com.ixbefen.raidmod;

import static com.ixbefen.raidmod.TestHost.*;
import static org.junit.jupiter.api.Assertions.*;

import me.lucko.fabric.api.permissions.v0.Permissions;

import net.minecraft.class_1937;
import net.minecraft.class_3222;

import org.junit.jupiter.api.Test;

class CooldownTest {
    /**
     * The command must return 0, and the last chat line must equal the formatted text for key and
     * args.
     */
    private static void refused(class_3222 player, String command, String key, String... args) {
        assertEquals(0, command(player, command));
        assertEquals(text(key, args), lastChat(player));
    }

    private static void accepted(class_3222 player) {
        // The last chat line becomes the assertion message if the command fails. The cancel
        // afterwards clears the pending request so the next attempt is not refused with
        // pending_exists.
        assertEquals(1, command(player, "expedition"), lastChat(player));
        command(player, "expedition cancel");
    }

    @Test
    void aRaiderWaitsOutTheCooldownUnlessBypassed() {
        onlySpawn("t1_cd", 1200, 64, 10);
        console("expedition servercooldown 2");
        class_3222 una = join("CdUna"), vic = join("CdVic"), wes = join("CdWes");
        try {
            command(una, "expedition with CdVic");
            command(una, "expedition confirm");
            command(vic, "expedition confirm");
            // Both partners are moved to field_25179 at 0.5, 64, 0.5, and one tick lets the mod
            // process the move.
            for (class_3222 p : new class_3222[] {una, vic}) tp(p, class_1937.field_25179, 0.5, 64, 0.5, 0);
            ticks(1);
            // Clears the spawn-point cooldowns so that the single spawn t1_cd cannot be the reason
            // for a later refusal.
            console("expedition spawncooldownclear");

            // The cooldown is 2 seconds and barely any time has passed, so the message carries
            // "2".
            refused(una, "expedition", "error.cooldown", "2");
            refused(una, "expedition with CdWes", "with.cooldown_self");
            refused(wes, "expedition with CdUna", "with.cooldown_target", "CdUna");

            console("expedition nocd CdUna");
            accepted(una);
            // Bypassing also counts when the raider is the target of another player's paired
            // request.
            assertEquals(1, command(wes, "expedition with CdUna"));
            command(wes, "expedition cancel");
            console("expedition nocdremove CdUna");
            refused(una, "expedition", "error.cooldown", "2");
            Permissions.grant(una.method_5667(), "raidmod.cooldown.bypass");
            accepted(una);

            // Op level 2 is still refused and level 3 passes, so the bypass starts at level 3.
            vic.setOpLevel(2);
            refused(vic, "expedition", "error.cooldown", "2");
            vic.setOpLevel(3);
            accepted(vic);
            vic.setOpLevel(0);
            // Two seconds of simulated time use up the 2-second cooldown, so even without any
            // bypass the next request is accepted.
            runFor(2);
            accepted(vic);
        } finally {
            console("expedition servercooldown 0");
            console("expedition nocdremove CdUna");
        }
    }
}
