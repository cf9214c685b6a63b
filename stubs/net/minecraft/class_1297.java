// Stand-in for Minecraft's Entity (class_1297) in this project's test host: identity, world,
// position and look direction, alive flag.
package net.minecraft;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public abstract class class_1297 {
    private final UUID uuid;
    private final String name;
    protected class_3218 world;
    protected double x;
    protected double y;
    protected double z;
    protected float yaw;
    protected float pitch;
    protected boolean alive = true;

    protected class_1297(UUID uuid, String name, class_3218 world) {
        this.uuid = uuid;
        this.name = name;
        this.world = world;
    }

    public UUID method_5667() {
        return uuid;
    }

    public abstract MinecraftServer method_5682();

    public boolean method_5805() {
        return alive;
    }

    public class_1937 method_37908() {
        return world;
    }

    public class_2561 method_5477() {
        return class_2561.method_43470(name);
    }

    public double method_23317() {
        return x;
    }

    public double method_23318() {
        return y;
    }

    public double method_23321() {
        return z;
    }

    public float method_36454() {
        return yaw;
    }

    public float method_36455() {
        return pitch;
    }

    public class_2338 method_24515() {
        return class_2338.ofFloored(x, y, z);
    }

    /** The eye position, 1.62 blocks above the feet. */
    public class_243 method_5836(float tickDelta) {
        // Here the eye height is fixed at 1.62 and tickDelta is ignored; Minecraft uses the
        // entity's own eye height and interpolates between ticks.
        return new class_243(x, y + 1.62, z);
    }

    public class_2168 method_5671() {
        return new class_2168(method_5682(), this, 0);
    }

    /** Casts a ray from the eyes along the look direction. */
    public class_239 method_5745(double maxDistance, float tickDelta, boolean includeFluids) {
        class_243 eyes = method_5836(tickDelta);
        double yawRad = Math.toRadians(yaw);
        double pitchRad = Math.toRadians(pitch);
        class_243 end = eyes.method_1031(-Math.sin(yawRad) * Math.cos(pitchRad) * maxDistance,
                -Math.sin(pitchRad) * maxDistance, Math.cos(yawRad) * Math.cos(pitchRad) * maxDistance);
        // This stub ignores includeFluids and always passes one fluid handling; Minecraft picks
        // the handling from that flag.
        return world.method_17742(new class_3959(eyes, end, class_3959.class_3960.field_17558,
                class_3959.class_242.field_1348, this));
    }

    public class_8109 method_48923() {
        return new class_8109();
    }

    public abstract boolean method_5643(class_1282 source, float amount);
}
