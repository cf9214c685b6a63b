// Stand-in for Minecraft's BossBarManager (class_3004) in this project's test host.
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class class_3004 {
    private final Map<class_2960, class_3002> bars = new LinkedHashMap<>();

    public class_3002 method_12970(class_2960 id, class_2561 name) {
        class_3002 bar = new class_3002(name);
        bars.put(id, bar);
        return bar;
    }

    public void method_12973(class_3002 bar) {
        bars.values().remove(bar);
    }

    public List<class_3002> getAll() {
        return new ArrayList<>(bars.values());
    }
}
