// Stand-in for Minecraft's ScoreboardPlayerScore (class_267) in this project's test host.
package net.minecraft;

public class class_267 {
    /** The mod sends its scores as packets, so the throwaway board keeps none. */
    public void method_1128(int score) {
    }
}
