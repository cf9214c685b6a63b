/*
 * Drives the request flow of the expedition command: a solo request or one with a partner reserves
 * a spawn and sends a prompt, confirm teleports, and cancel, disconnect, death or timeout drop the
 * request and free the spawn. prompt rebuilds the expected flattened chat line. refused checks
 * that a command returned 0 and posted a given message. assertAt checks an exact position in the
 * nether. leave moves players to field_25179 and ticks once so their raids end.
 */
package com.ixbefen.raidmod;

import static com.ixbefen.raidmod.TestHost.*;
import static org.junit.jupiter.api.Assertions.*;

import com.ixbefen.raidmod.command.RaidCommands;

import java.util.Collections;

import net.minecraft.class_1937;
import net.minecraft.class_3222;

import org.junit.jupiter.api.Test;

class RequestTest {
    private static String prompt(String prefix) {
        return prefix + text("confirm.btn_confirm") + text("confirm.or") + text("confirm.btn_cancel")
                + text("confirm.suffix");
    }

    private static void refused(class_3222 player, String command, String key, String... args) {
        assertEquals(0, command(player, command));
        assertEquals(text(key, args), lastChat(player));
    }

    private static void assertAt(class_3222 player, double x, double y, double z) {
        assertSame(nether(), player.method_37908());
        assertEquals(x, player.method_23317());
        assertEquals(y, player.method_23318());
        assertEquals(z, player.method_23321());
    }

    private static void leave(class_3222... players) {
        for (class_3222 p : players) tp(p, class_1937.field_25179, 0.5, 64, 0.5, 0);
        ticks(1);
    }

    @Test
    void expeditionSendsThePromptAndReservesAFreeSpawn() {
        onlySpawn("t1_req_a", 1000, 64, 10);
        class_3222 anna = join("ReqAnna"), bob = join("ReqBob"), carl = join("ReqCarl");
        assertEquals(1, command(anna, "expedition"));
        assertEquals(prompt(text("confirm.single_prefix")), lastChat(anna));
        // The only spawn is reserved by anna's pending request, so bob is refused and also gets
        // no_available_spawns just before the last line.
        refused(bob, "expedition", "error.no_spawn_consumed");
        assertEquals(text("error.no_available_spawns"), bob.getChat().get(bob.getChat().size() - 2));

        console("expedition spawncreate 1010 64 10 t1_req_b");
        refused(anna, "expedition", "error.pending_exists");
        // A second spawn now exists, so bob gets it, while anna, who is already pending, is
        // refused.
        assertEquals(1, command(bob, "expedition"));

        tp(carl, class_1937.field_25180, 1020.5, 64, 10.5, 0);
        // Being in field_25180 without a raid blocks a new request.
        refused(carl, "expedition", "error.no_raid_in_nether");
        leave(carl);
        command(anna, "expedition cancel");
        command(bob, "expedition cancel");
        console("expedition spawnclear");
        // With no spawns at all the message is no_spawns, unlike no_spawn_consumed when every
        // spawn is reserved.
        refused(carl, "expedition", "error.no_spawns");
    }

    @Test
    void withPromptsBothPlayers() {
        onlySpawn("t1_with_a", 1030, 64, 10);
        console("expedition spawncreate 1040 64 10 t1_with_b");
        console("expedition spawncreate 1050 64 10 t1_with_c");
        class_3222 dana = join("ReqDana"), eli = join("ReqEli"), fay = join("ReqFay"), gil = join("ReqGil");
        assertEquals(1, command(dana, "expedition with ReqEli"));
        assertEquals(prompt(text("confirm.paired_inviter", "ReqEli")), lastChat(dana));
        assertEquals(prompt(text("confirm.paired_target", "ReqDana")), lastChat(eli));

        refused(fay, "expedition with ReqFay", "with.self");
        tp(fay, class_1937.field_25180, 1060.5, 64, 10.5, 0);
        refused(gil, "expedition with ReqFay", "with.target_in_nether", "ReqFay");
        leave(fay);
        command(fay, "expedition");
        // A target with a request already, solo like ReqFay or paired like ReqEli, gives
        // with.pending_both.
        refused(gil, "expedition with ReqFay", "with.pending_both");
        refused(gil, "expedition with ReqEli", "with.pending_both");
        refused(dana, "expedition", "error.pending_exists");
        command(dana, "expedition cancel");
        command(fay, "expedition cancel");
    }

