// Stand-in for the spell framework (Iron's Spellbooks): only the members this mod calls.
package io.redspace.ironsspellbooks.spells.blood;

import io.redspace.ironsspellbooks.api.registry.SchoolRegistry;
import io.redspace.ironsspellbooks.spells.ender.TeleportSpell;

/** Blood step: the blood school's teleport, landing where its TeleportData says. */
public class BloodStepSpell extends TeleportSpell {
    public BloodStepSpell() {
        super("blood_step", SchoolRegistry.BLOOD_RESOURCE);
    }
}
