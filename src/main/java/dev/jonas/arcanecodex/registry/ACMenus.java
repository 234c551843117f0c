/*
 * Registers the two menu types. Each is built through the NeoForge extension factory, which on the
 * client also receives the extra buffer sent when the menu is opened.
 */
package dev.jonas.arcanecodex.registry;

import dev.jonas.arcanecodex.inventory.CodexStandMenu;
import dev.jonas.arcanecodex.inventory.ScrollShelfMenu;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ACMenus {
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(Registries.MENU, "arcanecodex");

    /**
     * The scroll shelf factory ignores the buffer, so any extra data sent on opening is not read
     * for this menu.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<ScrollShelfMenu>> SCROLL_SHELF =
            MENUS.register("scroll_shelf",
                    () -> IMenuTypeExtension.create(
                            (containerId, inventory, buf) -> new ScrollShelfMenu(containerId, inventory)
                    ));

    /**
     * CodexStandMenu::new has to match the (containerId, inventory, buf) factory shape, so this
     * menu receives the extra buffer written when it is opened.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<CodexStandMenu>> CODEX_STAND =
            MENUS.register("codex_stand",
                    () -> IMenuTypeExtension.create(CodexStandMenu::new));
}
