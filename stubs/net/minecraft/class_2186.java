// Stand-in for Minecraft's EntityArgumentType (class_2186) in this project's test host: a player's
// name, resolved among the players online.
package net.minecraft;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class class_2186 implements ArgumentType<String> {
    public static class_2186 method_9305() {
        return new class_2186();
    }

    public static class_3222 method_9315(CommandContext<class_2168> context, String name)
            throws CommandSyntaxException {
        class_3222 player = context.getSource().method_9211().method_3760()
                .method_14566(context.getArgument(name, String.class));
        if (player == null) {
            throw new CommandSyntaxException("No player was found");
        }
        return player;
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        // Only a bare name is read here; Minecraft's argument also takes selectors such as @p, and
        // UUIDs.
        String name = reader.readUnquotedString();
        if (name.isEmpty()) {
            throw new CommandSyntaxException("Expected a player name");
        }
        return name;
    }
}
