// Stand-in for the Minecraft server's Main in this project's test host: loads every mod named by a
// fabric.mod.json on the classpath, starts the server in the working directory and ticks it 20
// times a second, running the console lines read from standard input between ticks.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import me.lucko.fabric.api.permissions.v0.Permissions;
import net.fabricmc.api.ModInitializer;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2323;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2756;
import net.minecraft.class_3002;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

public final class Main {
    private static final String END = "\0end";
    private static final String USAGE = "Lines: join <name> | quit <name> | op <name> <level> | perm <name> <permission>"
            + " | tp <name> <overworld|nether> <x> <y> <z> [<yaw> <pitch>] | spawnpoint <name> <world> <x> <y> <z>"
            + " | setblock <world> <x> <y> <z> <door_lower|door_upper|stone|air> | <name> /<command> | /<command>"
            + " | complete <name> /<partial> | kill <name> [<killer>] | respawn <name> | wait <seconds>"
            + " | show <name> | stop";

    private final MinecraftServer server;
    private int waitUntilTick;

    public Main(MinecraftServer server) {
        this.server = server;
    }

    public static void main(String[] args) throws Exception {
        loadMods();
        MinecraftServer server = new MinecraftServer(Path.of("world"), System.out);
        server.start();
        Main console = new Main(server);
        server.log("Server started. " + USAGE);

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.add(line);
                }
            } catch (IOException e) {
                server.log("Console input failed: " + e.getMessage());
            }
            lines.add(END);
        }, "console");
        reader.setDaemon(true);
        reader.start();

        long next = System.nanoTime();
        while (true) {
            server.tick();
            while (server.method_3780() >= console.waitUntilTick && !lines.isEmpty()) {
                String line = lines.poll();
                if (line.equals(END) || line.trim().equals("stop")) {
                    server.stop();
                    return;
                }
                console.handle(line);
            }
            next += 50_000_000L;
            long sleep = next - System.nanoTime();
            if (sleep > 0) {
                Thread.sleep(sleep / 1_000_000L, (int) (sleep % 1_000_000L));
            }
        }
    }

    /** Calls onInitialize on every "main" entrypoint of every fabric.mod.json on the classpath. */
    public static void loadMods() throws Exception {
        Enumeration<URL> files = Main.class.getClassLoader().getResources("fabric.mod.json");
        while (files.hasMoreElements()) {
            try (Reader in = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                JsonObject mod = JsonParser.parseReader(in).getAsJsonObject();
                JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
                if (entrypoints == null || !entrypoints.has("main")) continue;
                // Each entry must be a plain class name with a no-argument constructor, and only
                // the "main" list runs; Fabric Loader also accepts adapter objects and
                // Class::member references, and runs "server" entrypoints after the "main" ones.
                for (JsonElement entry : entrypoints.getAsJsonArray("main")) {
                    Object init = Class.forName(entry.getAsString()).getDeclaredConstructor().newInstance();
                    ((ModInitializer) init).onInitialize();
                }
            }
        }
    }

    /**
     * Runs one console line, trimmed except for a complete line's trailing space; a malformed or
     * unknown one prints the usage.
     */
    public void handle(String raw) {
        String line = raw.trim();
        if (line.isEmpty() || line.startsWith("#")) return;
        String[] w = line.split(" ");
        try {
            switch (w[0]) {
                case "join" -> server.join(w[1]);
                case "quit" -> server.quit(player(w[1]));
                case "op" -> player(w[1]).setOpLevel(Integer.parseInt(w[2]));
                case "perm" -> Permissions.grant(player(w[1]).method_5667(), w[2]);
                case "tp" -> player(w[1]).method_14251(world(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]),
                        Double.parseDouble(w[5]), w.length > 6 ? Float.parseFloat(w[6]) : 0,
                        w.length > 7 ? Float.parseFloat(w[7]) : 0);
                case "spawnpoint" -> player(w[1]).setSpawnPoint(world(w[2]).method_27983(), pos(w, 3));
                case "setblock" -> world(w[1]).setBlockState(pos(w, 2), block(w[5]));
                case "complete" -> server.log("Suggestions: " + String.join(", ", server.getCommandDispatcher()
                        .getCompletionSuggestions(command(raw.substring(raw.indexOf('/'))),
                                player(w[1]).method_5671())));
                case "kill" -> server.kill(player(w[1]), w.length > 2 ? player(w[2]) : null);
                case "respawn" -> player(w[1]).respawn();
                case "wait" -> waitUntilTick = server.method_3780() + (int) Math.round(Double.parseDouble(w[1]) * 20);
                case "show" -> show(player(w[1]));
                default -> {
                    if (w[0].startsWith("/")) {
                        server.runCommand(server.getCommandSource(), command(line));
                    } else if (w.length > 1 && w[1].startsWith("/")) {
                        server.runCommand(player(w[0]).method_5671(), command(line.substring(line.indexOf('/'))));
                    } else {
                        throw new IllegalArgumentException("Unknown line");
                    }
                }
            }
        } catch (IndexOutOfBoundsException | NumberFormatException e) {
            server.log("Malformed line. " + USAGE);
        } catch (IllegalArgumentException e) {
            server.log(e.getMessage() + ". " + USAGE);
        }
    }

    private void show(class_3222 p) {
        server.log(p.method_5477().getString() + ": " + p.method_37908().method_27983().getName()
                + String.format(" %.2f %.2f %.2f", p.method_23317(), p.method_23318(), p.method_23321())
                + (p.method_5805() ? " alive" : " dead") + ", op level " + p.getOpLevel());
        for (class_3002 bar : server.method_3837().getAll()) {
            if (bar.getPlayers().contains(p)) server.log("  boss bar: " + bar);
        }
        for (String sidebarLine : p.field_13987.getSidebar()) {
            server.log("  sidebar: " + sidebarLine);
        }
        String name = p.method_5477().getString();
        server.log("  team: " + Optional.ofNullable(server.method_3845().method_1164(name)).map(t -> t.getName()).orElse("none"));
        Map<String, Integer> particles = server.method_3847(class_1937.field_25180).takeParticles();
        server.log("  nether particles: " + (particles.isEmpty() ? "none" : particles));
    }

    private class_3222 player(String name) {
        class_3222 p = server.method_3760().method_14566(name);
        if (p == null) throw new IllegalArgumentException("No player online named " + name);
        return p;
    }

    private class_3218 world(String name) {
        class_3218 world = server.worldNamed(name);
        if (world == null) throw new IllegalArgumentException("No world named " + name);
        return world;
    }

    private static class_2338 pos(String[] w, int from) {
        return new class_2338(Integer.parseInt(w[from]), Integer.parseInt(w[from + 1]), Integer.parseInt(w[from + 2]));
    }

    private static class_2680 block(String name) {
        return switch (name) {
            case "door_lower" -> new class_2680(class_2323.DOOR, Map.<class_2680.Property<?>, Object>of(class_2323.field_10946, class_2756.field_12607));
            case "door_upper" -> new class_2680(class_2323.DOOR, Map.<class_2680.Property<?>, Object>of(class_2323.field_10946, class_2756.UPPER));
            case "stone" -> new class_2680(class_2248.STONE, Map.of());
            case "air" -> class_2680.AIR;
            default -> throw new IllegalArgumentException("No block named " + name);
        };
    }

    private static String command(String slashed) {
        return slashed.substring(1);
    }
}
