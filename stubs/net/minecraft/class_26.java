// Stand-in for Minecraft's PersistentStateManager (class_26) in this project's test host: states
// by id, read from <id>.dat in the world's folder when there is one, and written back there.
package net.minecraft;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

public class class_26 {
    private final Path dir;
    private final Map<String, class_18> states = new LinkedHashMap<>();

    public class_26(Path dir) {
        this.dir = dir;
    }

    @SuppressWarnings("unchecked")
    public <T extends class_18> T method_17924(Function<class_2487, T> read, Supplier<T> create, String id) {
        return (T) states.computeIfAbsent(id, key -> {
            Path file = dir.resolve(key + ".dat");
            return Files.exists(file) ? read.apply(class_2487.read(file)) : create.get();
        });
    }

    /** Writes every state changed since it was loaded or last saved. */
    public void save() {
        try {
            Files.createDirectories(dir);
            for (Map.Entry<String, class_18> e : states.entrySet()) {
                if (e.getValue().takeDirty()) {
                    e.getValue().method_75(new class_2487()).write(dir.resolve(e.getKey() + ".dat"));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
