// Stand-in for Minecraft's BuiltInRegistries.
package net.minecraft.core.registries;
public class BuiltInRegistries {
    /**
     * Starts empty in this stub, unlike the game's built-in registries, which bootstrap fills.
     */
    public static final net.minecraft.core.Registry<net.minecraft.world.entity.EntityType<?>> f_256780_ = new net.minecraft.core.Registry<>();
}
