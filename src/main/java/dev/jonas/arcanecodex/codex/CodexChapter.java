package dev.jonas.arcanecodex.codex;

import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

/**
 * One readable section of the codex. Content is positional translation keys —
 * {@code codex.<namespace>.<path>.title} and {@code codex.<namespace>.<path>.p<i>}.
 * {@code keys} names the items the chapter introduces.
 */
public record CodexChapter(ResourceLocation id, AltarDiagram diagram,
                           Map<Item, Component> keys) {

    public Component title() {
        // The title key is built from the same namespace and path as the paragraph keys.
        return Component.translatable("codex." + id.getNamespace() + "." + id.getPath() + ".title");
    }

    /**
     * Keys run from p1 to pN; zero or a negative count gives an empty list. For arcanecodex:rift
     * with 2, the keys are codex.arcanecodex.rift.p1 and codex.arcanecodex.rift.p2.
     */
    public List<Component> body(int paragraphs) {
        return IntStream.rangeClosed(1, paragraphs)
                .mapToObj(i -> (Component) Component.translatable(
                        "codex." + id.getNamespace() + "." + id.getPath() + ".p" + i))
                .toList();
    }
}
