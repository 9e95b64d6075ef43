// Stand-in for Paper's API (no registry here serves it): only what InvizKill calls.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.potion.PotionEffectType;

/**
 * Not cancellable here, unlike Bukkit.
 */
public class EntityPotionEffectEvent {
    private final Entity entity;
    private final PotionEffectType modifiedType;

    public EntityPotionEffectEvent(Entity entity, PotionEffectType modifiedType) {
        this.entity = entity;
        this.modifiedType = modifiedType;
    }

    public Entity getEntity() {
        return entity;
    }

    public PotionEffectType getModifiedType() {
        return modifiedType;
    }
}
