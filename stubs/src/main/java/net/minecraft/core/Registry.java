// Stand-in for Minecraft's Registry: ids to objects and back.
package net.minecraft.core;
import net.minecraft.resources.ResourceLocation;
public class Registry<T> extends java.util.HashMap<ResourceLocation, T> {
    public ResourceLocation m_7981_(T value) { return keySet().stream().filter(id -> get(id) == value).findFirst().orElse(null); }
}
