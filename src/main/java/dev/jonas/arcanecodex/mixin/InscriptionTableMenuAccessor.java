package dev.jonas.arcanecodex.mixin;

import io.redspace.ironsspellbooks.gui.inscription_table.InscriptionTableMenu;

import net.minecraft.world.inventory.ContainerLevelAccess;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes the inscription table menu's level access, to ask where the menu stands.
 */
@Mixin(InscriptionTableMenu.class)
public interface InscriptionTableMenuAccessor
{
    /**
     * The name must match the target's field name, or the accessor fails to apply.
     */
    @Accessor("access")
    ContainerLevelAccess arcanecodex$access();
}
