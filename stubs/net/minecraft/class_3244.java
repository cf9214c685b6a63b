// Stand-in for Minecraft's ServerPlayNetworkHandler (class_3244) in this project's test host: the
// scoreboard packets a player receives are applied to the sidebar its client would draw.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class class_3244 {
    private static final int SIDEBAR_SLOT = 1;

    public final class_3222 field_14140;
    private final Map<String, String> objectives = new HashMap<>();
    private final Map<String, Map<String, Integer>> scores = new HashMap<>();
    private String sidebar;

    public class_3244(class_3222 player) {
        this.field_14140 = player;
    }

    public void method_14364(Object packet) {
        if (packet instanceof class_2751 p) {
            if (p.mode() == 1) {
                objectives.remove(p.name());
                scores.remove(p.name());
                if (p.name().equals(sidebar)) sidebar = null;
            } else {
                objectives.put(p.name(), p.displayName().getString());
            }
        } else if (packet instanceof class_2736 p && p.slot() == SIDEBAR_SLOT) {
            sidebar = p.name();
        } else if (packet instanceof class_2757 p) {
            if (p.mode() == class_2995.class_2996.field_13431) {
                scores.computeIfAbsent(p.objective(), o -> new HashMap<>()).put(p.holder(), p.score());
            } else if (scores.containsKey(p.objective())) {
                scores.get(p.objective()).remove(p.holder());
            }
        }
    }

    /** The sidebar's title, then its lines from the highest score down; empty when none shows. */
    public List<String> getSidebar() {
        List<String> lines = new ArrayList<>();
        if (sidebar == null || !objectives.containsKey(sidebar)) return lines;
        lines.add(objectives.get(sidebar));
        scores.getOrDefault(sidebar, Map.of()).entrySet().stream()
                .sorted(Map.Entry.<String, Integer>comparingByValue().reversed())
                .forEach(e -> lines.add(e.getKey()));
        return lines;
    }
}
