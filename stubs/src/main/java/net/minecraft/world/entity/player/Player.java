// Stand-in for Minecraft's Player.
package net.minecraft.world.entity.player;
public class Player extends net.minecraft.world.entity.LivingEntity {
    /**
     * Built from an entity type, unlike Minecraft's Player, which takes a Level and profile.
     */
    public Player(net.minecraft.world.entity.EntityType<?> type) { super(type); }
}
