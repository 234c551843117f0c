/*
 * Shows a stand's spell index as a two-page book: entries arrive through acceptIndex into a full
 * list, and rebuild filters them by the search text and sorts them into the shown list that every
 * other method reads. The left page draws shown nine at a time, and cellAt maps clicks and
 * tooltips back to absolute indices using the same cell layout. Clicking a cell sets selected; the
 * right page then lays out that entry's details inside a scissor clip. textScrollMax is recomputed
 * on every frame while drawing, and mouseScrolled reads that value from the last frame drawn. The
 * locate link sends the selected shelf position and slot to the server and closes the screen.
 */
package dev.jonas.arcanecodex.client;

import dev.jonas.arcanecodex.ArcaneCodex;
import dev.jonas.arcanecodex.block.ShelfEntry;
import dev.jonas.arcanecodex.inventory.CodexStandMenu;
import dev.jonas.arcanecodex.network.ShelfLocatePayload;
import dev.jonas.arcanecodex.util.SchoolLook;
import dev.jonas.arcanecodex.util.Vfx;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.SpellData;
import io.redspace.ironsspellbooks.api.util.Utils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.NotNull;
import org.lwjgl.glfw.GLFW;

/**
 * The stand's spell index, drawn as an open book. Left page: a grid of spells
 * with a search filter. Right page: details of the selected spell and a link
 * that sends a {@link ShelfLocatePayload locate} request for its shelf.
 * <p>
 * Any {@code guide} language entry for a spell is shown beneath its stats.
 */
@OnlyIn(Dist.CLIENT)
public class CodexStandScreen extends AbstractContainerScreen<CodexStandMenu> {

    /**
     * renderBg copies the top-left BOOK_W by BOOK_H region of this sheet, declared as 512 by 256
     * pixels.
     */
    private static final ResourceLocation BOOK = ArcaneCodex.id("textures/gui/codex.png");

    /**
     * The constructor copies these into imageWidth and imageHeight before init runs, so leftPos
     * and topPos centre the whole spread.
     */
    private static final int BOOK_W = 356;
    private static final int BOOK_H = 196;

    /**
     * Offsets from leftPos and topPos; each column is COLUMN_W wide, so the right column runs from
     * 194 to 334.
     */
    private static final int LEFT_X = 22;
    private static final int RIGHT_X = 194;
    private static final int TEXT_Y = 20;
    private static final int COLUMN_W = 140;

    // The ledger on the left page.
    private static final int COLS = 3, ROWS = 3, PER_PAGE = COLS * ROWS;
    /**
     * Cells are placed every 46 by 44 pixels but hit-tested as 44 by 40, so three columns use 138
     * of the 140 px column; rows start at y 34, 78 and 122, and the last ends at 162, above the
     * arrows at 168.
     */
    private static final int CELL_W = 46, CELL_H = 44, ICON = 32;
    private static final int GRID_X = LEFT_X + 1, GRID_Y = TEXT_Y + 14;
    private static final int ARROW_W = 9, ARROW_H = 9, ARROW_Y = 168;

    /**
     * Full-alpha ARGB colours, since fill and drawString take packed ARGB.
     */
    private static final int INK = 0xFF1A140D;
    private static final int INK_SOFT = 0xFF453728;
    private static final int INK_FADED = 0xFF6A5A46;

    /**
     * all keeps every received entry; shown is the filtered, sorted view, and page, cellAt and the
     * tooltip index into it.
     */
    private final List<ShelfEntry> all = new ArrayList<>();
    private final List<ShelfEntry> shown = new ArrayList<>();

    /**
     * Null until init runs, which is why rebuild guards on it.
     */
    private EditBox search;
    private ShelfEntry selected;
    /**
     * page is zero-based; textScroll is how many pixels the facing text is shifted up;
     * textScrollMax is its upper bound.
     */
    private int page;
    private int textScroll;
    private int textScrollMax;

    // Lower edge of the scrollable facing-page text.
    private static final int FACING_BOTTOM = ARROW_Y - 4;

    public CodexStandScreen(CodexStandMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.imageWidth = BOOK_W;
        this.imageHeight = BOOK_H;
    }

