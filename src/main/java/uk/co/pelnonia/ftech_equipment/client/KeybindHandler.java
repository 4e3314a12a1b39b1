/*
 * Polls the backpack keybindings once per client tick, after register hooks handleKeybinds onto
 * the Architectury post-tick event. Each pass bails out while f_91074_ or f_91073_ is null or a
 * screen is open, then looks up the worn backpack once and checks six keybindings in a fixed
 * order. The inventory request and the four toggles go to the server through
 * FTechEquipmentNetworking, while the build-instructions screen opens locally through the platform
 * hook. A missing backpack or missing upgrade ends handling for that tick, with a message in most
 * cases.
 */
package uk.co.pelnonia.ftech_equipment.client;

import dev.architectury.event.events.client.ClientTickEvent;
import dev.architectury.injectables.annotations.ExpectPlatform;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import uk.co.pelnonia.ftech_equipment.FTechEquipment;
import uk.co.pelnonia.ftech_equipment.FTechEquipmentKeybindings;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItem;
import uk.co.pelnonia.ftech_equipment.backpack.build_instructions_client.BackpackBuildInstructionsReplicateParamsComponent;
import uk.co.pelnonia.ftech_equipment.client.forge.KeybindHandlerImpl;
import uk.co.pelnonia.ftech_equipment.networking.FTechEquipmentNetworking;

@OnlyIn(Dist.CLIENT)
public class KeybindHandler {
    
    public static void register() {
        ClientTickEvent.CLIENT_POST.register(KeybindHandler::handleKeybinds);
    }
    
    private static void handleKeybinds(Minecraft client) {
        if (client.f_91074_ == null || client.f_91073_ == null) {
            return;
        }
        
        // Don't handle keybinds if a screen is open
        if (client.f_91080_ != null) {
            return;
        }
        
        // Fetched once and shared by every branch below; a null stack and an empty stack are both
        // treated as no backpack.
        ItemStack backpack = FTechEquipment.getBackpackOnPlayer(client.f_91074_);
        
        if (FTechEquipmentKeybindings.BACKPACK_INVENTORY_KEYBINDING.m_90859_()) {
            if (backpack == null || backpack.m_41619_()) {
                client.f_91074_.m_5661_(Component.m_237115_("message.f_tech_equipment.backpack_required"), true);
                // This return leaves the whole method, so any keybinding checked further down is
                // not handled in this tick.
                return;
            }
            // No screen is opened here; opening is left to whatever handles the sent packet.
            FTechEquipmentNetworking.sendOpenInventory();
        }
        
        if (FTechEquipmentKeybindings.BACKPACK_BUILD_INSTRUCTIONS_SCREEN_KEYBINDING.m_90859_()) {
            if (backpack == null || backpack.m_41619_()) {
                client.f_91074_.m_5661_(Component.m_237115_("message.f_tech_equipment.backpack_required"), true);
                return;
            }
            // The upgrade check reads the client's copy of the stack, so it sees what the client
            // was last told the backpack holds.
            if (!BackpackItem.hasUpgrade(backpack, FTechEquipment.BLOCK_OPERATIONS_UPGRADE_ITEM.get())) {
                client.f_91074_.m_5661_(Component.m_237113_("Block Operations Module required"), true);
                return;
            }
            openBuildInstructionsScreen(client);
        }
        
        if (FTechEquipmentKeybindings.BACKPACK_BUILD_INSTRUCTIONS_TOGGLE_KEYBINDING.m_90859_()) {
            if (backpack == null || backpack.m_41619_()) {
                // Unlike the two screen keys, the toggle keys end silently when no backpack is
                // worn.
                return;
            }
            if (!BackpackItem.hasUpgrade(backpack, FTechEquipment.BLOCK_OPERATIONS_UPGRADE_ITEM.get())) {
                client.f_91074_.m_5661_(Component.m_237113_("Block Operations Module required"), true);
                return;
            }
            // The new state is the inverse of the client's copy, and the four extend values are
            // resent unchanged so only the enabled flag flips; for example enabled true with
            // extends 2, 2, 1, 0 sends false, 2, 2, 1, 0 and shows "Block operations disabled".
            boolean currentlyEnabled = BackpackItem.getReplicateParams(backpack).enabled();
            BackpackBuildInstructionsReplicateParamsComponent params = BackpackItem.getReplicateParams(backpack);
            FTechEquipmentNetworking.sendBuildInstructionsReplicateParams(!currentlyEnabled,
                    params.extendLeft(), params.extendRight(), params.extendUp(), params.extendDown());
            // The message is built from the requested value, not from any reply.
            client.f_91074_.m_5661_(Component.m_237113_("Block operations " + (!currentlyEnabled ? "enabled" : "disabled")), true);
        }
        
        if (FTechEquipmentKeybindings.BACKPACK_ITEM_PICKUP_TOGGLE_KEYBINDING.m_90859_()) {
            if (backpack == null || backpack.m_41619_()) {
                return;
            }
            if (!BackpackItem.hasUpgrade(backpack, FTechEquipment.ITEM_PICKUP_UPGRADE_ITEM.get())) {
                client.f_91074_.m_5661_(Component.m_237113_("Item Pickup Module required"), true);
                return;
            }
            boolean currentlyEnabled = BackpackItem.isItemPickupEnabled(backpack);
            // Same pattern as the block-operations toggle: send the inverse of the client's
            // current flag and report that requested value.
            FTechEquipmentNetworking.sendItemPickupToggle(!currentlyEnabled);
            client.f_91074_.m_5661_(Component.m_237113_("Item pickup " + (!currentlyEnabled ? "enabled" : "disabled")), true);
        }
        
        if (FTechEquipmentKeybindings.BACKPACK_ATTACK_TOGGLE_KEYBINDING.m_90859_()) {
            if (backpack == null || backpack.m_41619_()) {
                return;
            }
            if (!BackpackItem.hasUpgrade(backpack, FTechEquipment.COMBAT_UPGRADE_ITEM.get())) {
                client.f_91074_.m_5661_(Component.m_237113_("Combat Module required"), true);
                return;
            }
            boolean currentlyEnabled = BackpackItem.isAttackEnabled(backpack);
            FTechEquipmentNetworking.sendAttackToggle(!currentlyEnabled);
            client.f_91074_.m_5661_(Component.m_237113_("Combat mode " + (!currentlyEnabled ? "enabled" : "disabled")), true);
        }
        
        if (FTechEquipmentKeybindings.BACKPACK_LOCOMOTION_TOGGLE_KEYBINDING.m_90859_()) {
            if (backpack == null || backpack.m_41619_()) {
                return;
            }
            if (!BackpackItem.hasUpgrade(backpack, FTechEquipment.LOCOMOTION_UPGRADE_ITEM.get())) {
                client.f_91074_.m_5661_(Component.m_237113_("Locomotion Module required"), true);
                return;
            }
            boolean currentlyEnabled = BackpackItem.isLocomotionEnabled(backpack);
            FTechEquipmentNetworking.sendLocomotionToggle(!currentlyEnabled);
            client.f_91074_.m_5661_(Component.m_237113_("Locomotion " + (!currentlyEnabled ? "enabled" : "disabled")), true);
        }
    }

    /**
     * Architectury's platform annotation; here the body calls the Forge implementation directly.
     */
    @ExpectPlatform
    public static void openBuildInstructionsScreen(Minecraft client) {
        KeybindHandlerImpl.openBuildInstructionsScreen(client);
    }
}
