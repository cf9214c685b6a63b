// Stand-in for Minecraft's ServerChunkManager (class_3215) in this project's test host: it only
// hands on the world's persistent state manager.
package net.minecraft;

public class class_3215 {
    private final class_26 persistentStateManager;

    class_3215(class_26 persistentStateManager) {
        this.persistentStateManager = persistentStateManager;
    }

    public class_26 method_17981() {
        return persistentStateManager;
    }
}
