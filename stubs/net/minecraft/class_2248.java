// Stand-in for Minecraft's Block (class_2248) in this project's test host: a block is known by
// its name.
package net.minecraft;

public class class_2248 {
    public static final class_2248 AIR = new class_2248("air");
    public static final class_2248 STONE = new class_2248("stone");

    private final String name;

    public class_2248(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
