/*
 * Starts the shared test server, which loads the mod, then checks that the three JSON files exist
 * in config/ and that the console's expedition spawnclear command returns 1.
 */
package com.ixbefen.raidmod;

import static com.ixbefen.raidmod.TestHost.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class StartTest {
    @Test
    void loadingTheModWritesTheConfigFilesAndRegistersTheCommand() {
        server();
        for (String file : new String[] {"raidmod.json", "raidmod_addtime.json", "raidmod_messages.json"}) {
            assertTrue(Files.exists(Path.of("config", file)), file);
        }
        assertEquals(1, console("expedition spawnclear"));
    }
}
