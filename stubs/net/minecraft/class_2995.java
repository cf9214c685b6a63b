// Stand-in for Minecraft's ServerScoreboard (class_2995) in this project's test host.
package net.minecraft;

public class class_2995 extends class_269 {
    public enum class_2996 { field_13431, field_13430 }
}
