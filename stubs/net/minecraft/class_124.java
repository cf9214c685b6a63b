// Stand-in for Minecraft's Formatting (class_124) in this project's test host.
package net.minecraft;

public enum class_124 {
    field_1060,
    field_1061
}
