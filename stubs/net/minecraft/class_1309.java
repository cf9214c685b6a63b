// Stand-in for Minecraft's LivingEntity (class_1309) in this project's test host: any damage
// kills, and the death fires ServerLivingEntityEvents.AFTER_DEATH with its source.
package net.minecraft;

import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;

public abstract class class_1309 extends class_1297 {
    protected class_1309(UUID uuid, String name, class_3218 world) {
        super(uuid, name, world);
    }

    @Override
    public boolean method_5643(class_1282 source, float amount) {
        if (!alive || amount <= 0) {
            return false;
        }
        alive = false;
        ServerLivingEntityEvents.AFTER_DEATH.invoke(l -> l.afterDeath(this, source));
        return true;
    }
}
