// Stand-in for Minecraft's AbstractTeam (class_270) in this project's test host.
package net.minecraft;

public abstract class class_270 {
    public enum class_272 { field_1443 }
}