    @Override
    protected void init() {
        super.init();

        // Borderless box at the top of the left column, drawn in INK, with the hint shown only
        // while empty.
        search = new EditBox(font, leftPos + LEFT_X + 2, topPos + TEXT_Y + 1, COLUMN_W - 4, 10,
                Component.translatable("gui.arcanecodex.codex_stand.search"));
        search.setMaxLength(48);
        search.setBordered(false);
        search.setTextColor(INK);
        search.setHint(Component.translatable("gui.arcanecodex.codex_stand.search")
                .withStyle(ChatFormatting.DARK_GRAY));
        // Every edit returns to the first page before filtering, so a narrowed list never opens on
        // a page past its end.
        search.setResponder(text -> {
            page = 0;
            rebuild();
        });
        addRenderableWidget(search);
        // Focused at once, so typing goes straight into the filter.
        setInitialFocus(search);

        // Also fills the grid from any entries accepted before init.
        rebuild();
    }

    /** Replaces the known entries and refreshes the grid. */
    public void acceptIndex(List<ShelfEntry> entries) {
        // Replaced wholesale; entries are kept exactly as given, duplicates included.
        all.clear();
        all.addAll(entries);
        rebuild();
    }

    /**
     * Keeps only entries with a spell that match the query, sorts them, drops a selection that was
     * filtered out and pulls page back into range.
     */
    private void rebuild() {
        String query = search == null ? "" : search.getValue();
        shown.clear();
        for (ShelfEntry entry : all) {
            if (entry.spell() != null && entry.matches(query)) {
                shown.add(entry);
            }
        }
        // Grouped by school, then name, level and position.
        shown.sort(Comparator.comparing(CodexStandScreen::school)
                .thenComparing(e -> displayName(e).getString())
                .thenComparingInt(CodexStandScreen::level)
                .thenComparingLong(e -> e.shelf().asLong())
                .thenComparingInt(ShelfEntry::slot));

        // Relies on ShelfEntry equality; losing the selection also resets its scroll so the next
        // one starts at the top.
        if (selected != null && !shown.contains(selected)) {
            selected = null;
            textScroll = 0;
        }
        // Example: if shown shrinks from 20 entries to 5 while on page 2, lastPage becomes 0 and
        // page clamps to 0.
        page = Mth.clamp(page, 0, Math.max(0, lastPage()));
    }

    /**
     * Nine per page: 9 entries give (8)/9 = 0, 10 give 1; with none, (-1)/9 truncates to 0 and the
     * max keeps it there.
     */
    private int lastPage() {
        return Math.max(0, (shown.size() - 1) / PER_PAGE);
    }

    /**
     * These helpers treat a missing spell as an empty name, level 0 and an empty school id, so
     * sorting and tooltips never dereference null.
     */
    private static Component displayName(ShelfEntry entry) {
        SpellData data = entry.spell();
        return data == null ? Component.empty() : data.getDisplayName();
    }

    private static int level(ShelfEntry entry) {
        SpellData data = entry.spell();
        return data == null ? 0 : data.getLevel();
    }

    private static String school(ShelfEntry entry) {
        SpellData data = entry.spell();
        return data == null ? "" : data.getSpell().getSchoolType().getId().toString();
    }

    // --- Rendering ---------------------------------------------------------

    @Override
    protected void renderBg(@NotNull GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        // Book background; the texture size is passed explicitly because the sheet is not 256
        // square.
        graphics.blit(BOOK, leftPos, topPos, 0.0F, 0.0F, BOOK_W, BOOK_H, 512, 256);
        // One-pixel rule just under the search box, separating it from the grid.
        graphics.fill(leftPos + LEFT_X, topPos + TEXT_Y + 11,
                leftPos + LEFT_X + COLUMN_W, topPos + TEXT_Y + 12, INK_FADED);
    }

    @Override
    public void render(@NotNull GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // super.render draws the background and the search box first; the grid, facing page and
        // footer follow, and the tooltip comes last so it sits on top.
        super.render(graphics, mouseX, mouseY, partialTick);
        drawGrid(graphics, mouseX, mouseY);
        drawFacingPage(graphics);
        drawFooter(graphics, mouseX, mouseY);
        renderTooltip(graphics, mouseX, mouseY);
    }

