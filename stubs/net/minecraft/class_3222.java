// Stand-in for Minecraft's ServerPlayerEntity (class_3222) in this project's test host: op level,
// spawn point, teleport, and the chat and action-bar messages it receives, printed as they come.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1309 {
    public final MinecraftServer field_13995;
    public class_3244 field_13987;
    private final List<String> chat = new ArrayList<>();
    private final List<String> actionBar = new ArrayList<>();
    private int opLevel;
    private class_2338 spawnPoint;
    private class_5321<class_1937> spawnPointDimension = class_1937.field_25179;

    public class_3222(MinecraftServer server, UUID uuid, String name) {
        super(uuid, name, server.method_3847(class_1937.field_25179));
        this.field_13995 = server;
    }

    @Override
    public MinecraftServer method_5682() {
        return field_13995;
    }

    @Override
    public class_2168 method_5671() {
        return new class_2168(field_13995, this, opLevel);
    }

    public void method_43496(class_2561 message) {
        method_7353(message, false);
    }

    /** Overlay messages go to the action bar; one repeated there tick after tick prints once. */
    public void method_7353(class_2561 message, boolean overlay) {
        String text = message.getString();
        List<String> channel = overlay ? actionBar : chat;
        if (!overlay || actionBar.isEmpty() || !actionBar.get(actionBar.size() - 1).equals(text)) {
            field_13995.log(method_5477().getString() + (overlay ? " [actionbar] " : " [chat] ") + text);
        }
        channel.add(text);
    }

    /**
     * This only sets the world, position and rotation; Minecraft's teleport also moves the player
     * between worlds and sends the client its new position.
     */
    public void method_14251(class_3218 world, double x, double y, double z, float yaw, float pitch) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public class_2338 method_26280() {
        return spawnPoint;
    }

    public class_5321<class_1937> method_26281() {
        return spawnPointDimension;
    }

    public void setSpawnPoint(class_5321<class_1937> dimension, class_2338 pos) {
        this.spawnPointDimension = dimension;
        this.spawnPoint = pos;
    }

    /** Alive again at the spawn point, or at the overworld spawn when it has none. */
    public void respawn() {
        class_3218 spawnWorld = spawnPoint == null ? null : field_13995.method_3847(spawnPointDimension);
        class_2338 pos = spawnWorld == null ? field_13995.method_3847(class_1937.field_25179).method_43126() : spawnPoint;
        method_14251(spawnWorld == null ? field_13995.method_3847(class_1937.field_25179) : spawnWorld,
                pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5, yaw, pitch);
        alive = true;
    }

    public int getOpLevel() {
        return opLevel;
    }

    public void setOpLevel(int opLevel) {
        this.opLevel = opLevel;
    }

    public List<String> getChat() {
        return chat;
    }

    public List<String> getActionBar() {
        return actionBar;
    }
}
