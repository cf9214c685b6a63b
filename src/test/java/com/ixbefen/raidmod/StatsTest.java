/*
 * Plays one raid with two players on the shared server and checks the per-player stats shown by
 * stat, top and statclear. An admin wipes all stats, places a single Nether exit door at 4010 64
 * 100 and leaves one spawn. Anna and Ben both start raids there. Per the later kd lines, Ben's
 * death counts as a kill for Anna. Anna then steps up to the door and is returned. The admin's
 * statclear for Ben then removes him from the lookups and rankings.
 */
package com.ixbefen.raidmod;

import static com.ixbefen.raidmod.TestHost.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import net.minecraft.class_1937;
import net.minecraft.class_3222;

import org.junit.jupiter.api.Test;

class StatsTest {
    @Test
    void raidsExitsKillsAndDeathsShowInStatTopAndStatclear() {
        class_3222 admin = admin("T4StAdmin");
        command(admin, "expedition statclear all");
        assertEquals(text("statclear.all"), lastChat(admin));
        console("expedition doorclear");
        createDoor(admin, 4010, 64, 100, "3 1 false t4_st_door");
        tp(admin, class_1937.field_25179, 0.5, 64, 0.5, 0);
        onlySpawn("t4_st", 4000, 64, 100);
        class_3222 anna = raider("T4StAnna");
        // Clears the spawn cooldown so that Ben can also start at the only spawn after Anna.
        console("expedition spawncooldownclear");
        class_3222 ben = raider("T4StBen");
        server().kill(ben, anna);
        // Puts Anna 2.5 blocks south of the door, facing it, and ticks for 1.3 s of wall time so
        // that the exit can finish.
        tp(anna, class_1937.field_25180, 4010.5, 64, 102.5, 180);
        runFor(1.3);
        assertEquals(text("exit.returned"), lastChat(anna));
        // The 1.3 s of ticking gives more than 1000 ms of raid time, yet the stat line still reads
        // 0:00.
        assertTrue(RaidStatsTracker.getStatsData(server()).get(anna.method_5667()).totalTimeMs() >= 1000);

        command(anna, "expedition stat");
        assertEquals(List.of(text("stat.header", "T4StAnna"), text("stat.raids", "1"), text("stat.success", "1"),
                text("stat.time", "0:00"), text("stat.kd", "1", "0")), last(anna, 5));
        // Ben is offline and typed in lower case for the lookup, but the header still shows his
        // stored name, T4StBen.
        server().quit(ben);
        command(anna, "expedition stat t4stben");
        assertEquals(List.of(text("stat.header", "T4StBen"), text("stat.raids", "1"), text("stat.success", "0"),
                text("stat.time", "0:00"), text("stat.kd", "0", "1")), last(anna, 5));
        command(anna, "expedition stat T4StNobody");
        assertEquals(text("stat.player_not_found", "T4StNobody"), lastChat(anna));

        command(anna, "expedition top kill");
        // Checking the header as the second-to-last line proves that the ranking has only Anna's
        // line, since Ben has no kills.
        assertEquals(List.of(text("top.header_kill"), text("top.line", "§6🥇", "T4StAnna", "1")), last(anna, 2));
        command(admin, "expedition statclear T4StBen");
        assertEquals(text("statclear.player", "T4StBen"), lastChat(admin));
        command(anna, "expedition top expedition");
        assertEquals(List.of(text("top.header_raid"), text("top.line", "§6🥇", "T4StAnna", "1")), last(anna, 2));
        command(anna, "expedition stat T4StBen");
        assertEquals(text("stat.player_not_found", "T4StBen"), lastChat(anna));
        console("expedition doorclear");
        server().quit(anna);
        server().quit(admin);
    }

    /**
     * Returns a view of the player's last count chat lines; this throws if fewer lines exist.
     */
    private static List<String> last(class_3222 player, int count) {
        List<String> chat = player.getChat();
        return chat.subList(chat.size() - count, chat.size());
    }
}
