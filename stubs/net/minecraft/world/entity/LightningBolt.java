// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/** A bolt that strikes nearby entities once (thunderHit) unless visual-only, then goes after a few ticks. */
public class LightningBolt extends Entity {
    private boolean visualOnly;
    private float damage = 5.0F;
    private int life = 2;
    private boolean struck;

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) { super(type, level); }

    @org.jetbrains.annotations.Nullable private net.minecraft.server.level.ServerPlayer cause;

    @org.jetbrains.annotations.Nullable public net.minecraft.server.level.ServerPlayer getCause() { return cause; }
    public void setVisualOnly(boolean visualOnly) { this.visualOnly = visualOnly; }
    public void setDamage(float damage) { this.damage = damage; }
    public float getDamage() { return damage; }

    @Override
    public void tick() {
        super.tick();
        if (!struck && !visualOnly && level() instanceof net.minecraft.server.level.ServerLevel server) {
            struck = true;
            for (Entity e : server.getEntities(this, getBoundingBox().inflate(3.0, 6.0, 3.0), Entity::isAlive)) e.thunderHit(server, this);
        }
        if (--life < 0) discard();
    }
}
