// Stand-in for Brigadier's CommandContext: the source and the parsed arguments of one command, written for this project.
package com.mojang.brigadier.context;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class CommandContext<S> {
    private final S source;
    private final Map<String, Object> arguments;

    /** The arguments are copied, keeping their order. */
    public CommandContext(S source, Map<String, Object> arguments) {
        this.source = source;
        this.arguments = Collections.unmodifiableMap(new LinkedHashMap<>(arguments));
    }

    public S getSource() {
        return source;
    }

    public <V> V getArgument(String name, Class<V> clazz) {
        Object value = arguments.get(name);
        if (!clazz.isInstance(value)) {
            throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        }
        return clazz.cast(value);
    }
}
