// Stand-in for Minecraft's ServerWorld (class_3218) in this project's test host: saved states
// under its own folder, raycasts through the block map, and particles counted by colour.
package net.minecraft;

import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;

import org.joml.Vector3f;

public class class_3218 extends class_1937 {
    private final class_3215 chunkManager;
    private final class_2338 spawnPos = new class_2338(0, 64, 0);
    private final Map<String, Integer> particles = new TreeMap<>();

    public class_3218(class_5321<class_1937> key, Path dataDir) {
        super(key);
        this.chunkManager = new class_3215(new class_26(dataDir));
    }

    public class_3215 method_14178() {
        return chunkManager;
    }

    public class_2338 method_43126() {
        return spawnPos;
    }

    /** Steps from start to end; the first block that is not air is hit, a miss reports the end. */
    public class_3965 method_17742(class_3959 context) {
        class_243 from = context.getStart();
        class_243 to = context.getEnd();
        double dx = to.field_1352 - from.field_1352;
        double dy = to.field_1351 - from.field_1351;
        double dz = to.field_1350 - from.field_1350;
        int steps = (int) Math.ceil(Math.sqrt(dx * dx + dy * dy + dz * dz) * 20);
        for (int i = 0; i <= steps; i++) {
            double t = steps == 0 ? 1 : (double) i / steps;
            class_2338 pos = class_2338.ofFloored(from.field_1352 + dx * t, from.field_1351 + dy * t,
                    from.field_1350 + dz * t);
            if (!method_8320(pos).isAir()) {
                return new class_3965(pos, false);
            }
        }
        return new class_3965(class_2338.ofFloored(to.field_1352, to.field_1351, to.field_1350), true);
    }

    public int method_14199(class_2390 effect, double x, double y, double z, int count,
                            double dx, double dy, double dz, double speed) {
        Vector3f c = effect.getColor();
        String colour = c.x >= c.y && c.x >= c.z ? "red" : c.y >= c.z ? "green" : "blue";
        particles.merge(colour, count, Integer::sum);
        return count;
    }

    /** Particles spawned since the last call, by colour; the count starts again. */
    public Map<String, Integer> takeParticles() {
        Map<String, Integer> out = new TreeMap<>(particles);
        particles.clear();
        return out;
    }
}
