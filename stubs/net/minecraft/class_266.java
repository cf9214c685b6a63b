// Stand-in for Minecraft's ScoreboardObjective (class_266) in this project's test host.
package net.minecraft;

public class class_266 {
    private final String name;
    private final class_2561 displayName;

    public class_266(class_269 scoreboard, String name, class_274 criterion, class_2561 displayName,
                     class_274.class_275 renderType) {
        // Unlike Minecraft, this stub drops the criterion and render type.
        this.name = name;
        this.displayName = displayName;
    }

    public String getName() {
        return name;
    }

    public class_2561 getDisplayName() {
        return displayName;
    }
}
