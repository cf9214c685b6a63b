package com.ixbefen.raidmod.util;

import java.lang.reflect.Method;

import net.minecraft.class_1297;
import net.minecraft.class_2168;
import net.minecraft.class_3222;

/**
 * Comprobaciones de permisos: nivel de OP vanilla y permisos finos.
 *
 * El mod funciona aunque no haya ningun proveedor de permisos instalado.
 * Usa reflexion contra la API de permisos de Fabric
 * (me.lucko.fabric.api.permissions.v0) en vez de depender de ella en
 * tiempo de compilacion.
 */
public final class PermissionHelper {

    /** Permiso fino: saltarse el cooldown entre raids. */
    public static final String RAID_COOLDOWN_BYPASS = "raidmod.cooldown.bypass";
    /** Permiso fino de administrador. */
    public static final String ADMIN = "raidmod.admin";

    /**
     * Admin = OP level >= 2 (vanilla) o el permiso fino ADMIN (si hay
     * proveedor de permisos instalado). Cualquiera de las dos basta.
     */
    public static boolean hasAdminPermission(class_2168 source) {
        // The level check runs first, so the reflective lookup only happens when it fails and the
        // source entity is a class_3222.
        return source.method_9259(2)
                || (source.method_9228() instanceof class_3222 player
                    && hasPermission(player, ADMIN));
    }

    /** null = aun no comprobado; FALSE = la API no esta disponible. */
    private static Boolean permissionsApiAvailable = null;

    /**
     * Llama a Permissions.check(entity, perm) de la API de permisos por
     * reflexion. Si la API no esta disponible o la llamada falla, devuelve
     * false y no se vuelve a intentar.
     */
    public static boolean hasPermission(class_3222 player, String permission) {
        // Only FALSE short-circuits. With null or TRUE, the class and method are looked up again
        // on every call.
        if (permissionsApiAvailable == Boolean.FALSE) return false;
        try {
            Class<?> permClass =
                    Class.forName("me.lucko.fabric.api.permissions.v0.Permissions");
            Method check =
                    permClass.getMethod("check",
                            class_1297.class, String.class);
            permissionsApiAvailable = true;
            // A null or non-Boolean result counts as no permission.
            return Boolean.TRUE.equals(
                    check.invoke(null, player, permission));
        } catch (Throwable e) {
            // Any throwable disables the API for good, including one thrown from inside check
            // itself.
            permissionsApiAvailable = false;
            return false;
        }
    }
}
