// Stand-in for Minecraft's ScoreboardDisplayS2CPacket (class_2736) in this project's test host.
package net.minecraft;

public record class_2736(int slot, String name) {
    public class_2736(int slot, class_266 objective) {
        this(slot, objective == null ? null : objective.getName());
    }
}
