/*
 * Reports whether a living entity is mid-cast and, for the local player, cancels first-person hand
 * rendering while casting; the held-item layer in HeldItemLayerSwap asks the same question for
 * third-person rendering.
 */
package dev.jonas.arcanecodex.client;

import io.redspace.ironsspellbooks.api.entity.IMagicEntity;
import io.redspace.ironsspellbooks.player.ClientMagicData;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderHandEvent;

@EventBusSubscriber(value = {Dist.CLIENT}, modid = "arcanecodex")
public class HeldItemHider {
    public static boolean isHidingFor(LivingEntity eventEntity) {
        if (eventEntity == null) {
            return false;
        } else if (eventEntity == Minecraft.getInstance().player) {
            return ClientMagicData.isCasting();
        } else if (!(eventEntity instanceof Player) && !(eventEntity instanceof IMagicEntity)) {
            return false;
        } else {
            return ClientMagicData.getSyncedSpellData(eventEntity).isCasting();
        }
    }

    @SubscribeEvent
    public static void onRenderHand(RenderHandEvent renderArmEvent) {
        if (isHidingFor(Minecraft.getInstance().player)) {
            renderArmEvent.setCanceled(true);
        }
    }
}
