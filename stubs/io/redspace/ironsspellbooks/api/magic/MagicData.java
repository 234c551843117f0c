// Stand-in for the spell framework (Iron's Spellbooks): only the members this mod calls.
package io.redspace.ironsspellbooks.api.magic;

import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;
import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.api.spells.ICastData;
import io.redspace.ironsspellbooks.api.spells.SpellData;
import io.redspace.ironsspellbooks.api.util.Utils;
import io.redspace.ironsspellbooks.capabilities.magic.PlayerCooldowns;
import io.redspace.ironsspellbooks.capabilities.magic.PlayerRecasts;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/** Per-entity magic state: mana, the cast in progress and its data, recasts and cooldowns. */
public class MagicData {
    /**
     * Magic data is kept in a static map with weak entity keys, so nothing here saves it or sends
     * it to clients; the framework stores it as a data attachment on the entity itself.
     */
    private static final Map<LivingEntity, MagicData> DATA = Collections.synchronizedMap(new WeakHashMap<>());

    static {
        // Server players' magic advances once per player tick (casts, cooldowns, recasts).
        NeoForge.EVENT_BUS.addListener(PlayerTickEvent.Post.class, event -> {
            Player player = event.getEntity();
            if (!player.level().isClientSide) {
                MagicData data = DATA.get(player);
                if (data != null) data.tick(player);
            }
        });
    }

    private final boolean isMob;
    private float mana;
    private boolean casting;
    private String castingSpellId = "";
    private int castingSpellLevel;
    private int castDuration;
    private int castDurationRemaining;
    private CastSource castSource = CastSource.NONE;
    private String castingEquipmentSlot = "";
    private boolean triggerCooldown = true;
    private ICastData additionalCastData;
    private final PlayerRecasts playerRecasts;
    private final PlayerCooldowns playerCooldowns = new PlayerCooldowns();

    public MagicData(boolean isMob) {
        this(isMob, null);
    }

    public MagicData() { this(false); }

    private MagicData(boolean isMob, ServerPlayer owner) {
        this.isMob = isMob;
        this.playerRecasts = new PlayerRecasts(owner);
    }

    /** The entity's magic data, created (with a full mana pool) on first use. */
    public static MagicData getPlayerMagicData(LivingEntity entity) {
        synchronized (DATA) {
            MagicData data = DATA.get(entity);
            if (data == null) {
                data = new MagicData(!(entity instanceof Player), entity instanceof ServerPlayer sp ? sp : null);
                data.mana = (float) Utils.attributeValue(entity, AttributeRegistry.MAX_MANA);
                DATA.put(entity, data);
            }
            return data;
        }
    }

    public boolean isMob() { return isMob; }

    public float getMana() { return mana; }

    public void setMana(float mana) { this.mana = Math.max(0, mana); }

    public boolean isCasting() { return casting; }

    public SpellData getCastingSpell() {
        if (!casting) return SpellData.EMPTY;
        AbstractSpell spell = SpellRegistry.getSpell(castingSpellId);
        return spell == null ? SpellData.EMPTY : new SpellData(spell, castingSpellLevel);
    }

    public int getCastDuration() { return castDuration; }

    public int getCastDurationRemaining() { return castDurationRemaining; }

    public void initiateCast(AbstractSpell spell, int spellLevel, int castDuration, CastSource castSource, String castingEquipmentSlot) {
        this.casting = true;
        this.castingSpellId = spell.getSpellId();
        this.castingSpellLevel = spellLevel;
        this.castDuration = castDuration;
        this.castDurationRemaining = castDuration;
        this.castSource = castSource;
        this.castingEquipmentSlot = castingEquipmentSlot == null ? "" : castingEquipmentSlot;
    }

    public void handleCastDuration() {
        if (castDurationRemaining > 0) castDurationRemaining--;
    }

    public void resetCastingState() {
        this.casting = false;
        this.castingSpellId = "";
        this.castingSpellLevel = 0;
        this.castDuration = 0;
        this.castDurationRemaining = 0;
        this.castSource = CastSource.NONE;
        this.castingEquipmentSlot = "";
        resetAdditionalCastData();
    }

    public void setTriggerCooldown(boolean triggerCooldown) { this.triggerCooldown = triggerCooldown; }

    public ICastData getAdditionalCastData() { return additionalCastData; }

    public void setAdditionalCastData(ICastData data) { this.additionalCastData = data; }

    public void resetAdditionalCastData() {
        if (additionalCastData != null) additionalCastData.reset();
        additionalCastData = null;
    }

    public PlayerRecasts getPlayerRecasts() { return playerRecasts; }

    public PlayerCooldowns getPlayerCooldowns() { return playerCooldowns; }

    /**
     * One server tick of this entity's magic: cooldowns and recasts count down; a cast in progress
     * ticks (onServerCastTick), and when its time is up a LONG cast is cast and any cast completes.
     */
    public void tick(LivingEntity entity) {
        // Unlike the framework, this tick never regenerates mana; it only counts down cooldowns
        // and recasts and advances the cast. Only player data is ticked here, through the listener
        // above.
        playerCooldowns.tick(1);
        playerRecasts.tick(1);
        if (!casting) return;
        SpellData cast = getCastingSpell();
        AbstractSpell spell = cast.getSpell();
        if (spell == null) {
            resetCastingState();
            return;
        }
        handleCastDuration();
        spell.onServerCastTick(entity.level(), cast.getLevel(), entity, this);
        if (castDurationRemaining <= 0 && casting) {
            if (spell.getCastType() == CastType.LONG) {
                spell.castSpell(entity.level(), cast.getLevel(), entity, castSource, triggerCooldown);
            }
            spell.onServerCastComplete(entity.level(), cast.getLevel(), entity, this, false);
        }
    }
}
