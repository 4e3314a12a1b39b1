// Stand-in for Minecraft's LivingEntity.
package net.minecraft.world.entity;
public class LivingEntity extends Entity {
    public LivingEntity lastHurtMob, lastHurtByMob;
    /**
     * Takes only a type, unlike Minecraft's LivingEntity, which also needs a Level.
     */
    public LivingEntity(EntityType<?> type) { super(type); }
    public LivingEntity m_21214_() { return lastHurtMob; }
    public LivingEntity m_21188_() { return lastHurtByMob; }
}
