package com.ixbefen.raidmod;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixbefen.raidmod.config.MessagesConfig;
import com.ixbefen.raidmod.config.RaidConfig;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.class_1937;
import net.minecraft.class_2323;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2756;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;

/**
 * The stand-in server with the mod loaded once per test JVM through fabric.mod.json, as the host
 * loads it, and the actions players and admins take on it. config/ and world/ lie in the tests'
 * working directory under target/.
 */
final class TestHost {
    private static MinecraftServer server;

    private TestHost() {
    }

    static MinecraftServer server() {
        if (server == null) {
            delete(Path.of("config"));
            delete(Path.of("world"));
            try {
                Main.loadMods();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            server = new MinecraftServer(Path.of("world"), System.out);
            server.start();
        }
        return server;
    }

    static MinecraftServer restart() {
        return restart(() -> { });
    }

    /** Stops the server, saving its worlds, runs the step, and starts a new one over the same folders. */
    static MinecraftServer restart(Runnable whileStopped) {
        server().stop();
        whileStopped.run();
        server = new MinecraftServer(Path.of("world"), System.out);
        server.start();
        return server;
    }

    static class_3218 nether() {
        return server().method_3847(class_1937.field_25180);
    }

    static class_3218 overworld() {
        return server().method_3847(class_1937.field_25179);
    }

    static class_3222 join(String name) {
        return server().join(name);
    }

    static class_3222 admin(String name) {
        class_3222 admin = join(name);
        admin.setOpLevel(4);
        return admin;
    }

    /** Runs a command typed by the player (without the '/'); returns its result. */
    static int command(class_3222 player, String command) {
        return server().runCommand(player.method_5671(), command);
    }

    static int console(String command) {
        return server().runCommand(server().getCommandSource(), command);
    }

    static void ticks(int count) {
        for (int i = 0; i < count; i++) {
            server().tick();
        }
    }

    /** Ticks the server 20 times a second for that long on the wall clock. */
    static void runFor(double seconds) {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        while (System.currentTimeMillis() < end) {
            server().tick();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    static String text(String key, String... args) {
        return MessagesConfig.get().get(key, args);
    }

    static String lastChat(class_3222 player) {
        return player.getChat().isEmpty() ? null : player.getChat().get(player.getChat().size() - 1);
    }

    static void tp(class_3222 player, class_5321<class_1937> world, double x, double y, double z, float yaw) {
        player.method_14251(server().method_3847(world), x, y, z, yaw, 0);
    }

    /**
     * Places a door in the Nether with its lower half at x y z, and has the admin mark it, aiming
     * at it from 2.5 blocks north; returns the command's result.
     */
    static int createDoor(class_3222 admin, int x, int y, int z, String arguments) {
        nether().setBlockState(new class_2338(x, y, z), new class_2680(class_2323.DOOR,
                Map.<class_2680.Property<?>, Object>of(class_2323.field_10946, class_2756.field_12607)));
        nether().setBlockState(new class_2338(x, y + 1, z), new class_2680(class_2323.DOOR,
                Map.<class_2680.Property<?>, Object>of(class_2323.field_10946, class_2756.UPPER)));
        aimAtDoor(admin, x, y, z);
        return command(admin, "expedition doorcreate " + arguments);
    }

    static void aimAtDoor(class_3222 player, int x, int y, int z) {
        tp(player, class_1937.field_25180, x + 0.5, y, z - 2.5, 0);
    }

    /** Replaces the spawns with one named spawn and frees it; a player then starts alone. */
    static void onlySpawn(String name, int x, int y, int z) {
        console("expedition spawnclear");
        console("expedition spawncreate " + x + " " + y + " " + z + " " + name);
    }

    /** A new player who runs /expedition and confirms, so is in a raid at the only spawn. */
    static class_3222 raider(String name) {
        class_3222 player = join(name);
        command(player, "expedition");
        command(player, "expedition confirm");
        return player;
    }

    /** Sets one value in raidmod.json and reloads it, as an admin editing the file would. */
    static void config(String key, Object value) {
        Path path = RaidConfig.getConfigPath();
        try {
            JsonObject json = new Gson().fromJson(Files.readString(path), JsonObject.class);
            json.add(key, new Gson().toJsonTree(value));
            Files.writeString(path, json.toString(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        console("expedition reload");
    }

    static void delete(Path dir) {
        if (!Files.exists(dir)) return;
        try (Stream<Path> files = Files.walk(dir)) {
            files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
