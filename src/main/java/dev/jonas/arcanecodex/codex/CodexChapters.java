package dev.jonas.arcanecodex.codex;

import dev.jonas.arcanecodex.ArcaneCodex;
import dev.jonas.arcanecodex.ritual.ForceDomeRitual;
import dev.jonas.arcanecodex.ritual.HallowedGroundRitual;
import dev.jonas.arcanecodex.ritual.RiftRitual;
import dev.jonas.arcanecodex.ritual.SunSentinelRitual;
import dev.jonas.arcanecodex.ritual.TombRitual;
import dev.jonas.arcanecodex.ritual.WellspringRitual;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * The codex's chapters, in reading order.
 *
 * <p>The first chapter is always unlocked; the rest must be unlocked on the
 * book.
 */
public final class CodexChapters {
    private CodexChapters() {
        throw new AssertionError("no instances");
    }

    /** Paragraph counts for the builtin chapters (translations are positional). */
    public static final Map<ResourceLocation, Integer> PARAGRAPHS = new LinkedHashMap<>();

    /**
     * Must stay below the PARAGRAPHS declaration. Static fields initialise in order, and build()
     * writes into PARAGRAPHS, so it would hit null otherwise.
     */
    private static final List<CodexChapter> ORDERED = build();

    private static List<CodexChapter> build() {
        // The opening chapter has no diagram and no key items.
        CodexChapter foundations = chapter("foundations", 12, null);

        // Rift — each key item is labelled with the dimension it leads to.
        Map<Item, Component> keys = new LinkedHashMap<>();
        RiftRitual.KEYS.forEach((item, dimension) ->
                keys.put(item, Component.translatable(
                        "codex.arcanecodex.rift.key." + dimension.location().getPath())));
        CodexChapter rift = new CodexChapter(ArcaneCodex.id("rift"),
                AltarDiagram.fixed(null, RiftRitual.OFFERINGS), keys);
        // Paragraph counts must match the number of pN translation keys, because body() builds
        // keys only up to this count.
        PARAGRAPHS.put(rift.id(), 6);

        // Force Dome — one key per tier item, labelled by the item's registry path.
        Map<Item, Component> domeKeys = new LinkedHashMap<>();
        ForceDomeRitual.TIERS.keySet().forEach(item -> {
            ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(item);
            domeKeys.put(item, Component.translatable(
                    "codex.arcanecodex.force_dome.key." + itemId.getPath()));
        });
        CodexChapter forceDome = new CodexChapter(ArcaneCodex.id("force_dome"),
                AltarDiagram.fixed(null, ForceDomeRitual.OFFERINGS), domeKeys);
        PARAGRAPHS.put(forceDome.id(), 6);

        // Sun Sentinel — same shape as the Dome.
        Map<Item, Component> sunKeys = new LinkedHashMap<>();
        SunSentinelRitual.TIERS.keySet().forEach(item -> {
            ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(item);
            sunKeys.put(item, Component.translatable(
                    "codex.arcanecodex.sun_sentinel.key." + itemId.getPath()));
        });
        CodexChapter sunSentinel = new CodexChapter(ArcaneCodex.id("sun_sentinel"),
                AltarDiagram.fixed(null, SunSentinelRitual.OFFERINGS), sunKeys);
        PARAGRAPHS.put(sunSentinel.id(), 5);

        // Hallowed Ground — keys come from the focus items; the diagram is
        // supplied by the ritual itself.
        Map<Item, Component> hallowKeys = new LinkedHashMap<>();
        HallowedGroundRitual.FOCUS.keySet().forEach(item -> {
            ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(item);
            hallowKeys.put(item, Component.translatable(
                    "codex.arcanecodex.hallowed_ground.key." + itemId.getPath()));
        });
        CodexChapter hallowedGround = new CodexChapter(ArcaneCodex.id("hallowed_ground"),
                new AltarDiagram(null, HallowedGroundRitual.diagramOfferings()), hallowKeys);
        PARAGRAPHS.put(hallowedGround.id(), 6);

        // Tomb — one key per tier item.
        Map<Item, Component> tombKeys = new LinkedHashMap<>();
        TombRitual.TIERS.keySet().forEach(item -> {
            ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(item);
            tombKeys.put(item, Component.translatable(
                    "codex.arcanecodex.tomb.key." + itemId.getPath()));
        });
        CodexChapter tomb = new CodexChapter(ArcaneCodex.id("tomb"),
                AltarDiagram.fixed(null, TombRitual.OFFERINGS), tombKeys);
        PARAGRAPHS.put(tomb.id(), 6);

        // Wellspring — like Hallowed Ground: keys from the focus items, diagram
        // supplied by the ritual.
        Map<Item, Component> springKeys = new LinkedHashMap<>();
        WellspringRitual.FOCUS.keySet().forEach(item -> {
            ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(item);
            springKeys.put(item, Component.translatable(
                    "codex.arcanecodex.wellspring.key." + itemId.getPath()));
        });
        CodexChapter wellspring = new CodexChapter(ArcaneCodex.id("wellspring"),
                new AltarDiagram(null, WellspringRitual.diagramOfferings()), springKeys);
        PARAGRAPHS.put(wellspring.id(), 6);

        // This list sets reading order, which differs from build order (tomb before sun sentinel).
        // Its first entry is the free chapter.
        return List.of(foundations, rift, forceDome, tomb, sunSentinel,
                hallowedGround, wellspring);
    }

    private static CodexChapter chapter(String path, int paragraphs, AltarDiagram diagram) {
        CodexChapter chapter = new CodexChapter(ArcaneCodex.id(path), diagram, Map.of());
        PARAGRAPHS.put(chapter.id(), paragraphs);
        return chapter;
    }

    public static List<CodexChapter> all() {
        return ORDERED;
    }

    /** The opening chapter — the one that is always unlocked. */
    public static boolean isFree(CodexChapter chapter) {
        // Compared by id, so an equal chapter built elsewhere also counts as free.
        return !ORDERED.isEmpty() && ORDERED.get(0).id().equals(chapter.id());
    }

    public static int count() {
        return ORDERED.size();
    }

    public static Optional<CodexChapter> byId(String id) {
        // Matches the full "namespace:path" string, not the path alone.
        return ORDERED.stream().filter(c -> c.id().toString().equals(id)).findFirst();
    }

    /** The first chapter, in order, that the given book has not unlocked. */
    public static Optional<CodexChapter> nextLocked(ItemStack codex) {
        // Empty once every chapter is unlocked on this book.
        return ORDERED.stream().filter(chapter -> !CodexProgress.has(codex, chapter)).findFirst();
    }

    public static int paragraphsOf(CodexChapter chapter) {
        // A chapter with no registered count shows a single paragraph.
        return PARAGRAPHS.getOrDefault(chapter.id(), 1);
    }
}
