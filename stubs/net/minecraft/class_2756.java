// Stand-in for Minecraft's DoubleBlockHalf (class_2756) in this project's test host; the mod
// names only the lower half.
package net.minecraft;

public enum class_2756 {
    field_12607,
    UPPER
}
