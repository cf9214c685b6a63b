// Stand-in for Minecraft's HitResult (class_239) in this project's test host.
package net.minecraft;

public abstract class class_239 {
}
