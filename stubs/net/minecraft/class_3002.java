// Stand-in for Minecraft's CommandBossBar (class_3002) in this project's test host: its value,
// maximum and the players who see it.
package net.minecraft;

import java.util.LinkedHashSet;
import java.util.Set;

public class class_3002 extends class_1259 {
    private final Set<class_3222> players = new LinkedHashSet<>();
    private int value;
    private int maxValue = 100;

    class_3002(class_2561 name) {
        super(name);
    }

    public void method_12956(int maxValue) {
        this.maxValue = maxValue;
    }

    public void method_12954(int value) {
        this.value = value;
    }

    public void method_14088(class_3222 player) {
        players.add(player);
    }

    public void method_14094() {
        players.clear();
    }

    public Set<class_3222> getPlayers() {
        return players;
    }

    @Override
    public String toString() {
        return getName().getString() + " " + value + "/" + maxValue;
    }
}
