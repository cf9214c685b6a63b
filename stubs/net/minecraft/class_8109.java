// Stand-in for Minecraft's DamageSources (class_8109) in this project's test host.
package net.minecraft;

public class class_8109 {
    public class_1282 method_48830() {
        return new class_1282(null);
    }
}
