// Stand-in for Minecraft's ScoreboardPlayerUpdateS2CPacket (class_2757) in this project's test host.
package net.minecraft;

public record class_2757(class_2995.class_2996 mode, String objective, String holder, int score) {
}
