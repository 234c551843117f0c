// Stand-in for the spell framework (Iron's Spellbooks): only the members this mod calls.
package io.redspace.ironsspellbooks.gui.inscription_table;

import io.redspace.ironsspellbooks.IronsSpellbooks;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;

/** The inscription table's menu; remembers where the table stands. */
public class InscriptionTableMenu extends AbstractContainerMenu
        implements dev.jonas.arcanecodex.mixin.InscriptionTableMenuAccessor {
    public static final MenuType<InscriptionTableMenu> TYPE = register();

    private final ContainerLevelAccess access;

    public InscriptionTableMenu(int containerId, Inventory inventory, ContainerLevelAccess access) {
        super(TYPE, containerId);
        this.access = access;
    }

    public InscriptionTableMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, ContainerLevelAccess.NULL);
    }

    private static MenuType<InscriptionTableMenu> register() {
        MenuType<InscriptionTableMenu> type = new MenuType<>((MenuType.MenuSupplier<InscriptionTableMenu>) InscriptionTableMenu::new);
        BuiltInRegistries.MENU.register(IronsSpellbooks.id("inscription_table"), type);
        return type;
    }

    /** What the mod's accessor mixin adds to the real class (mixins are not applied here). */
    @Override
    public ContainerLevelAccess arcanecodex$access() { return access; }

    @Override
    public ItemStack quickMoveStack(Player player, int index) { return ItemStack.EMPTY; }

    @Override
    public boolean stillValid(Player player) { return true; }
}
