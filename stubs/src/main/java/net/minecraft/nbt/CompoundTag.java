// Stand-in for Minecraft's CompoundTag: keeps what is put in it.
package net.minecraft.nbt;
public class CompoundTag extends java.util.TreeMap<String, Object> implements Tag {
    public void m_128359_(String key, String value) { put(key, value); }
    public String m_128461_(String key) { return get(key) instanceof String s ? s : ""; }
    public void m_128365_(String key, Tag value) { put(key, value); }
    public ListTag m_128437_(String key, int type) { return get(key) instanceof ListTag list ? list : new ListTag(); }
}
