/*
 * Drives the door admin commands as an op player and checks each return code and chat text:
 * outside field_25180, a second door on a marked spot, aiming at air or stone, the static toggle,
 * removal and clearing. The second test works on RaidDoorData directly. A door covers the three
 * blocks from y-1 to y+1, additions whose column overlaps an existing one are refused, and only
 * one door can be static. When a tag is loaded, overlapping and surplus static entries are
 * dropped.
 */
package com.ixbefen.raidmod;

import static com.ixbefen.raidmod.TestHost.*;
import static net.minecraft.class_1937.field_25179;
import static net.minecraft.class_1937.field_25180;
import static org.junit.jupiter.api.Assertions.*;

import com.ixbefen.raidmod.data.RaidDoorData;

import java.util.List;
import java.util.Map;

import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2512;
import net.minecraft.class_2680;
import net.minecraft.class_3222;

import org.junit.jupiter.api.Test;

class DoorTest {
    @Test
    void adminMarksTogglesRemovesAndClearsDoors() {
        class_3222 admin = admin("T3DoorAdmin");
        console("expedition doorclear");
        try {
            // The admin starts outside field_25180, so the command returns 0 with nether_only.
            assertEquals(0, command(admin, "expedition doorcreate 3 1 true T3 Gate"));
            assertEquals(text("error.nether_only"), lastChat(admin));
            // The arguments fill door.created in order: "3", "1", the shared flag (which adds
            // door.shared_suffix), and a name that may contain spaces.
            assertEquals(1, createDoor(admin, 3000, 64, 10, "3 1 true T3 Gate"));
            assertEquals(text("door.created", "T3 Gate", "3", "1", text("door.shared_suffix")), lastChat(admin));
            tp(admin, field_25180, 3000.5, 63, 7.5, 0);
            // From this spot the aim lands on the door just created, so a second create is refused
            // with already_marked.
            assertEquals(0, command(admin, "expedition doorcreate 2 1 false T3 Again"));
            assertEquals(text("door.already_marked"), lastChat(admin));
            // Turning to yaw 180 points the aim at empty air, which both create and remove report
            // as aim_at_door.
            tp(admin, field_25180, 3000.5, 64, 7.5, 180);
            assertEquals(0, command(admin, "expedition doorcreate 2 1 false T3 Air"));
            assertEquals(text("error.aim_at_door"), lastChat(admin));
            assertEquals(0, command(admin, "expedition doorremove"));
            assertEquals(text("error.aim_at_door"), lastChat(admin));
            // A stone block placed in the line of sight gives a block that is not a door, which
            // produces the separate aim_at_door_block message.
            nether().setBlockState(new class_2338(3000, 65, 5), new class_2680(class_2248.STONE, Map.of()));
            assertEquals(0, command(admin, "expedition doorcreate 2 1 false T3 Stone"));
            assertEquals(text("error.aim_at_door_block"), lastChat(admin));

            aimAtDoor(admin, 3000, 64, 10);
            assertEquals(1, command(admin, "expedition doorstatic"));
            assertEquals(text("door.static_on"), lastChat(admin));
            // A second doorstatic on the same door switches the flag back off.
            command(admin, "expedition doorstatic");
            assertEquals(text("door.static_off"), lastChat(admin));
            assertEquals(1, command(admin, "expedition doorremove"));
            assertEquals(text("door.removed"), lastChat(admin));
            // Once the door is removed, both remove and static fall back to no_marked.
            assertEquals(0, command(admin, "expedition doorremove"));
            assertEquals(text("door.no_marked"), lastChat(admin));
            assertEquals(0, command(admin, "expedition doorstatic"));
            assertEquals(text("door.no_marked"), lastChat(admin));

            createDoor(admin, 3000, 64, 10, "2 1 false T3 A");
            // A non-shared door fills {3} with an empty string.
            assertEquals(text("door.created", "T3 A", "2", "1", ""), lastChat(admin));
            createDoor(admin, 3004, 64, 10, "2 1 false T3 B");
            command(admin, "expedition doorclear");
            // Clearing reports how many doors it removed, here the 2 just created.
            assertEquals(text("door.cleared", "2"), lastChat(admin));
        } finally {
            // Returns the admin to field_25179 before quitting, even after a failed assertion.
            tp(admin, field_25179, 0.5, 64, 0.5, 0);
            server().quit(admin);
        }
    }

    @Test
    void doorColumnsOverlapsAndTheSingleStaticDoor() {
        RaidDoorData data = new RaidDoorData();
        class_2338 a = new class_2338(3020, 64, 20);
        assertTrue(data.addDoor(a, "A", 2, 1, 1));
        // A door at y 64 is found from y 63 and y 65 but not from y 66, so it covers y-1 to y+1.
        assertEquals(a, data.getDoorAt(new class_2338(3020, 65, 20)).get().pos());
        assertEquals(a, data.getDoorAt(new class_2338(3020, 63, 20)).get().pos());
        assertTrue(data.getDoorAt(new class_2338(3020, 66, 20)).isEmpty());
        // Doors at y 65, 66 and 62 would cover 64-66, 65-67 and 61-63, each overlapping 63-65, so
        // all are refused.
        assertFalse(data.addDoor(new class_2338(3020, 65, 20), "X", 2, 1, 1));
        assertFalse(data.addDoor(new class_2338(3020, 66, 20), "X", 2, 1, 1));
        assertFalse(data.addDoor(new class_2338(3020, 62, 20), "X", 2, 1, 1));
        // Two blocks away in x the columns do not meet, so B is added.
        assertTrue(data.addDoor(new class_2338(3022, 64, 20), "B", 2, 1, 1, true));
        assertTrue(data.addDoor(new class_2338(3024, 64, 20), "C", 2, 1, 1, true));
        // Adding C as static took the flag away from B.
        assertEquals(List.of("C"), statics(data));
        // A position with no door returns false and leaves the static door unchanged.
        assertFalse(data.setDoorStatic(new class_2338(3040, 64, 20), true));
        assertEquals(List.of("C"), statics(data));
        // Any block of A's column selects A, and making it static moves the flag from C.
        assertTrue(data.setDoorStatic(new class_2338(3020, 65, 20), true));
        assertEquals(List.of("A"), statics(data));

        class_2499 list = new class_2499();
        // Rows are {x, y, static}; names become "L" + x + y, for example L303064. Row two overlaps
        // row one in column 3030 and is dropped. Of the two static rows, only the first, L303264,
        // keeps its flag after load.
        int[][] doors = {{3030, 64, 0}, {3030, 65, 1}, {3032, 64, 1}, {3034, 64, 1}};
        for (int[] d : doors) {
            class_2487 tag = new class_2487();
            tag.method_10566("pos", class_2512.method_10692(new class_2338(d[0], d[1], 20)));
            tag.method_10582("name", "L" + d[0] + d[1]);
            tag.method_10556("static", d[2] == 1);
            list.add(tag);
        }
        class_2487 nbt = new class_2487();
        nbt.method_10566("doors", list);
        RaidDoorData loaded = RaidDoorData.load(nbt);
        assertEquals(List.of("L303064", "L303264", "L303464"),
                loaded.getDoors().stream().map(RaidDoorData.DoorEntry::name).toList());
        assertEquals(List.of("L303264"), statics(loaded));
    }

    private static List<String> statics(RaidDoorData data) {
        return data.getDoors().stream().filter(RaidDoorData.DoorEntry::isStatic).map(RaidDoorData.DoorEntry::name).toList();
    }
}
