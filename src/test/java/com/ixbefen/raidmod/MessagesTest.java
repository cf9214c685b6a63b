/*
 * Checks that the messages file is only read again on reload, with edits applied, missing keys
 * written back and placeholders filled by index. Each test changes the file at
 * MessagesConfig.getConfigPath, then deletes it and reloads in a finally block so the default
 * texts return for later tests.
 */
package com.ixbefen.raidmod;

import static com.ixbefen.raidmod.TestHost.*;
import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixbefen.raidmod.config.MessagesConfig;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.class_3222;

import org.junit.jupiter.api.Test;

class MessagesTest {
    private static final Path FILE = MessagesConfig.getConfigPath();

    @Test
    void anEditedMessagesFileTakesEffectAfterReload() throws IOException {
        class_3222 mia = join("T4MsMia");
        // Captured before the edit, so it holds the default text to compare against once the edit
        // is undone.
        String before = text("stat.player_not_found", "T4MsGhost");
        try {
            JsonObject json = read();
            json.getAsJsonObject("messages").addProperty("stat.player_not_found", "T4 no {0} here");
            Files.writeString(FILE, json.toString());
            // The file has changed but no reload has run yet, so the old text must still be shown.
            command(mia, "expedition stat T4MsGhost");
            assertEquals(before, lastChat(mia));
            console("expedition reload");
            command(mia, "expedition stat T4MsGhost");
            assertEquals("T4 no T4MsGhost here", lastChat(mia));
        } finally {
            Files.delete(FILE);
            console("expedition reload");
        }
        command(mia, "expedition stat T4MsGhost");
        assertEquals(before, lastChat(mia));
        server().quit(mia);
    }

    @Test
    void missingKeysAreFilledBackAndPlaceholdersFilledInOrder() throws IOException {
        class_3222 admin = admin("T4MsAdmin");
        String header = text("stat.header");
        try {
            Files.writeString(FILE, "{\"messages\":{\"reload.done\":\"{3}|{0}|{2}|{1}|{4}|{0}\"}}");
            command(admin, "expedition reload");
            // Each {n} takes argument n of reload.done, so {3}|{0}|{2}|{1} gives 2|60|300|0; {4}
            // has no argument and stays as written, and {0} used twice is filled both times.
            assertEquals("2|60|300|0|{4}|60", lastChat(admin));
            assertEquals(header, text("stat.header"));
            // The reload wrote the absent stat.header key back into the file with its default
            // text.
            assertEquals(header, read().getAsJsonObject("messages").get("stat.header").getAsString());
            // A key with no text at all resolves to the key itself.
            assertEquals("t4.no_such_key", text("t4.no_such_key"));
        } finally {
            Files.delete(FILE);
            console("expedition reload");
        }
        server().quit(admin);
    }

    private static JsonObject read() throws IOException {
        return new Gson().fromJson(Files.readString(FILE), JsonObject.class);
    }
}
