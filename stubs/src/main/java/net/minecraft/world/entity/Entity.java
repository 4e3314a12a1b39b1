// Stand-in for Minecraft's Entity.
package net.minecraft.world.entity;
public class Entity {
    final EntityType<?> type;
    public boolean removed, invulnerable;
    /**
     * Takes only a type, unlike Minecraft's Entity, which also needs a Level.
     */
    public Entity(EntityType<?> type) { this.type = type; }
    public boolean m_6084_() { return !removed; }
    public boolean m_20147_() { return invulnerable; }
    public EntityType<?> m_6095_() { return type; }
}
