// Stand-in for Minecraft's DustParticleEffect (class_2390) in this project's test host.
package net.minecraft;

import org.joml.Vector3f;

public class class_2390 {
    private final Vector3f color;

    public class_2390(Vector3f color, float scale) {
        this.color = color;
    }

    public Vector3f getColor() {
        return color;
    }
}
