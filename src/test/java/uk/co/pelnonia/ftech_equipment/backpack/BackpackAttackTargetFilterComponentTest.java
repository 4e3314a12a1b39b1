/*
 * Checks how BackpackAttackTargetFilterComponent decides whether an entity is an attack target,
 * using minimal Minecraft entity classes. The cases covered are the default filter, exact id
 * matching in whitelist and blacklist mode, entries tied to the player's recent fights, NBT round
 * trips and the entry helpers. The static block registers the zombie and cow types so that those
 * entities resolve to ids such as minecraft:cow, while the player's type stays unregistered.
 */
package uk.co.pelnonia.ftech_equipment.backpack;

import static org.junit.jupiter.api.Assertions.*;
import static uk.co.pelnonia.ftech_equipment.backpack.BackpackAttackTargetFilterComponent.*;

import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.*;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import org.junit.jupiter.api.Test;

class BackpackAttackTargetFilterComponentTest {
    /**
     * Implementing Enemy is what lets the hostiles entry match this entity, since its type is
     * otherwise just the registered zombie id.
     */
    static class Zombie extends LivingEntity implements Enemy {
        Zombie() { super(ZOMBIE); }
    }

    static final EntityType<Zombie> ZOMBIE = new EntityType<>();
    static final EntityType<LivingEntity> COW = new EntityType<>();
    static {
        BuiltInRegistries.f_256780_.put(new ResourceLocation("minecraft", "zombie"), ZOMBIE);
        BuiltInRegistries.f_256780_.put(new ResourceLocation("minecraft", "cow"), COW);
    }

    /**
     * JUnit builds a new instance for each test, so fight links set on this player in one test
     * never carry into another.
     */
    final Player player = new Player(new EntityType<>());
    final LivingEntity cow = new LivingEntity(COW), otherCow = new LivingEntity(COW);

    @Test
    void defaultTargetsHostilesAndThePlayersFightsButNeverThePlayer() {
        BackpackAttackTargetFilterComponent filter = getDefault();
        assertTrue(filter.shouldTarget(new Zombie(), player));
        assertFalse(filter.shouldTarget(cow, player));
        // Before these links the default filter skips the cow; after them both the entity the
        // player hit and its attacker become targets.
        player.lastHurtMob = cow;
        player.lastHurtByMob = otherCow;
        assertTrue(filter.shouldTarget(cow, player));
        assertTrue(filter.shouldTarget(otherCow, player));
        // The player is refused even by an empty blacklist, which would otherwise accept every
        // entity.
        assertFalse(filter.shouldTarget(player, player));
        assertFalse(new BackpackAttackTargetFilterComponent(FilterMode.BLACKLIST, List.of()).shouldTarget(player, player));
    }

    @Test
    void deadOrInvulnerableEntitiesAreNeverTargets() {
        Zombie dead = new Zombie(), invulnerable = new Zombie();
        dead.removed = true;
        invulnerable.invulnerable = true;
        assertFalse(getDefault().shouldTarget(dead, player));
        assertFalse(getDefault().shouldTarget(invulnerable, player));
        // A null target gives false rather than an exception.
        assertFalse(getDefault().shouldTarget(null, player));
    }

    @Test
    void entityIdsMatchExactlyAndBlacklistInvertsTheMatch() {
        assertTrue(new BackpackAttackTargetFilterComponent(FilterMode.WHITELIST, List.of("minecraft:cow")).shouldTarget(cow, player));
        BackpackAttackTargetFilterComponent blacklist = new BackpackAttackTargetFilterComponent(FilterMode.BLACKLIST, List.of("minecraft:zombie"));
        assertFalse(blacklist.shouldTarget(new Zombie(), player));
        assertTrue(blacklist.shouldTarget(cow, player));
        // An empty whitelist matches nothing, not even a hostile.
        assertFalse(new BackpackAttackTargetFilterComponent(FilterMode.WHITELIST, List.of()).shouldTarget(new Zombie(), player));
    }

    @Test
    void withoutAPlayerTheFightEntriesMatchNothing() {
        player.lastHurtMob = cow;
        // With no player there are no fights to look up, so these entries fail even though the cow
        // was hit.
        assertFalse(new BackpackAttackTargetFilterComponent(FilterMode.WHITELIST, List.of(SPECIAL_PLAYER_ATTACKS, SPECIAL_ATTACKED_BY)).shouldTarget(cow, null));
    }

    @Test
    void nbtRoundTripDropsEmptyEntries() {
        // The empty string is dropped on the way through toNbt and fromNbt, so only two entries
        // survive and equality holds.
        BackpackAttackTargetFilterComponent filter = new BackpackAttackTargetFilterComponent(FilterMode.BLACKLIST, List.of("minecraft:cow", "", SPECIAL_ALL_HOSTILES));
        assertEquals(new BackpackAttackTargetFilterComponent(FilterMode.BLACKLIST, List.of("minecraft:cow", SPECIAL_ALL_HOSTILES)), fromNbt(filter.toNbt()));
    }

    @Test
    void missingOrUnknownModeReadsAsWhitelist() {
        CompoundTag tag = getDefault().toNbt();
        // Without a mode the tag reads back equal to the default, and a lowercase value still
        // yields WHITELIST.
        tag.remove("mode");
        assertEquals(getDefault(), fromNbt(tag));
        tag.m_128359_("mode", "whitelist");
        assertEquals(FilterMode.WHITELIST, fromNbt(tag).mode());
        // An empty tag gives a whitelist with no entries, so nothing matches.
        assertFalse(fromNbt(new CompoundTag()).shouldTarget(new LivingEntity(COW), player));
    }

    @Test
    void entryHelpers() {
        assertTrue(getDefault().hasEntry(SPECIAL_ATTACKED_BY));
        // Entry lookup is case-sensitive.
        assertFalse(getDefault().hasEntry("SPECIAL:ATTACKED_BY"));
        // Any id in the special namespace counts as special, even one with no known meaning.
        assertTrue(isSpecialEntry("special:unknown"));
        assertFalse(isSpecialEntry("minecraft:cow"));
        assertEquals("Entities I Attack", getSpecialEntryDisplayName(SPECIAL_PLAYER_ATTACKS));
        assertEquals("minecraft:cow", getSpecialEntryDisplayName("minecraft:cow"));
    }
}
