// Stand-in for Minecraft's ServerCommandSource (class_2168) in this project's test host: a player
// (level from its op level) or the console (level 4). A player's feedback and errors reach its
// chat; the console's are printed.
package net.minecraft;

import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;

public class class_2168 {
    private final MinecraftServer server;
    private final class_1297 entity;
    private final int level;

    public class_2168(MinecraftServer server, class_1297 entity, int level) {
        this.server = server;
        this.entity = entity;
        this.level = level;
    }

    public boolean method_9259(int level) {
        return this.level >= level;
    }

    public class_1297 method_9228() {
        return entity;
    }

    public MinecraftServer method_9211() {
        return server;
    }

    public class_3222 method_44023() {
        return entity instanceof class_3222 player ? player : null;
    }

    public void method_9213(class_2561 message) {
        send(message);
    }

    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
        send(feedback.get());
    }

    private void send(class_2561 message) {
        if (entity instanceof class_3222 player) {
            player.method_43496(message);
        } else {
            server.log("[console] " + message.getString());
        }
    }
}
