/*
 * Keeps three callback lists, for raid entry, raid kills and raid exit, which other code fills
 * through the public on* methods. The package-private fire* methods run each registered callback
 * in registration order with the same arguments. A failing callback is logged and the loop moves
 * on to the next one.
 */
package com.ixbefen.raidmod;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.class_3222;

/**
 * Simple event API for other mods to react to raidmod events.
 * Consumers should be resilient — exceptions are caught and logged, not propagated.
 */
public class RaidEventsAPI {

    /**
     * Registration only appends, with no removal or duplicate check, so a callback added twice
     * runs twice.
     */
    private static final List<Consumer<class_3222>> raidEnterCallbacks = new ArrayList<>();
    private static final List<BiConsumer<class_3222, class_3222>> raidKillCallbacks = new ArrayList<>();
    private static final List<Consumer<class_3222>> raidExitCallbacks = new ArrayList<>();

    public static void onRaidEnter(Consumer<class_3222> callback) {
        raidEnterCallbacks.add(callback);
    }

    /** @param callback receives the killer and then the victim */
    public static void onRaidKill(BiConsumer<class_3222, class_3222> callback) {
        raidKillCallbacks.add(callback);
    }

    public static void onRaidExit(Consumer<class_3222> callback) {
        raidExitCallbacks.add(callback);
    }

    /**
     * Package-private, so only code in the raidmod package can fire events.
     */
    static void fireRaidEnter(class_3222 player) {
        for (Consumer<class_3222> cb : raidEnterCallbacks) {
            // Only Exception is caught; an Error thrown by a callback still propagates and skips
            // the remaining callbacks.
            try { cb.accept(player); } catch (Exception e) {
                RaidMod.LOGGER.error("Raid enter callback failed", e);
            }
        }
    }

    static void fireRaidKill(class_3222 killer, class_3222 victim) {
        for (BiConsumer<class_3222, class_3222> cb : raidKillCallbacks) {
            try { cb.accept(killer, victim); } catch (Exception e) {
                RaidMod.LOGGER.error("Raid kill callback failed", e);
            }
        }
    }

    static void fireRaidExit(class_3222 player) {
        for (Consumer<class_3222> cb : raidExitCallbacks) {
            try { cb.accept(player); } catch (Exception e) {
                RaidMod.LOGGER.error("Raid exit callback failed", e);
            }
        }
    }
}
