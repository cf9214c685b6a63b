// Stand-in for Minecraft's BlockState (class_2680) in this project's test host: a block and the
// values of its properties.
package net.minecraft;

import java.util.Map;

public class class_2680 {
    public static final class_2680 AIR = new class_2680(class_2248.AIR, Map.of());

    /** A named property of a block state. */
    public static final class Property<T> {
        private final String name;

        public Property(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    private final class_2248 block;
    private final Map<Property<?>, Object> properties;

    public class_2680(class_2248 block, Map<Property<?>, Object> properties) {
        this.block = block;
        this.properties = properties;
    }

    public class_2248 method_26204() {
        return block;
    }

    @SuppressWarnings("unchecked")
    public <T> T method_11654(Property<T> property) {
        if (!properties.containsKey(property)) {
            throw new IllegalArgumentException("Cannot get property " + property + " of " + block);
        }
        return (T) properties.get(property);
    }

    public boolean isAir() {
        return block == class_2248.AIR;
    }
}
