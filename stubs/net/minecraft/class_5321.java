// Stand-in for Minecraft's RegistryKey (class_5321) in this project's test host: a named key
// compared by identity.
package net.minecraft;

public final class class_5321<T> {
    private final String name;

    public class_5321(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