    private void drawGrid(GuiGraphics graphics, int mouseX, int mouseY) {
        // Distinguishes an index with no shelves at all from a filter that matched nothing.
        if (shown.isEmpty()) {
            Component empty = Component.translatable(all.isEmpty()
                    ? "gui.arcanecodex.codex_stand.no_shelves"
                    : "gui.arcanecodex.codex_stand.no_match");
            int y = topPos + GRID_Y + 40;
            for (FormattedCharSequence line : font.split(empty, COLUMN_W)) {
                graphics.drawString(font, line, leftPos + LEFT_X, y, INK_FADED, false);
                y += 10;
            }
            return;
        }

        // Cell i sits at column i % 3 and row i / 3; for i = 4 that is column 1, row 1, so cx =
        // leftPos + 69 and cy = topPos + 78.
        int first = page * PER_PAGE;
        for (int i = 0; i < PER_PAGE && first + i < shown.size(); i++) {
            ShelfEntry entry = shown.get(first + i);
            int cx = leftPos + GRID_X + (i % COLS) * CELL_W;
            int cy = topPos + GRID_Y + (i / COLS) * CELL_H;
            // Same 44 by 40 box that cellAt tests, so highlight and click target agree.
            boolean hovered = inBox(mouseX, mouseY, cx, cy, CELL_W - 2, CELL_H - 4);
            boolean current = entry.equals(selected);

            Vfx.Palette palette = SchoolLook.of(entry.stack());
            // Backing tinted with the school colour at alpha 0x4C when selected, 0x2E when hovered
            // and 0x14 otherwise.
            graphics.fill(cx + 2, cy + 1, cx + CELL_W - 4, cy + ICON + 5,
                    argb(palette.body(), current ? 0x4C : hovered ? 0x2E : 0x14));
            // Four one-pixel lines frame the selected cell in the school's deep colour.
            if (current) {
                int ink = argb(palette.deep(), 0xCC);
                graphics.fill(cx + 2, cy + 1, cx + CELL_W - 4, cy + 2, ink);
                graphics.fill(cx + 2, cy + ICON + 4, cx + CELL_W - 4, cy + ICON + 5, ink);
                graphics.fill(cx + 2, cy + 1, cx + 3, cy + ICON + 5, ink);
                graphics.fill(cx + CELL_W - 5, cy + 1, cx + CELL_W - 4, cy + ICON + 5, ink);
            }

            SpellData data = entry.spell();
            if (data != null) {
                // Centred in the 44 px hit box: (46 - 2 - 32) / 2 = 6 px in.
                graphics.blit(data.getSpell().getSpellIconResource(),
                        cx + (CELL_W - 2 - ICON) / 2, cy + 3, 0.0F, 0.0F, ICON, ICON, ICON, ICON);
                Component lvl = Component.literal(String.valueOf(data.getLevel()));
                graphics.drawString(font, lvl, cx + (CELL_W - 2 - font.width(lvl)) / 2, cy + ICON + 7, INK_SOFT, false);
            }
        }
    }

    private void drawFacingPage(GuiGraphics graphics) {
        int x = leftPos + RIGHT_X;
        int top = topPos + TEXT_Y;
        int bottom = topPos + FACING_BOTTOM;

        // The scissor clips the shifted layout to the column between TEXT_Y and FACING_BOTTOM.
        graphics.enableScissor(x, top, x + COLUMN_W, bottom);
        int end = layoutFacingPage(graphics, x, top - textScroll);
        graphics.disableScissor();

        // end + textScroll is where the content would end unscrolled; if that is 36 px below
        // bottom, textScrollMax is 36. Clamping here keeps the scroll valid when a shorter entry
        // replaces a longer one.
        textScrollMax = Math.max(0, end + textScroll - bottom);
        textScroll = Mth.clamp(textScroll, 0, textScrollMax);
        if (textScrollMax > 0) {
            int cx = x + COLUMN_W - 5;
            // Chevrons sit just outside the clip, each shown only while there is more text in its
            // direction.
            if (textScroll > 0) chevron(graphics, cx, top - 5, true);
            if (textScroll < textScrollMax) chevron(graphics, cx, bottom + 1, false);
        }
    }

