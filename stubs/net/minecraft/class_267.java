// Stand-in for Minecraft's ScoreboardPlayerScore (class_267) in this project's test host.
package net.minecraft;

public class class_267 {
    private int score;

    public void method_1128(int score) {
        this.score = score;
    }

    public int getScore() {
        return score;
    }
}
