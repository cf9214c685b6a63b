// Stand-in for Fabric API's CommandRegistrationCallback in this project's test host.
package net.fabricmc.fabric.api.command.v2;

import com.mojang.brigadier.CommandDispatcher;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_2168;

@FunctionalInterface
public interface CommandRegistrationCallback {
    Event<CommandRegistrationCallback> EVENT = new Event<>();

    void register(CommandDispatcher<class_2168> dispatcher, Object registryAccess, Object environment);
}