    /**
     * Three rows of widths 1, 3 and 5 pixels for an up chevron, reversed for down, centred on x +
     * 2.
     */
    private static void chevron(GuiGraphics graphics, int x, int y, boolean up) {
        for (int row = 0; row < 3; row++) {
            int w = up ? row : 2 - row;
            graphics.fill(x + 2 - w, y + row, x + 3 + w, y + row + 1, INK_FADED);
        }
    }

    /** @return the y just under the content, for scroll bounds. */
    private int layoutFacingPage(GuiGraphics graphics, int x, int y) {
        // With no selection, only a wrapped prompt is drawn and its bottom returned.
        if (selected == null || selected.spell() == null) {
            for (FormattedCharSequence line : font.split(
                    Component.translatable("gui.arcanecodex.codex_stand.pick"), COLUMN_W)) {
                graphics.drawString(font, line, x, y, INK_FADED, false);
                y += 10;
            }
            return y;
        }

        SpellData data = selected.spell();
        AbstractSpell spell = data.getSpell();
        int level = data.getLevel();

        // Icon centred in the column: (140 - 32) / 2 = 54.
        graphics.blit(spell.getSpellIconResource(), x + (COLUMN_W - ICON) / 2, y, 0.0F, 0.0F, ICON, ICON, ICON, ICON);
        y += ICON + 4;

        // getColor is null for formats without a colour, which falls back to INK.
        Integer rarity = data.getRarity().getChatFormatting().getColor();
        for (FormattedCharSequence line : font.split(data.getDisplayName(), COLUMN_W)) {
            graphics.drawString(font, line, x, y, rarity == null ? INK : rarity, false);
            y += 10;
        }

        graphics.drawString(font, spell.getSchoolType().getDisplayName(), x, y,
                SchoolLook.of(spell.getSchoolType()).body(), false);
        y += 10;

        graphics.drawString(font, Component.translatable("gui.arcanecodex.codex_stand.level", level),
                x, y, INK_FADED, false);
        y += 11;

        graphics.fill(x, y, x + COLUMN_W, y + 1, INK_FADED);
        y += 5;

        // Mana cost is always listed; cooldown only when positive; the spell's own info lines only
        // when a player exists to compute them for.
        List<Component> stats = new ArrayList<>();
        stats.add(Component.translatable("ui.irons_spellbooks.mana_cost", spell.getManaCost(level)));
        if (spell.getSpellCooldown() > 0) {
            stats.add(Component.translatable("ui.irons_spellbooks.cooldown",
                    Utils.timeFromTicks(spell.getSpellCooldown(), 1)));
        }
        if (minecraft != null && minecraft.player != null) {
            stats.addAll(spell.getUniqueInfo(level, minecraft.player));
        }
        for (Component stat : stats) {
            for (FormattedCharSequence line : font.split(stat, COLUMN_W)) {
                graphics.drawString(font, line, x, y, INK_SOFT, false);
                y += 9;
            }
        }

        // The divider and guide block appear only when the language has a guide entry.
        FormattedText guide = guideFor(spell);
        if (guide != null) {
            y += 4;
            graphics.fill(x, y, x + COLUMN_W, y + 1, INK_FADED);
            y += 5;
            for (FormattedCharSequence line : font.split(guide, COLUMN_W)) {
                graphics.drawString(font, line, x, y, INK, false);
                y += 9;
            }
        }

        // Two pixels of padding, so the last line clears the clip edge when scrolled fully down.
        return y + 2;
    }

