// Stand-in for Minecraft's DoorBlock (class_2323) in this project's test host.
package net.minecraft;

public class class_2323 extends class_2248 {
    public static final class_2680.Property<class_2756> field_10946 = new class_2680.Property<>("half");
    public static final class_2323 DOOR = new class_2323();

    private class_2323() {
        super("door");
    }
}
