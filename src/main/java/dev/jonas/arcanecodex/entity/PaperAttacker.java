package dev.jonas.arcanecodex.entity;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;

/**
 * A hostile mob that attacks with lashes and thrown pages, and exposes its current attack pose.
 */
public interface PaperAttacker {
    /** The attacker as a mob. */
    Mob asMob();

    /** Sets the pose for the current strike. */
    void setAttackPose(AttackPose pose);

    AttackPose getAttackPose();

    /** The melee lash damage. */
    float lashDamage();

    /** The reach of the lash. */
    double lashReach();

    /** The damage of a single thrown page. */
    float pageDamage();

    /** How many pages a single volley throws. */
    int pageVolley();

    /** The pose taken for each kind of strike. */
    enum AttackPose {
        NONE, LASH, BARRAGE, BIND, SLAM;

        /**
         * The array is cached so byId does not copy values() on every call.
         */
        private static final AttackPose[] VALUES = values();

        /**
         * Ids are ordinals, so reordering the constants changes what stored ids decode to.
         * Out-of-range ids clamp: -1 gives NONE and 9 gives SLAM.
         */
        public static AttackPose byId(int id) {
            return VALUES[Mth.clamp(id, 0, VALUES.length - 1)];
        }
    }
}