    private void drawFooter(GuiGraphics graphics, int mouseX, int mouseY) {
        // Each arrow is drawn only when a page exists in its direction, matching the checks in
        // mouseClicked.
        if (page > 0) {
            arrow(graphics, leftPos + LEFT_X, topPos + ARROW_Y, false,
                    inBox(mouseX, mouseY, leftPos + LEFT_X, topPos + ARROW_Y, ARROW_W, ARROW_H));
        }
        if (page < lastPage()) {
            int ax = leftPos + LEFT_X + COLUMN_W - ARROW_W;
            arrow(graphics, ax, topPos + ARROW_Y, true,
                    inBox(mouseX, mouseY, ax, topPos + ARROW_Y, ARROW_W, ARROW_H));
        }
        if (!shown.isEmpty()) {
            // Shown one-based: page 0 of a two-page index reads 1 and 2.
            Component pageLabel = Component.translatable("gui.arcanecodex.codex_stand.page",
                    page + 1, lastPage() + 1);
            graphics.drawString(font, pageLabel,
                    leftPos + LEFT_X + (COLUMN_W - font.width(pageLabel)) / 2, topPos + ARROW_Y,
                    INK_FADED, false);
        }

        // "Locate" under the open spell.
        if (selected != null) {
            Component locate = Component.translatable("gui.arcanecodex.codex_stand.show");
            boolean over = isOverLocate(mouseX, mouseY);
            graphics.drawString(font, locate, leftPos + RIGHT_X, topPos + ARROW_Y, over ? INK : INK_FADED, false);
            // The underline spans the text, but isOverLocate tests the full column width and 10 px
            // height.
            graphics.fill(leftPos + RIGHT_X, topPos + ARROW_Y + 9,
                    leftPos + RIGHT_X + font.width(locate), topPos + ARROW_Y + 10, INK_FADED);
        }
    }

    /**
     * Row widths are 5 - |row - 4|, giving 1,2,3,4,5,4,3,2,1; forward grows from the left edge,
     * pointing right, while back is anchored on the right edge.
     */
    private static void arrow(GuiGraphics graphics, int x, int y, boolean forward, boolean hovered) {
        int ink = hovered ? INK : INK_SOFT;
        for (int row = 0; row < ARROW_H; row++) {
            int w = 5 - Math.abs(row - ARROW_H / 2);
            if (forward) {
                graphics.fill(x, y + row, x + w, y + row + 1, ink);
            } else {
                graphics.fill(x + ARROW_W - w, y + row, x + ARROW_W, y + row + 1, ink);
            }
        }
    }

    @Override
    protected void renderLabels(@NotNull GuiGraphics graphics, int mouseX, int mouseY) {
        // No title or inventory caption on this screen.
    }

    /**
     * Keeps the low 24 colour bits and puts alpha on top: 0x123456 with 0x4C gives 0x4C123456.
     */
    private static int argb(int rgb, int alpha) {
        return (alpha << 24) | (rgb & 0x00FFFFFF);
    }

    /** Optional {@code spell.<namespace>.<path>.guide} translation, or {@code null} if there is none. */
    private static FormattedText guideFor(AbstractSpell spell) {
        ResourceLocation id = spell.getSpellResource();
        // For an id ns:path the key is spell.ns.path.guide, checked against the current language.
        String key = "spell." + id.getNamespace() + "." + id.getPath() + ".guide";
        return Language.getInstance().has(key) ? Component.translatable(key) : null;
    }

    // --- Interaction -------------------------------------------------------

