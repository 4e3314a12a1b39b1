/*
 * Wires the backpack into the Forge client. The outer class listens on the mod bus: client setup
 * registers two model layers, creates one shared CuriosBackpackRenderer, registers it with Curios
 * and the arm-renderer registry, binds three menus to their screens and then calls initClient; it
 * also registers the tooltip factory and six key mappings. The nested class listens on the game
 * bus, drawing backpack arms for every player after entities, ticking arm sounds and locomotion
 * for the local player, and recolouring backpack tooltips. CURIO_BACKPACK_RENDERER is the state
 * they share: set during setup and used as the render fallback.
 */
package uk.co.pelnonia.ftech_equipment.forge.client;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.architectury.registry.client.level.entity.EntityModelLayerRegistry;

import java.util.Objects;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterClientTooltipComponentFactoriesEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.RenderTooltipEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

import top.theillusivec4.curios.api.client.CuriosRendererRegistry;

import uk.co.pelnonia.ftech_equipment.FTechEquipment;
import uk.co.pelnonia.ftech_equipment.FTechEquipmentKeybindings;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItem;
import uk.co.pelnonia.ftech_equipment.backpack.inventory.BackpackTooltip;
import uk.co.pelnonia.ftech_equipment.backpack.inventory.ClientBackpackTooltip;
import uk.co.pelnonia.ftech_equipment.backpack.locomotion.LocomotionControllerClient;
import uk.co.pelnonia.ftech_equipment.client.render.BackpackRendererRegistry;
import uk.co.pelnonia.ftech_equipment.client.render.IBackpackArmRenderer;
import uk.co.pelnonia.ftech_equipment.forge.client.render.BackpackArmVertModel;
import uk.co.pelnonia.ftech_equipment.forge.client.render.BackpackModel;
import uk.co.pelnonia.ftech_equipment.forge.client.render.CuriosBackpackRenderer;
import uk.co.pelnonia.ftech_equipment.forge.client.screen.AttackTargetFilterScreen;
import uk.co.pelnonia.ftech_equipment.forge.client.screen.BackpackInventoryScreen;
import uk.co.pelnonia.ftech_equipment.forge.client.screen.ItemPickupFilterScreen;
import uk.co.pelnonia.ftech_equipment.forge.client.sound.BackpackArmSoundManager;
import uk.co.pelnonia.ftech_equipment.networking.FTechEquipmentNetworking;

