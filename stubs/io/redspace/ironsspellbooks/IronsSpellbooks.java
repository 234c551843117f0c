// Stand-in for the spell framework (Iron's Spellbooks): only the members this mod calls.
package io.redspace.ironsspellbooks;

import net.minecraft.resources.ResourceLocation;

/** The framework's mod id. Its registry constants are plain objects created with their ids. */
public final class IronsSpellbooks {
    public static final String MODID = "irons_spellbooks";

    private IronsSpellbooks() {}

    public static ResourceLocation id(String path) { return ResourceLocation.fromNamespaceAndPath(MODID, path); }
}
