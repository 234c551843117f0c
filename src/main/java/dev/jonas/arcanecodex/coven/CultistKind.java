package dev.jonas.arcanecodex.coven;

import dev.jonas.arcanecodex.entity.CultistEntity;
import dev.jonas.arcanecodex.registry.ACEntities;

import net.minecraft.world.entity.EntityType;

/**
 * The kinds of cultist, each with the blood it costs and the entity type it
 * spawns as.
 */
public enum CultistKind {
    ACOLYTE(1),
    BLOOD_MAGE(1),
    BLOODBINDER(1),
    ZEALOT(1),
    /**
     * The High Priest costs three times the blood of a plain cultist.
     */
    HIGH_PRIEST(3),
    /** Costs no blood and is not ledgered. */
    THRALL(0),
    /** Costs blood but is not ledgered. */
    PRISONER(1),
    /** Costs no blood and is not ledgered. */
    ABOMINATION(0),
    /** Costs no blood and is not ledgered. */
    WRAITH(0),
    /** Costs no blood and is not ledgered. */
    SENTINEL(0);

    private final int blood;

    CultistKind(int blood) {
        this.blood = blood;
    }

    /** The blood this kind costs. */
    public int blood() {
        return blood;
    }

    /** The entity type this kind spawns as. */
    public EntityType<? extends CultistEntity> entityType() {
        // The switch has no default, so a new constant without a case here fails to compile.
        return switch (this) {
            case ACOLYTE -> ACEntities.ACOLYTE.get();
            case BLOOD_MAGE -> ACEntities.BLOOD_MAGE.get();
            case BLOODBINDER -> ACEntities.BLOODBINDER.get();
            case ZEALOT -> ACEntities.ZEALOT.get();
            case HIGH_PRIEST -> ACEntities.HIGH_PRIEST.get();
            case THRALL -> ACEntities.THRALL.get();
            case PRISONER -> ACEntities.PRISONER.get();
            case ABOMINATION -> ACEntities.FLESH_ABOMINATION.get();
            case WRAITH -> ACEntities.BLOOD_WRAITH.get();
            case SENTINEL -> ACEntities.BONE_SENTINEL.get();
        };
    }

    /** Whether this kind is charged against the ledger. */
    public boolean ledgered() {
        // Only these five kinds are exempt, so any new kind is ledgered unless it is added here.
        // PRISONER costs blood yet is not ledgered.
        return this != THRALL && this != PRISONER && this != ABOMINATION && this != WRAITH && this != SENTINEL;
    }

    /** Resolves the persisted name back to a kind, falling back to the Acolyte. */
    public static CultistKind byName(String name) {
        try {
            // valueOf needs the exact constant name, case included. A null name throws
            // NullPointerException, which is not caught here.
            return CultistKind.valueOf(name);
        } catch (IllegalArgumentException unknown) {
            return ACOLYTE;
        }
    }
}
