// Stand-in for Minecraft's ScoreboardObjectiveUpdateS2CPacket (class_2751) in this project's test
// host: mode 0 adds the objective, 1 removes it, 2 updates it.
package net.minecraft;

public record class_2751(String name, class_2561 displayName, int mode) {
    public class_2751(class_266 objective, int mode) {
        this(objective.getName(), objective.getDisplayName(), mode);
    }
}
