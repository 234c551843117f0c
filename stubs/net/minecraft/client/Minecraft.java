// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.client;

import java.util.function.Function;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

/** Stand-in: the one client, holding a level, a player and the current screen. */
public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public ClientLevel level;
    public LocalPlayer player;
    public Screen screen;
    public final Font font = new Font();
    public final LevelRenderer levelRenderer = new LevelRenderer();
    private final TextureManager textureManager = new TextureManager();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final SoundManager soundManager = new SoundManager();
    private boolean paused;
    private int guiWidth = 427, guiHeight = 240;

    public static Minecraft getInstance() { return INSTANCE; }

    /** Closes the current screen (ScreenEvent.Closing, removed()) and opens the new one (init) at the GUI size. */
    public void setScreen(Screen next) {
        // Unlike the game, no cancellable ScreenEvent.Opening is posted first, and a null screen
        // stays null instead of being replaced by the title or death screen.
        if (screen != null && screen != next) {
            NeoForge.EVENT_BUS.post(new ScreenEvent.Closing(screen));
            screen.removed();
        }
        screen = next;
        if (next != null) next.init(this, guiWidth, guiHeight);
    }

    public boolean isPaused() { return paused; }

    public TextureManager getTextureManager() { return textureManager; }
    /**
     * Each lookup makes a new sprite instead of reading one from a stitched atlas.
     */
    public Function<ResourceLocation, TextureAtlasSprite> getTextureAtlas(ResourceLocation atlas) { return TextureAtlasSprite::new; }
    public EntityRenderDispatcher getEntityRenderDispatcher() { return entityRenderDispatcher; }
    public BlockRenderDispatcher getBlockRenderer() { return blockRenderer; }
    public SoundManager getSoundManager() { return soundManager; }
}
