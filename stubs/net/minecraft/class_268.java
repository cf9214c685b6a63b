// Stand-in for Minecraft's Team (class_268) in this project's test host: its members by name and
// its nametag rule.
package net.minecraft;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public class class_268 extends class_270 {
    final Set<String> players = new LinkedHashSet<>();
    private final String name;
    private class_272 nameTagVisibilityRule;

    class_268(String name) {
        this.name = name;
    }

    public Collection<String> method_1204() {
        return players;
    }

    public void method_1137(class_2561 displayName) {
    }

    public void method_1149(class_272 rule) {
        this.nameTagVisibilityRule = rule;
    }

    public class_272 getNameTagVisibilityRule() {
        return nameTagVisibilityRule;
    }

    public String getName() {
        return name;
    }
}
