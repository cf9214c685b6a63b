// Stand-in for the permissions provider that PermissionHelper calls by reflection, in this
// project's test host: grants are held in memory and set by the host.
package me.lucko.fabric.api.permissions.v0;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1297;

public final class Permissions {
    private static final Map<UUID, Set<String>> GRANTS = new HashMap<>();

    private Permissions() {
    }

    public static boolean check(class_1297 entity, String permission) {
        return GRANTS.getOrDefault(entity.method_5667(), Set.of()).contains(permission);
    }

    public static void grant(UUID player, String permission) {
        GRANTS.computeIfAbsent(player, id -> new HashSet<>()).add(permission);
    }
}
