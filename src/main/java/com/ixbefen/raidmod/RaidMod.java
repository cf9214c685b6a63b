/*
 * Connects the raid handlers to the Fabric server lifecycle. At startup it loads the three
 * configs, registers the death listener and the raid commands, and adds eight end-of-tick
 * handlers. It also initializes variable exits when the field_25180 level loads, saves raid state
 * on shutdown, and routes player join and disconnect events. Every handler is a static method, so
 * raid state is held in those classes and not in this one.
 */
package com.ixbefen.raidmod;

import com.ixbefen.raidmod.command.RaidCommands;
import com.ixbefen.raidmod.config.MessagesConfig;
import com.ixbefen.raidmod.config.RaidAddTimeConfig;
import com.ixbefen.raidmod.config.RaidConfig;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerWorldEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1937;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RaidMod implements ModInitializer {
    public static final String MOD_ID = "raidmod";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        // Loading writes each config file, so all three are in the config folder from the start.
        RaidConfig.get();
        RaidAddTimeConfig.get();
        MessagesConfig.get();

        RaidStatsTracker.register();

        CommandRegistrationCallback.EVENT.register(
                (dispatcher, registryAccess, environment) ->
                        RaidCommands.register(dispatcher));

        // Fabric calls these listeners in registration order at the end of every server tick, so
        // each handler sees any state that the handlers above it changed in that same tick.
        ServerTickEvents.END_SERVER_TICK.register(RaidVariableExits::tick);
        ServerTickEvents.END_SERVER_TICK.register(RaidExitCountdown::tick);
        ServerTickEvents.END_SERVER_TICK.register(RaidTimer::tick);
        ServerTickEvents.END_SERVER_TICK.register(RaidScoreboard::tick);
        ServerTickEvents.END_SERVER_TICK.register(NetherNametagHider::tick);
        ServerTickEvents.END_SERVER_TICK.register(RaidSpawnCooldown::tick);
        ServerTickEvents.END_SERVER_TICK.register(RaidConfirmation::tick);
        ServerTickEvents.END_SERVER_TICK.register(RaidPersistence::tick);

        ServerWorldEvents.LOAD.register((server, level) -> {
            // Only the level whose key is field_25180 gets its variable exits initialized. That is
            // the same key the other handlers use to look up their nether data, and every other
            // level is ignored.
            if (level.method_27983() == class_1937.field_25180) {
                RaidVariableExits.initialize(server, level);
            }
        });

        ServerLifecycleEvents.SERVER_STOPPING.register(RaidPersistence::onServerStopping);

        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) ->
                RaidPersistence.onPlayerJoin(handler.field_14140));
        // RaidPersistence runs first, so a pending pairing is cancelled and raid state is saved
        // before NetherNametagHider handles the same player.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            RaidPersistence.onPlayerDisconnect(handler.field_14140);
            NetherNametagHider.onPlayerDisconnect(handler.field_14140);
        });

        LOGGER.info("RaidMod initialized");
    }
}
