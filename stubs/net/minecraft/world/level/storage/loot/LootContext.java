// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.world.level.storage.loot;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;
import org.jetbrains.annotations.Nullable;

/** One loot roll: its params, random source and the id of the table being rolled. */
public class LootContext {
    private final LootParams params;
    private final RandomSource random;
    private ResourceLocation queriedLootTableId;

    public LootContext(LootParams params, RandomSource random, @Nullable ResourceLocation queriedLootTableId) {
        this.params = params;
        this.random = random;
        this.queriedLootTableId = queriedLootTableId;
    }

    public ServerLevel getLevel() { return params.getLevel(); }
    public RandomSource getRandom() { return random; }
    public float getLuck() { return params.getLuck(); }
    public boolean hasParam(LootContextParam<?> param) { return params.hasParam(param); }

    @Nullable
    public <T> T getParamOrNull(LootContextParam<T> param) { return params.getParamOrNull(param); }

    public ResourceLocation getQueriedLootTableId() { return queriedLootTableId; }
}