    @Test
    void confirmSendsASinglePlayerToTheSpawn() {
        onlySpawn("t1_single", 1060, 64, 10);
        class_3222 gus = join("ReqGus");
        command(gus, "expedition");
        assertEquals(1, command(gus, "expedition confirm"));
        assertEquals(text("raid.teleported_single", "t1_single"), lastChat(gus));
        // Spawn block 1060 64 10 puts the player at 1060.5 65.0 10.5, centred on the block and one
        // above it.
        assertAt(gus, 1060.5, 65.0, 10.5);
        ticks(1);
        var bar = server().method_3837().getAll().stream().filter(b -> b.getPlayers().contains(gus)).findFirst();
        // The 60 second raid time shows as 1:00 and 60/60.
        assertEquals(text("raid.bossbar", "1:00") + " 60/60", bar.orElseThrow().toString());
        assertEquals(1, RaidStatsTracker.getStatsData(server()).get(gus.method_5667()).raids());
        // Using the spawn starts its cooldown, and the stats count one raid.
        assertNotNull(RaidCommands.getRaidSpawnData(nether()).getCooldown("t1_single"));
        leave(gus);
    }

    @Test
    void pairedConfirmWaitsForBothAndFailsWithoutThePartner() {
        onlySpawn("t1_pair_a", 1070, 64, 10);
        class_3222 hana = join("ReqHana"), ivo = join("ReqIvo");
        command(hana, "expedition with ReqIvo");
        assertEquals(1, command(hana, "expedition confirm"));
        assertEquals(text("confirm.pending"), lastChat(hana));
        // The first confirm of a pair only waits; nobody moves until the partner confirms too.
        assertSame(overworld(), hana.method_37908());
        assertEquals(1, command(ivo, "expedition confirm"));
        assertAt(hana, 1070.5, 65.0, 10.5);
        // The partner is placed one block further along x than the inviter, at 1071.5 instead of
        // 1070.5.
        assertAt(ivo, 1071.5, 65.0, 10.5);
        assertEquals(text("raid.teleported_paired", "ReqIvo", "t1_pair_a"), lastChat(hana));
        assertEquals(text("raid.teleported_paired", "ReqHana", "t1_pair_a"), lastChat(ivo));
        leave(hana, ivo);

        // t1_pair_a has just been used and is cooling down, so a fresh spawn is added for the next
        // pair.
        console("expedition spawncreate 1090 64 10 t1_pair_b");

        class_3222 jan = join("ReqJan"), kim = join("ReqKim"), lea = join("ReqLea");
        command(jan, "expedition with ReqKim");
        server().quit(kim);
        assertEquals(text("paired.disconnect"), lastChat(jan));
        // The partner's disconnect dropped the whole request.
        refused(jan, "expedition confirm", "confirm.no_pending");
        command(jan, "expedition with ReqLea");
        command(lea, "expedition confirm");
        server().kill(lea, null);
        // Lea had confirmed, but after being killed she is unavailable, so jan's confirm fails and
        // he stays in the overworld.
        refused(jan, "expedition confirm", "confirm.other_unavailable");
        assertSame(overworld(), jan.method_37908());
        lea.respawn();
    }

    @Test
    void cancelDropsTheRequestAndFreesTheSpawn() {
        onlySpawn("t1_cancel", 1100, 64, 10);
        class_3222 mia = join("ReqMia"), ned = join("ReqNed"), ola = join("ReqOla");
        command(mia, "expedition");
        assertEquals(1, command(mia, "expedition cancel"));
        assertEquals(text("cancel.done"), lastChat(mia));
        refused(mia, "expedition confirm", "confirm.no_pending");
        assertEquals(1, command(ned, "expedition with ReqOla"));
        assertEquals(1, command(ola, "expedition cancel"));
        // Either partner may cancel, and the other is told who did.
        assertEquals(text("cancel.paired", "ReqOla"), lastChat(ned));
        refused(ned, "expedition confirm", "confirm.no_pending");
        refused(ola, "expedition cancel", "confirm.no_pending");
    }

    @Test
    void pendingRequestsExpireAndFreeTheirSpawns() {
        onlySpawn("t1_exp_a", 1110, 64, 10);
        console("expedition spawncreate 1120 64 10 t1_exp_b");
        config("confirmation_timeout_seconds", 5);
        class_3222 pia = join("ReqPia"), quin = join("ReqQuin"), rob = join("ReqRob"), sam = join("ReqSam");
        try {
            command(pia, "expedition");
            command(quin, "expedition with ReqRob");
            command(quin, "expedition confirm");
            // Pia and the pair hold both spawns, so sam is refused.
            refused(sam, "expedition", "error.no_spawn_consumed");
            runFor(5.2);
            assertEquals(text("confirm.expired_single"), lastChat(pia));
            for (class_3222 p : new class_3222[] {quin, rob}) {
                // Each partner gets the paired expiry exactly once, even though quin had already
                // confirmed.
                assertEquals(1, Collections.frequency(p.getChat(), text("confirm.expired_paired")));
            }
            refused(rob, "expedition confirm", "confirm.no_pending");
            // The expiry freed both spawns, so sam and pia can both request again.
            assertEquals(1, command(sam, "expedition"));
            assertEquals(1, command(pia, "expedition"));
            command(sam, "expedition cancel");
            command(pia, "expedition cancel");
        } finally {
            config("confirmation_timeout_seconds", 30);
        }
    }
}
