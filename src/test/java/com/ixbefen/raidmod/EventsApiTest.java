/*
 * Registers six callbacks once for the class through RaidEventsAPI. For each of enter, kill and
 * exit, a throwing callback comes first and a recording callback second, so the recorded list
 * proves that one failing callback does not stop later ones. Both only act on players whose name
 * starts with "Api", so players from other tests add nothing. One test records an enter and then a
 * successful exit through a static door. The other checks that only a raider killed by a raider
 * produces a kill event.
 */
package com.ixbefen.raidmod;

import static com.ixbefen.raidmod.TestHost.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1937;
import net.minecraft.class_3222;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class EventsApiTest {
    /**
     * Shared by both tests and cleared at the start of each one, because callbacks cannot be
     * unregistered here.
     */
    static final List<String> events = new ArrayList<>();

    static String name(class_3222 p) {
        return p.method_5477().getString();
    }

    static boolean ours(class_3222 p) {
        return name(p).startsWith("Api");
    }

    static void fail(class_3222 p) {
        // Throws only for this class's players, so other tests never see the failure.
        if (ours(p)) throw new IllegalStateException("callback failed");
    }

    @BeforeAll
    static void register() {
        RaidEventsAPI.onRaidEnter(EventsApiTest::fail);
        RaidEventsAPI.onRaidEnter(p -> { if (ours(p)) events.add("enter " + name(p)); });
        // In a kill callback, k is the killer and v the victim, as the recorded "kill ApiBen
        // ApiCid" shows.
        RaidEventsAPI.onRaidKill((k, v) -> fail(v));
        RaidEventsAPI.onRaidKill((k, v) -> { if (ours(v)) events.add("kill " + name(k) + " " + name(v)); });
        RaidEventsAPI.onRaidExit(EventsApiTest::fail);
        RaidEventsAPI.onRaidExit(p -> { if (ours(p)) events.add("exit " + name(p)); });
    }

    @Test
    void enterAndSuccessfulExitReachEveryCallback() {
        events.clear();
        class_3222 admin = admin("ApiAdmin");
        console("expedition doorclear");
        createDoor(admin, 2500, 64, 20, "3 1 false ApiGate");
        command(admin, "expedition doorstatic");
        onlySpawn("api_a", 2500, 64, 60);
        class_3222 p = raider("ApiAnna");
        assertEquals(List.of("enter ApiAnna"), events);
        tp(p, class_1937.field_25180, 2500.5, 64, 22.5, 180);
        ticks(1);
        // Slightly more than the 1-second exit time set in "3 1 false", so the exit completes.
        runFor(1.1);
        assertEquals(List.of("enter ApiAnna", "exit ApiAnna"), events);
        console("expedition doorclear");
        server().quit(p);
    }

    @Test
    void onlyARaiderKilledByARaiderIsAKill() {
        events.clear();
        onlySpawn("api_b", 2510, 64, 60);
        class_3222 ben = raider("ApiBen");
        onlySpawn("api_c", 2520, 64, 60);
        class_3222 cid = raider("ApiCid");
        class_3222 dan = join("ApiDan");
        // The first argument is the victim and the second the killer: Ben kills Cid, which is
        // recorded. Dan, who is not a raider, then kills Ben, and that produces no kill event.
        server().kill(cid, ben);
        server().kill(ben, dan);
        assertEquals(List.of("enter ApiBen", "enter ApiCid", "kill ApiBen ApiCid"), events);
        for (class_3222 p : List.of(ben, cid, dan)) {
            // Each player respawns and a tick passes before quitting, so no player is left dead.
            p.respawn();
            ticks(1);
            server().quit(p);
        }
    }
}