@Mod.EventBusSubscriber(modid = "f_tech_equipment", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class FTechEquipmentForgeClient {

    /**
     * No bus attribute is given, so this nested class subscribes to Forge's default game event bus
     * rather than the mod bus used by the outer class.
     */
    @Mod.EventBusSubscriber(modid = "f_tech_equipment", value = Dist.CLIENT)
    public static class ForgeClientEventBusSubscriber {

        @SubscribeEvent
        public static void onRenderLevelAfterEntities(RenderLevelStageEvent event) {
            // The event fires once per render stage; arms are drawn only at AFTER_ENTITIES so they
            // go in after entity rendering.
            if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
                if (Minecraft.m_91087_().f_91073_ == null) {
                    return;
                }

                PoseStack poseStack = Objects.requireNonNull(event.getPoseStack());
                GameRenderer gameRenderer = Minecraft.m_91087_().f_91063_;
                Camera camera = gameRenderer.m_109153_();
                float tickDelta = event.getPartialTick();

                // Covers every player in the client level, the local one included; only a null
                // backpack is skipped here, an empty stack is not.
                for (AbstractClientPlayer player : Minecraft.m_91087_().f_91073_.m_6907_()) {
                    ItemStack itemStack = FTechEquipment.getBackpackOnPlayer(player);

                    if (itemStack == null) {
                        continue;
                    }

                    IBackpackArmRenderer armRenderer = BackpackRendererRegistry.getArmRenderer(itemStack);

                    // Falls back to the shared renderer, which is still null if onClientSetup has
                    // not run.
                    if (armRenderer == null) {
                        armRenderer = CURIO_BACKPACK_RENDERER;
                    }

                    // The push here and the pop after renderArms keep the camera shift from
                    // leaking into the next player or later rendering. Shifting by the negative
                    // camera position means positions given in world coordinates come out relative
                    // to the camera.
                    poseStack.m_85836_();
                    poseStack.m_85837_(-camera.m_90583_().f_82479_, -camera.m_90583_().f_82480_, -camera.m_90583_().f_82481_);

                    // Light is sampled at the block holding the position m_20299_ gives for this
                    // partial tick, and block and sky light are packed into one value.
                    BlockPos blockPos = BlockPos.m_274446_(player.m_20299_(tickDelta));
                    int skyLight = player.m_9236_().m_45517_(LightLayer.SKY, blockPos);
                    int blockLight = player.m_9236_().m_45517_(LightLayer.BLOCK, blockPos);
                    int entityLight = LightTexture.m_109885_(blockLight, skyLight);

                    armRenderer.renderArms(
                            poseStack,
                            Objects.requireNonNull(Minecraft.m_91087_().m_91269_().m_110104_()),
                            entityLight,
                            OverlayTexture.f_118083_,
                            player,
                            tickDelta,
                            itemStack
                    );

                    poseStack.m_85849_();
                }
            }
        }
        
        @SubscribeEvent
        public static void onTick(TickEvent.ClientTickEvent event) {
            // The tick event fires in both START and END phases; work is done only once, at END.
            if (event.phase == TickEvent.Phase.END) {
                Minecraft client = Minecraft.m_91087_();
                if (client.f_91074_ == null || client.f_91073_ == null) {
                    return;
                }

                ItemStack backpack = FTechEquipment.getBackpackOnPlayer(client.f_91074_);
                
                // Called before the backpack check, so it also runs with a null or empty backpack.
                BackpackArmSoundManager.updateArmSounds(client.f_91074_, backpack);
                
                // Locomotion runs only while the worn backpack has the Locomotion upgrade.
                if (backpack != null && !backpack.m_41619_() && BackpackItem.hasUpgrade(backpack, FTechEquipment.LOCOMOTION_UPGRADE_ITEM.get())) {
                    LocomotionControllerClient.tickClient(backpack, client.f_91074_);
                    
                    Vec3 velocity = client.f_91074_.m_20184_();
                    // Velocity is read after tickClient, so the value sent each tick is the motion
                    // as it stands after that call.
                    FTechEquipmentNetworking.sendVelocitySync(velocity.f_82479_, velocity.f_82480_, velocity.f_82481_);
                }
            }
        }
        
        @SubscribeEvent
        public static void onRenderTooltipColor(RenderTooltipEvent.Color event) {
            ItemStack stack = event.getItemStack();
            // Matches by item identity, so only the backpack item gets these colours; the values
            // are ARGB ints.
            if (stack.m_41720_() == FTechEquipment.BACKPACK_ITEM.get()) {
                event.setBackground(0xf051577e);
                event.setBorderStart(0xf06f7ac2);
                event.setBorderEnd(0xf0414874);
            }
        }
    }

    /**
     * Layer locations in the f_tech_equipment namespace, registered in onClientSetup with their
     * body-layer factories.
     */
    public static final ModelLayerLocation MODEL_BACKPACK_LAYER = new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("f_tech_equipment", "backpack"), "main");
    public static final ModelLayerLocation MODEL_BACKPACK_ARM_VERT_LAYER = new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("f_tech_equipment", "backpack_vert"), "main");

    /**
     * Null until onClientSetup assigns it; the same instance then serves Curios, the arm-renderer
     * registry and the render fallback.
     */
    public static CuriosBackpackRenderer CURIO_BACKPACK_RENDERER;

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        
        EntityModelLayerRegistry.register(MODEL_BACKPACK_LAYER, BackpackModel::createBodyLayer);
        EntityModelLayerRegistry.register(MODEL_BACKPACK_ARM_VERT_LAYER, BackpackArmVertModel::createBodyLayer);
        // A single instance is created and reused for all three roles below, so any state it holds
        // is shared between them.
        CURIO_BACKPACK_RENDERER = new CuriosBackpackRenderer();
        CuriosRendererRegistry.register(FTechEquipment.BACKPACK_ITEM.get(), () -> CURIO_BACKPACK_RENDERER);
        BackpackRendererRegistry.registerArmRenderer(FTechEquipment.BACKPACK_ITEM.get(), CURIO_BACKPACK_RENDERER);
        
        MenuScreens.m_96206_(FTechEquipment.BACKPACK_INVENTORY_MENU.get(), (menu, inventory, title) ->
                new BackpackInventoryScreen(menu, inventory, title)
        );
        
        MenuScreens.m_96206_(FTechEquipment.ITEM_PICKUP_FILTER_MENU.get(), (menu, inventory, title) ->
                new ItemPickupFilterScreen(menu, inventory, title)
        );
        
        MenuScreens.m_96206_(FTechEquipment.ATTACK_TARGET_FILTER_MENU.get(), (menu, inventory, title) ->
                new AttackTargetFilterScreen(menu, inventory, title)
        );
        
        // Runs last, after the model layers, renderers and menu screens are registered.
        FTechEquipment.initClient();
    }

    @SubscribeEvent
    public static void onRegisterTooltips(RegisterClientTooltipComponentFactoriesEvent event) {
        // Maps the BackpackTooltip data class to the client-side component that draws it.
        event.register(BackpackTooltip.class, ClientBackpackTooltip::new);
    }
    
    @SubscribeEvent
    public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        // These six mappings are the ones KeybindHandler polls each tick; a mapping not registered
        // here would have no key binding for it to check.
        event.register(FTechEquipmentKeybindings.BACKPACK_BUILD_INSTRUCTIONS_SCREEN_KEYBINDING);
        event.register(FTechEquipmentKeybindings.BACKPACK_BUILD_INSTRUCTIONS_TOGGLE_KEYBINDING);
        event.register(FTechEquipmentKeybindings.BACKPACK_INVENTORY_KEYBINDING);
        event.register(FTechEquipmentKeybindings.BACKPACK_ITEM_PICKUP_TOGGLE_KEYBINDING);
        event.register(FTechEquipmentKeybindings.BACKPACK_ATTACK_TOGGLE_KEYBINDING);
        event.register(FTechEquipmentKeybindings.BACKPACK_LOCOMOTION_TOGGLE_KEYBINDING);
    }
}
