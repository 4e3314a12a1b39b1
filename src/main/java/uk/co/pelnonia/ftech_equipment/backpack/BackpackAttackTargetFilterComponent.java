package uk.co.pelnonia.ftech_equipment.backpack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;

/**
 * Stores the attack target filter configuration for the backpack.
 * Contains both the filter mode and a list of entity entries (IDs or special markers).
 */
public record BackpackAttackTargetFilterComponent(
    FilterMode mode,
    List<String> targetEntries
) {

    public enum FilterMode {
        WHITELIST, // Only attack entities in targetEntries
        BLACKLIST  // Attack entities NOT in targetEntries
    }

    // Special entry prefixes
    public static final String SPECIAL_ALL_HOSTILES = "special:all_hostiles"; // Attack ALL hostile mobs (Enemy interface)
    public static final String SPECIAL_PLAYER_ATTACKS = "special:player_attacks"; // Attack what the player attacks
    public static final String SPECIAL_ATTACKED_BY = "special:attacked_by"; // Attack mobs that attack the player

    /**
     * Each call builds a new list, so callers never share one default instance.
     */
    public static BackpackAttackTargetFilterComponent getDefault() {
        // Default: hostiles, what the player attacks, and what attacks the player
        List<String> defaults = new ArrayList<>();
        defaults.add(SPECIAL_ALL_HOSTILES);
        defaults.add(SPECIAL_PLAYER_ATTACKS);
        defaults.add(SPECIAL_ATTACKED_BY);
        return new BackpackAttackTargetFilterComponent(FilterMode.WHITELIST, defaults);
    }

    /**
     * Check if the given entity should be attacked based on the filter configuration.
     * @param entity The entity to check
     * @param player The player (used for special entries like player_attacks and attacked_by), can be null
     * @return true if set to attack
     */
    public boolean shouldTarget(Entity entity, Player player) {
        if (entity == null || !entity.m_6084_() || entity.m_20147_()) {
            return false;
        }

        // The player is never a target, even in BLACKLIST mode where the player would match no
        // entry.
        if (entity == player) {
            return false;
        }

        boolean matchesFilter = matchesAnyEntry(entity, player);

        // In WHITELIST mode only matching entities are targeted. In BLACKLIST mode every entity
        // that passes the guards above and matches nothing is targeted.
        return mode == FilterMode.WHITELIST ? matchesFilter : !matchesFilter;
    }

    /**
     * Check if an entity matches any of the target entries
     */
    private boolean matchesAnyEntry(Entity entity, Player player) {
        // An empty list never matches. WHITELIST then targets nothing, and BLACKLIST targets
        // everything that passes the guards.
        if (targetEntries.isEmpty()) {
            return false;
        }

        for (String entry : targetEntries) {
            if (matchesEntry(entity, player, entry)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Check if an entity matches a single entry (could be entity ID or special marker)
     */
    private boolean matchesEntry(Entity entity, Player player, String entry) {
        if (SPECIAL_ALL_HOSTILES.equals(entry)) {
            // Check if entity implements Enemy interface
            return entity instanceof Enemy;
        }

        // With a null player, the player_attacks and attacked_by entries fall through to ID
        // matching. They then match only an entity type whose ID string is exactly that entry.
        if (SPECIAL_PLAYER_ATTACKS.equals(entry) && player != null) {
            // Check if this entity is what the player last attacked
            if (entity instanceof LivingEntity livingEntity) {
                LivingEntity lastHurt = player.m_21214_();
                // The comparison uses equals, not the entity's type, so only that one entity
                // matches.
                if (lastHurt != null && lastHurt.equals(livingEntity)) {
                    return true;
                }
            }
            return false;
        }

        if (SPECIAL_ATTACKED_BY.equals(entry) && player != null) {
            // Check if this entity last attacked the player
            LivingEntity lastAttacker = player.m_21188_();
            if (lastAttacker != null && lastAttacker.equals(entity)) {
                return true;
            }
            return false;
        }

        // Regular entity ID matching
        try {
            ResourceLocation entityTypeId = BuiltInRegistries.f_256780_.m_7981_(entity.m_6095_());
            return entityTypeId.toString().equals(entry);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * This is an exact, case-sensitive string match against stored entries.
     */
    public boolean hasEntry(String entry) {
        return targetEntries.contains(entry);
    }

    /**
     * Get the display name for a special entry
     */
    public static String getSpecialEntryDisplayName(String entry) {
        return switch (entry) {
            case SPECIAL_ALL_HOSTILES -> "All Hostiles";
            case SPECIAL_PLAYER_ATTACKS -> "Entities I Attack";
            case SPECIAL_ATTACKED_BY -> "Entities That Attack Me";
            // Entity IDs and unknown special entries are shown as the raw string.
            default -> entry;
        };
    }

    /**
     * Check if an entry is a special marker
     */
    public static boolean isSpecialEntry(String entry) {
        // Any "special:" prefix counts, including markers that matchesEntry does not recognise.
        return entry != null && entry.startsWith("special:");
    }

    public CompoundTag toNbt() {
        CompoundTag tag = new CompoundTag();
        // Mode is stored by constant name, so renaming a FilterMode constant breaks reading saved
        // data.
        tag.m_128359_("mode", mode.name());

        ListTag list = new ListTag();
        for (String entry : targetEntries) {
            CompoundTag entryTag = new CompoundTag();
            entryTag.m_128359_("entry", entry);
            list.add(entryTag);
        }
        tag.m_128365_("entries", list);

        return tag;
    }

    public static BackpackAttackTargetFilterComponent fromNbt(CompoundTag tag) {
        FilterMode mode;
        try {
            // A mode string that names no constant, including a wrong case, falls back to
            // WHITELIST, the mode of getDefault.
            mode = FilterMode.valueOf(tag.m_128461_("mode"));
        } catch (IllegalArgumentException e) {
            mode = FilterMode.WHITELIST;
        }

        List<String> entries = new ArrayList<>();
        // 10 = compound tag type
        ListTag list = tag.m_128437_("entries", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entryTag = list.m_128728_(i);
            String entry = entryTag.m_128461_("entry");
            // Empty entries are dropped on read, so a write-then-read can shorten the list.
            if (!entry.isEmpty()) {
                entries.add(entry);
            }
        }

        return new BackpackAttackTargetFilterComponent(mode, entries);
    }
}
