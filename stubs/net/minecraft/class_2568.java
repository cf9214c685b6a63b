// Stand-in for Minecraft's HoverEvent (class_2568) in this project's test host.
package net.minecraft;

public class class_2568 {
    /** The kind of a hover event and of its value. */
    public static final class class_5247<T> {
        public static final class_5247<class_2561> field_24342 = new class_5247<>();
    }

    private final Object value;

    public <T> class_2568(class_5247<T> action, T value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
