// Stand-in for the Minecraft server in this project's test host: an overworld and a Nether, the
// players, boss bars, scoreboard and command dispatcher, ticks that fire Fabric's events, and the
// host's own actions (join, quit, kill, respawn, stop) that the console and the tests call.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerWorldEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1282;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2561;
import net.minecraft.class_2995;
import net.minecraft.class_3004;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_3324;
import net.minecraft.class_5321;

public class MinecraftServer {
    private final Path worldDir;
    private final PrintStream out;
    private final Map<class_5321<class_1937>, class_3218> worlds = new LinkedHashMap<>();
    private final class_3324 playerManager = new class_3324();
    private final class_3004 bossBarManager = new class_3004();
    private final class_2995 scoreboard = new class_2995();
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    /** Every player seen, by name, so one who comes back keeps their UUID and place. */
    private final Map<String, class_3222> knownPlayers = new LinkedHashMap<>();
    private int ticks;

    public MinecraftServer(Path worldDir, PrintStream out) {
        this.worldDir = worldDir;
        this.out = out;
        worlds.put(class_1937.field_25179, new class_3218(class_1937.field_25179, worldDir.resolve("overworld")));
        worlds.put(class_1937.field_25180, new class_3218(class_1937.field_25180, worldDir.resolve("the_nether")));
    }

    public class_3218 method_3847(class_5321<class_1937> key) {
        return worlds.get(key);
    }

    public class_3324 method_3760() {
        return playerManager;
    }

    public class_3004 method_3837() {
        return bossBarManager;
    }

    public int method_3780() {
        return ticks;
    }

    public class_2995 method_3845() {
        return scoreboard;
    }

    /** Runs the task on the server thread at the start of the next tick. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void log(String line) {
        out.println(line);
    }

    public CommandDispatcher<class_2168> getCommandDispatcher() {
        return dispatcher;
    }

    /** Loads the worlds and the players seen before, and lets the mods register their commands. */
    public void start() {
        Path players = worldDir.resolve("players.dat");
        if (Files.exists(players)) {
            class_2499 list = class_2487.read(players).method_10554("players", 10);
            for (int i = 0; i < list.size(); i++) {
                class_2487 tag = list.method_10602(i);
                class_3222 player = new class_3222(this, UUID.fromString(tag.method_10558("uuid")), tag.method_10558("name"));
                player.method_14251(worldNamed(tag.method_10558("world")), tag.method_10537("x") / 1000.0,
                        tag.method_10537("y") / 1000.0, tag.method_10537("z") / 1000.0, 0, 0);
                player.setOpLevel(tag.method_10550("op"));
                knownPlayers.put(tag.method_10558("name"), player);
            }
        }
        // Fabric's SERVER_STARTING and SERVER_STARTED lifecycle events are never fired by this
        // stub, so mods listening for them do not run.
        worlds.values().forEach(world -> ServerWorldEvents.LOAD.invoke(l -> l.onWorldLoad(this, world)));
        // The registry access and environment arguments are null here, while Fabric passes real
        // values, so a mod that reads them gets null.
        CommandRegistrationCallback.EVENT.invoke(l -> l.register(dispatcher, null, null));
    }

    public void tick() {
        ticks++;
        for (Runnable task; (task = tasks.poll()) != null; ) {
            task.run();
        }
        // Only END_SERVER_TICK fires; Fabric's START_SERVER_TICK and the world tick events are
        // never invoked, and the worlds themselves do not tick.
        ServerTickEvents.END_SERVER_TICK.invoke(l -> l.onEndTick(this));
    }

    /** Lets the mods save, then writes every world's changed states and the players. */
    public void stop() {
        // SERVER_STOPPED is never fired after the save, unlike on a real Fabric server.
        ServerLifecycleEvents.SERVER_STOPPING.invoke(l -> l.onServerStopping(this));
        worlds.values().forEach(world -> world.method_14178().method_17981().save());
        class_2487 all = new class_2487();
        class_2499 list = new class_2499();
        for (class_3222 player : knownPlayers.values()) {
            class_2487 tag = new class_2487();
            tag.method_10582("uuid", player.method_5667().toString());
            tag.method_10582("name", player.method_5477().getString());
            tag.method_10582("world", player.method_37908().method_27983().getName());
            tag.method_10544("x", Math.round(player.method_23317() * 1000));
            tag.method_10544("y", Math.round(player.method_23318() * 1000));
            tag.method_10544("z", Math.round(player.method_23321() * 1000));
            tag.method_10569("op", player.getOpLevel());
            list.add(tag);
        }
        all.method_10566("players", list);
        all.write(worldDir.resolve("players.dat"));
    }

    public class_3218 worldNamed(String name) {
        return worlds.values().stream().filter(w -> w.method_27983().getName().equals(name)
                || w.method_27983().getName().equals("the_" + name)).findFirst().orElse(null);
    }

    /**
     * A player new to the server starts at the overworld spawn with an offline-mode UUID made from
     * the name; one seen before comes back where they left.
     */
    public class_3222 join(String name) {
        class_3222 player = knownPlayers.computeIfAbsent(name, n -> {
            class_3222 p = new class_3222(this, UUID.nameUUIDFromBytes(("OfflinePlayer:" + n)
                    .getBytes(StandardCharsets.UTF_8)), n);
            class_2338 spawn = method_3847(class_1937.field_25179).method_43126();
            p.method_14251(method_3847(class_1937.field_25179), spawn.method_10263() + 0.5, spawn.method_10264(),
                    spawn.method_10260() + 0.5, 0, 0);
            return p;
        });
        if (playerManager.method_14602(player.method_5667()) != null) {
            return player;
        }
        player.field_13987 = new class_3244(player);
        playerManager.add(player);
        log(name + " joined the game");
        ServerPlayConnectionEvents.JOIN.invoke(l -> l.onPlayReady(player.field_13987, player.field_13987::method_14364, this));
        return player;
    }

    public void quit(class_3222 player) {
        ServerPlayConnectionEvents.DISCONNECT.invoke(l -> l.onPlayDisconnect(player.field_13987, this));
        playerManager.remove(player);
        log(player.method_5477().getString() + " left the game");
    }

    public void kill(class_3222 player, class_3222 killer) {
        player.method_5643(new class_1282(killer), Float.MAX_VALUE);
    }

    /** Runs a command typed without its '/'; an error is sent to the source as Minecraft does. */
    public int runCommand(class_2168 source, String command) {
        try {
            return dispatcher.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.method_9213(class_2561.method_43470(e.getMessage()));
        } catch (RuntimeException e) {
            e.printStackTrace(out);
            source.method_9213(class_2561.method_43470("An unexpected error occurred trying to execute that command"));
        }
        return 0;
    }

    public class_2168 getCommandSource() {
        return new class_2168(this, null, 4);
    }
}
