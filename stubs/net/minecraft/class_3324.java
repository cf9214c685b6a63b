// Stand-in for Minecraft's PlayerManager (class_3324) in this project's test host: the players
// online.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class class_3324 {
    private final List<class_3222> players = new ArrayList<>();

    public class_3222 method_14602(UUID uuid) {
        return players.stream().filter(p -> p.method_5667().equals(uuid)).findFirst().orElse(null);
    }

    public class_3222 method_14566(String name) {
        return players.stream().filter(p -> p.method_5477().getString().equalsIgnoreCase(name))
                .findFirst().orElse(null);
    }

    /**
     * A read-only view, whereas Minecraft's PlayerManager hands back its own mutable list.
     */
    public List<class_3222> method_14571() {
        return Collections.unmodifiableList(players);
    }

    public void add(class_3222 player) {
        players.add(player);
    }

    public void remove(class_3222 player) {
        players.remove(player);
    }
}
