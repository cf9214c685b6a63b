/*
 * Checks how the Nether's variable exits are chosen from the non-static doors under the
 * availableexits cap, and when they are rotated. Three doors fill a cap of 3, and raising the cap
 * keeps the same three. Marking A static drops it from the choice. A refresh stamps a new set
 * time. After a restart the choice is made again on load, and D joins. Two further restarts each
 * load an edited saved setTime. The test then checks that one tick rotates the exits only once the
 * 60 s interval has passed. The finally block restores the cap, the interval and the empty door
 * list, whether the test fails or not.
 */
package com.ixbefen.raidmod;

import static com.ixbefen.raidmod.TestHost.*;
import static com.ixbefen.raidmod.command.RaidCommands.getRaidVariableExitsData;
import static org.junit.jupiter.api.Assertions.*;

import com.ixbefen.raidmod.data.RaidVariableExitsData;

import java.nio.file.Path;
import java.util.Set;

import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_3222;

import org.junit.jupiter.api.Test;

class VariableExitsTest {
    /**
     * Four doors four blocks apart on one row at y 64, z 10, which createDoor puts in the Nether.
     */
    private static final class_2338 A = new class_2338(3600, 64, 10);
    private static final class_2338 B = new class_2338(3604, 64, 10);
    private static final class_2338 C = new class_2338(3608, 64, 10);
    private static final class_2338 D = new class_2338(3612, 64, 10);

    @Test
    void exitsChosenOnLoadCappedAndRotatedAfterTheInterval() throws Exception {
        console("expedition doorclear");
        class_3222 admin = admin("T3ExitAdmin");
        try {
            for (class_2338 door : Set.of(A, B, C)) {
                createDoor(admin, door.method_10263(), 64, 10, "2 1 false T3 Exit");
            }
            command(admin, "expedition availableexits 3");
            assertEquals(text("variableexits.count_set", "3"), lastChat(admin));
            assertEquals(Set.of(A, B, C), chosen());
            command(admin, "expedition availableexits 5");
            assertEquals(Set.of(A, B, C), chosen());
            aimAtDoor(admin, 3600, 64, 10);
            // The admin is standing 2.5 blocks north of A, so doorstatic acts on A.
            command(admin, "expedition doorstatic");
            assertEquals(Set.of(B, C), chosen());

            long before = exits().getSetTimeMs();
            // The 5 ms pause lets the refreshed time exceed the old one on a millisecond clock.
            Thread.sleep(5);
            command(admin, "expedition variableexitsrefresh");
            assertEquals(text("variableexits.refreshed"), lastChat(admin));
            assertTrue(exits().getSetTimeMs() > before);
            command(admin, "expedition variableexitsinterval 60");
            assertEquals(text("variableexits.set", "60", "1"), lastChat(admin));

            createDoor(admin, 3612, 64, 10, "2 1 false T3 Exit");
            long beforeLoad = System.currentTimeMillis();
            restart();
            // The cap is still 5, so all three non-static doors B, C and D are chosen when the
            // world loads.
            assertEquals(Set.of(B, C, D), chosen());
            assertTrue(exits().getSetTimeMs() >= beforeLoad);

            long stale = System.currentTimeMillis() - 59_000;
            restartWithSetTime(stale);
            // A set time 59 s old is under the 60 s interval, so one tick leaves it unchanged.
            ticks(1);
            assertEquals(stale, exits().getSetTimeMs());
            long due = System.currentTimeMillis() - 61_000;
            restartWithSetTime(due);
            // A set time 61 s old is loaded as saved; only the next tick rotates the exits and
            // restamps the time.
            assertEquals(due, exits().getSetTimeMs());
            long beforeTick = System.currentTimeMillis();
            ticks(1);
            assertTrue(exits().getSetTimeMs() >= beforeTick);
            assertEquals(Set.of(B, C, D), chosen());
        } finally {
            console("expedition availableexits 2");
            console("expedition variableexitsinterval 1800");
            console("expedition doorclear");
            // Restarts replaced the server that the first admin joined, so a fresh join on the
            // current server is the one that quits.
            server().quit(admin("T3ExitAdmin"));
        }
    }

    private static RaidVariableExitsData exits() {
        return getRaidVariableExitsData(nether());
    }

    private static Set<class_2338> chosen() {
        return Set.copyOf(exits().getVariableExits());
    }

    /**
     * Overwrites setTime in the Nether's saved variable-exits file while the server is stopped, so
     * the next server loads that time.
     */
    private static void restartWithSetTime(long setTime) {
        restart(() -> {
            Path file = Path.of("world", "the_nether", "raidmod_variable_exits.dat");
            class_2487 nbt = class_2487.read(file);
            nbt.method_10544("setTime", setTime);
            nbt.write(file);
        });
    }
}
