// Stand-in for Minecraft's World (class_1937) in this project's test host: a registry key and a
// map of the blocks that are not air.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1937 {
    public static final class_5321<class_1937> field_25179 = new class_5321<>("overworld");
    public static final class_5321<class_1937> field_25180 = new class_5321<>("the_nether");

    private final class_5321<class_1937> key;
    private final Map<class_2338, class_2680> blocks = new HashMap<>();

    protected class_1937(class_5321<class_1937> key) {
        this.key = key;
    }

    public class_5321<class_1937> method_27983() {
        return key;
    }

    public class_2680 method_8320(class_2338 pos) {
        return blocks.getOrDefault(pos, class_2680.AIR);
    }

    public void setBlockState(class_2338 pos, class_2680 state) {
        if (state.isAir()) {
            blocks.remove(pos);
        } else {
            blocks.put(pos, state);
        }
    }
}