    private static boolean inBox(double mx, double my, int x, int y, int w, int h) {
        // Half-open: the right and bottom edges are outside.
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    /** Absolute index into {@link #shown} under the pointer, or {@code -1}. */
    private int cellAt(double mouseX, double mouseY) {
        // Mirrors drawGrid's layout but returns the absolute index; page 1, cell 2 gives 11.
        for (int i = 0; i < PER_PAGE && page * PER_PAGE + i < shown.size(); i++) {
            int cx = leftPos + GRID_X + (i % COLS) * CELL_W;
            int cy = topPos + GRID_Y + (i / COLS) * CELL_H;
            if (inBox(mouseX, mouseY, cx, cy, CELL_W - 2, CELL_H - 4)) {
                return page * PER_PAGE + i;
            }
        }
        return -1;
    }

    private boolean isOverLocate(double mouseX, double mouseY) {
        return selected != null && inBox(mouseX, mouseY, leftPos + RIGHT_X, topPos + ARROW_Y, COLUMN_W, 10);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Order matters: page arrows, then locate, then cells, and anything else goes to super so
        // the search box can take focus.
        if (page > 0 && inBox(mouseX, mouseY, leftPos + LEFT_X, topPos + ARROW_Y, ARROW_W, ARROW_H)) {
            turn(-1);
            return true;
        }
        if (page < lastPage() && inBox(mouseX, mouseY, leftPos + LEFT_X + COLUMN_W - ARROW_W,
                topPos + ARROW_Y, ARROW_W, ARROW_H)) {
            turn(1);
            return true;
        }
        if (isOverLocate(mouseX, mouseY)) {
            // isOverLocate already requires a selection, so selected is non-null here.
            PacketDistributor.sendToServer(new ShelfLocatePayload(selected.shelf(), selected.slot()));
            onClose();
            return true;
        }
        int hit = cellAt(mouseX, mouseY);
        if (hit >= 0) {
            ShelfEntry entry = shown.get(hit);
            // Clicking the selected cell again clears it; either way the facing text starts from
            // the top.
            selected = entry.equals(selected) ? null : entry;
            textScroll = 0;
            click(1.1F);
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    private void turn(int delta) {
        // Higher pitch for forward turns, lower for back.
        page = Mth.clamp(page + delta, 0, lastPage());
        click(delta > 0 ? 1.0F : 0.9F);
    }

    private void click(float pitch) {
        if (minecraft != null && minecraft.player != null) {
            minecraft.player.playSound(SoundEvents.BOOK_PAGE_TURN, 0.5F, pitch);
        }
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY) {
        // Over the facing page the wheel scrolls a long entry; elsewhere it turns the index.
        if (textScrollMax > 0 && inBox(mouseX, mouseY, leftPos + RIGHT_X, topPos + TEXT_Y,
                COLUMN_W, FACING_BOTTOM - TEXT_Y)) {
            // Wheel up has positive deltaY and lowers textScroll, 18 px per notch, bounded by the
            // last frame's textScrollMax.
            textScroll = Mth.clamp(textScroll - (int) Math.signum(deltaY) * 18, 0, textScrollMax);
            return true;
        }
        // With more than one page, the wheel turns pages, wheel up going back, and is consumed
        // even at either end.
        if (lastPage() > 0) {
            int step = (int) Math.signum(deltaY);
            int next = Mth.clamp(page - step, 0, lastPage());
            if (next != page) turn(next - page);
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, deltaX, deltaY);
    }

    @Override
    public boolean keyPressed(int key, int scanCode, int modifiers) {
        // While typing in the search box, every key but Escape goes to the box first.
        if (search != null && search.isFocused() && key != GLFW.GLFW_KEY_ESCAPE) {
            // While the box can take input, returning true keeps super from acting on typed keys,
            // such as the inventory key that would close the screen.
            return search.keyPressed(key, scanCode, modifiers) || search.canConsumeInput()
                    || super.keyPressed(key, scanCode, modifiers);
        }
        return super.keyPressed(key, scanCode, modifiers);
    }

    @Override
    protected void renderTooltip(@NotNull GuiGraphics graphics, int mouseX, int mouseY) {
        // Tooltips appear only over a grid cell.
        int hit = cellAt(mouseX, mouseY);
        if (hit < 0) return;

        ShelfEntry entry = shown.get(hit);
        List<Component> lines = new ArrayList<>();
        lines.add(displayName(entry));
        lines.add(Component.translatable("gui.arcanecodex.codex_stand.level", level(entry))
                .withStyle(ChatFormatting.GRAY));
        // Shelf position relative to the stand: a shelf at 10, 64, 5 seen from a stand at 8, 64, 7
        // reads 2, 0, -2.
        BlockPos offset = entry.shelf().subtract(menu.standPos());
        lines.add(Component.translatable("gui.arcanecodex.codex_stand.at",
                offset.getX(), offset.getY(), offset.getZ()).withStyle(ChatFormatting.DARK_GRAY));
        graphics.renderComponentTooltip(font, lines, mouseX, mouseY);
    }
}
