// Stand-in for the spell framework (Iron's Spellbooks): only the members this mod calls.
package io.redspace.ironsspellbooks.particle;

/** The framework's fiery smoke particle; named here only as a mixin target. Draws nothing. */
public class FierySmokeParticle {
    protected float cameraAlphaFactor(float first, float second) { return 1f; }
}
