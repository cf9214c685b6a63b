package com.ixbefen.raidmod;

import static com.ixbefen.raidmod.TestHost.*;
import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.class_2558;
import net.minecraft.class_3222;
import net.minecraft.class_5250;

import org.junit.jupiter.api.Test;

class RequestTest {
    @Test
    void expeditionSendsTheClickablePromptAndReservesTheSpawn() {
        onlySpawn("req_a", 100, 64, 100);
        class_3222 player = join("ReqAlice");
        assertEquals(1, command(player, "expedition"));
        String expected = text("confirm.single_prefix") + text("confirm.btn_confirm") + text("confirm.or")
                + text("confirm.btn_cancel") + text("confirm.suffix");
        assertEquals(expected, lastChat(player));

        class_3222 other = join("ReqBob");
        assertEquals(0, command(other, "expedition"));
        assertEquals(text("error.no_spawn_consumed"), lastChat(other));
        command(player, "expedition cancel");
    }
}
