/*
 * Shows the contents of a codex item as an open book on the client. The constructor picks a
 * starting chapter, either the newest one the item has progress for or the one left open last
 * time, from static fields that removed() writes. init() calls rebuild(), which turns the current
 * chapter into laid-out blocks and packs them into page-sized columns. render() draws the book in
 * virtual pixels under a scaled pose and shows two columns per spread. The mouse and key handlers
 * change chapterIndex or spread; a chapter change must be followed by rebuild() so that pages and
 * theme match the new chapter.
 */
package dev.jonas.arcanecodex.client;

import dev.jonas.arcanecodex.codex.AltarDiagram;
import dev.jonas.arcanecodex.codex.CodexChapter;
import dev.jonas.arcanecodex.codex.CodexChapters;
import dev.jonas.arcanecodex.codex.CodexProgress;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.jetbrains.annotations.NotNull;
import org.lwjgl.glfw.GLFW;

/**
 * The codex as an open book: a two-page spread, chapter tabs along its outer edges, and
 * hand-drawn decoration. Everything is laid out in virtual pixels and scaled up to fill the GUI.
 */
@OnlyIn(Dist.CLIENT)
public class CodexScreen extends Screen {

    // The open book, in virtual pixels.
    private static final int BOOK_W = 356;
    /**
     * Book size in virtual pixels; scale() adds a 24-pixel margin to each axis when deciding how
     * far the book can be enlarged.
     */
    private static final int BOOK_H = 196;

    // Text boxes, one per page of the spread.
    private static final int LEFT_TEXT_X = 22;
    /**
     * Column origins relative to the book's left edge: each text box starts 10 pixels inside its
     * painted page (12 + 10 and 184 + 10) and is 140 wide, leaving 10 pixels on each side of the
     * 160-wide page.
     */
    private static final int RIGHT_TEXT_X = 194;
    private static final int TEXT_Y = 20;
    private static final int COLUMN_W = 140;
    private static final int COLUMN_H = 150;
    /**
     * Shared by TextLine, Heading and KeyRow heights and by the row spacing in renderColumn, so
     * changing it moves both the packing and the drawing.
     */
    private static final int LINE_H = 9;

    // The painted paper under each text box rect.
    private static final int LEFT_PAGE_X = 12;
    /**
     * The left page spans 12 to 172 and the right page 184 to 344, leaving a 12-pixel gutter
     * around the book's centre at 178, where drawBook paints the spine.
     */
    private static final int RIGHT_PAGE_X = 184;
    private static final int PAGE_Y = 12;
    private static final int PAGE_W = 160;
    private static final int PAGE_H = 172;

    // The turn arrows, along the bottom margin.
    private static final int ARROW_W = 9;
    /**
     * renderArrows and mouseClicked both use these sizes, so the drawn arrow and its hit box stay
     * the same size.
     */
    private static final int ARROW_H = 9;

    // The chapter tabs along the book's outer edges.
    private static final int TAB_W = 26;
    private static final int TAB_H = 22;
    /**
     * A pitch of 24 against a height of 22 leaves 2 pixels between tabs; seven tabs reach 16 + 6 *
     * 24 + 22 = 182, within the book's 196-pixel height.
     */
    private static final int TAB_PITCH = 24;
    private static final int TAB_TOP = 16;
    private static final int TABS_PER_SIDE = 7;

    /**
     * Size of the ornament drawn under each Heading; drawDivider centres it by half its width.
     */
    private static final int DIVIDER_W = 60;
    private static final int DIVIDER_H = 6;

    // Book palette.
    private static final int INK = 0xFF1A140D;
    /**
     * Colours are ARGB with full alpha.
     */
    private static final int INK_SOFT = 0xFF453728;
    private static final int INK_FADED = 0xFF6A5A46;
    private static final int HEADING = 0xFF46127A;
    private static final int GOLD = 0xFF8A6520;

    // Chapters are remembered across opens, so the codex reopens where it was left.
    private static String lastChapterId;
    /**
     * Static, so the value is shared by every CodexScreen in the client session. It is written in
     * removed() and read only by the constructor.
     */
    private static int lastSpread;

    private final ItemStack codex;
    private final List<CodexChapter> chapters;
    /**
     * Stays 0 when the item has no progress for any chapter.
     */
    private int chapterIndex;
    private int spread;
    /**
     * Each inner list is one column; spread n shows column 2n on the left and 2n + 1 on the right.
     * The list stays empty until rebuild() runs.
     */
    private List<List<Block>> pages = List.of();
    /**
     * Replaced by rebuild() with the current chapter's theme; it is also read by renderDiagram and
     * the locked-chapter text colour.
     */
    private CodexArt.Theme theme = CodexArt.of(CodexChapters.all().get(0));

    // Cover, paper, gilding and ribbon colours.
    private static final int LEATHER = 0xFF4E3C62;
    private static final int LEATHER_HI = 0xFF6C588A;
    private static final int LEATHER_LO = 0xFF342842;
    private static final int LEATHER_DEEP = 0xFF1E1630;
    private static final int PARCH = 0xFFE4D4B4;
    private static final int PARCH_MID = 0xFFCEBA96;
    private static final int PARCH_DARK = 0xFFB89F78;
    private static final int PARCH_EDGE = 0xFF9A7F58;
    private static final int GOLD_HI = 0xFFF0DB9C;
    private static final int GOLD_RULE = 0xFFC6A04A;
    private static final int GOLD_LO = 0xFF806334;
    private static final int RIBBON = 0xFFA83CF5;
    private static final int RIBBON_LO = 0xFF5F1E96;

    public CodexScreen(ItemStack codex) {
        super(Component.translatable("item.arcanecodex.codex"));
        this.codex = codex;
        this.chapters = CodexChapters.all();
        // First open lands on the newest chapter knowledge has reached.
        for (int i = chapters.size() - 1; i >= 0; i--) {
            // Scanning from the last chapter down means the first match is the highest-indexed
            // chapter with progress.
            if (CodexProgress.has(codex, chapters.get(i))) {
                chapterIndex = i;
                break;
            }
        }
        // Returning to this session's book resumes the chapter and spread left open.
        for (int i = 0; i < chapters.size(); i++) {
            CodexChapter chapter = chapters.get(i);
            // This second pass overrides the first only when the remembered chapter still has
            // progress. The restored spread may be past the end of this chapter's pages; rebuild()
            // clamps it.
            if (chapter.id().toString().equals(lastChapterId) && CodexProgress.has(codex, chapter)) {
                chapterIndex = i;
                spread = Math.max(0, lastSpread);
                break;
            }
        }
    }

    @Override
    public void removed() {
        super.removed();
        // The bounds check keeps a screen built with an empty chapter list from throwing on close.
        if (chapterIndex >= 0 && chapterIndex < chapters.size()) {
            lastChapterId = chapters.get(chapterIndex).id().toString();
            lastSpread = spread;
        }
    }

    @Override
    protected void init() {
        super.init();
        // Layout depends on the font's line splitting, so it is done here rather than in the
        // constructor. init also runs again when the window is resized, which repacks the pages.
        rebuild();
    }

    /** Largest whole scale, from 1 to 3, at which the book and a margin fit the window. */
    private int scale() {
        // Window width 760 and height 440 give 760 / 380 = 2 and 440 / 220 = 2, so the scale is 2;
        // a window narrower than 380 gives 0, which is raised to 1.
        int fit = Math.min(this.width / (BOOK_W + 24), this.height / (BOOK_H + 24));
        return Math.max(1, Math.min(3, fit));
    }

    private int scaledWidth() {
        // Width of the virtual canvas; with width 760 at scale 2 it is 380, and left() then places
        // the book at (380 - 356) / 2 = 12.
        return this.width / scale();
    }

    private int scaledHeight() {
        return this.height / scale();
    }

    private int left() {
        return (scaledWidth() - BOOK_W) / 2;
    }

    private int top() {
        return (scaledHeight() - BOOK_H) / 2;
    }

    private int mx(double mouseX) {
        // Converts a screen-space mouse coordinate into virtual pixels by truncating division, so
        // hit tests compare against the same units the drawing uses.
        return (int) (mouseX / scale());
    }

    private int my(double mouseY) {
        return (int) (mouseY / scale());
    }

    /** Shadowless text in the given colour. */
    private void text(GuiGraphics g, FormattedCharSequence line, int x, int y, int colour) {
        // The final false turns off the text shadow.
        g.drawString(font, line, x, y, colour, false);
    }

    private void text(GuiGraphics g, Component component, int x, int y, int colour) {
        g.drawString(font, component, x, y, colour, false);
    }

    private void text(GuiGraphics g, String plain, int x, int y, int colour) {
        g.drawString(font, plain, x, y, colour, false);
    }

    // ----- layout -----

    /** One laid-out element: a line of text, a gap, or a drawing. Columns hold whole blocks. */
    private sealed interface Block {
        /**
         * Each height is used twice: by the packer to fill columns and by renderColumn to advance
         * its cursor. It must cover everything the block draws.
         */
        int height();
    }

    private record TextLine(FormattedCharSequence line, int colour) implements Block {
        public int height() { return LINE_H; }
    }

    /**
     * Blank vertical space; the packer drops any gap that would start a column.
     */
    private record Gap(int height) implements Block {
    }

    private record Frontispiece(CodexArt.Theme theme) implements Block {
        public int height() { return 70; }
    }

    private record Heading(Component text) implements Block {
        /**
         * One text line plus room for the divider, which renderColumn draws at LINE_H + 2 below
         * the heading and which is DIVIDER_H tall, ending at 17 of the 19 pixels.
         */
        public int height() { return LINE_H + 10; }
    }

    private record Figure(AltarDiagram diagram) implements Block {
        /**
         * STEP scales the altar offsets (half a step per unit of dx or dz), and RADIUS sizes the
         * drawn ring. The height is 38 * 2 + 11 = 87.
         */
        static final int STEP = 18;
        static final int RADIUS = 27;
        static final int CENTRE_OFFSET = 38;

        public int height() { return CENTRE_OFFSET * 2 + 11; }
    }

    private record KeyRow(Item item, List<FormattedCharSequence> lines) implements Block {
        /**
         * At least 16 so the item icon fits; a row with three wrapped lines takes 3 * 9 = 27.
         */
        public int height() { return Math.max(16, lines.size() * LINE_H); }
    }

    /**
     * Rebuilds the block list for chapters.get(chapterIndex), then packs it into columns. It reads
     * font, so it must run after the screen is initialised.
     */
    private void rebuild() {
        CodexChapter chapter = chapters.get(chapterIndex);
        theme = CodexArt.of(chapter);
        List<Block> blocks = new ArrayList<>();
        // A chapter without progress shows only a locked heading and message, never its body.
        if (!CodexProgress.has(codex, chapter)) {
            blocks.add(new Heading(Component.translatable("codex.arcanecodex.locked.title")));
            for (FormattedCharSequence line : font.split(Component.translatable("codex.arcanecodex.locked.body"), COLUMN_W)) {
                blocks.add(new TextLine(line, INK_FADED));
            }
            // A locked chapter may carry a hint of where to find it; without a translation for
            // that key, nothing more is shown.
            String whereabouts = "codex." + chapter.id().getNamespace() + "." + chapter.id().getPath() + ".whereabouts";
            if (Language.getInstance().has(whereabouts)) {
                blocks.add(new Gap(6));
                for (FormattedCharSequence line : font.split(Component.translatable(whereabouts), COLUMN_W)) {
                    blocks.add(new TextLine(line, theme.heading()));
                }
            }
        } else {
            blocks.add(new Heading(chapter.title()));
            blocks.add(new Frontispiece(theme));
            // Every paragraph, the last one included, is followed by a 5-pixel gap; a gap that
            // lands at the top of a column is dropped by the packer.
            for (Component paragraph : chapter.body(CodexChapters.paragraphsOf(chapter))) {
                for (FormattedCharSequence line : font.split(paragraph, COLUMN_W)) {
                    blocks.add(new TextLine(line, INK));
                }
                blocks.add(new Gap(5));
            }
            if (chapter.diagram() != null) {
                blocks.add(new Gap(2));
                blocks.add(new Figure(chapter.diagram()));
            }
            if (!chapter.keys().isEmpty()) {
                // Key rows wrap at COLUMN_W - 22 because their text starts 21 pixels in, after the
                // 16-pixel icon: 21 + 118 = 139, within the 140-pixel column.
                for (FormattedCharSequence line : font.split(Component.translatable("codex.arcanecodex.rift.keys"), COLUMN_W)) {
                    blocks.add(new TextLine(line, theme.heading()));
                }
                for (var entry : chapter.keys().entrySet()) {
                    blocks.add(new KeyRow(entry.getKey(), font.split(entry.getValue(), COLUMN_W - 22)));
                }
            }
        }

        // Greedy column packing: blocks never split across pages.
        List<List<Block>> columns = new ArrayList<>();
        List<Block> current = new ArrayList<>();
        int used = 0;
        for (Block block : blocks) {
            if (used + block.height() > COLUMN_H && !current.isEmpty()) {
                columns.add(current);
                current = new ArrayList<>();
                used = 0;
            }
            if (current.isEmpty() && block instanceof Gap) {
                continue; // a column never starts with a gap
            }
            current.add(block);
            used += block.height();
        }
        if (!current.isEmpty()) {
            columns.add(current);
        }
        // Guarantees at least one column, so spreadCount() and renderColumn always have something
        // to index.
        if (columns.isEmpty()) {
            columns.add(List.of());
        }
        this.pages = columns;
        // Clamps spread to the last valid spread: 5 columns give (5 - 1) / 2 = 2. This is what
        // makes a reset or restored spread safe after the page count changes.
        this.spread = Math.min(spread, Math.max(0, (columns.size() - 1) / 2));
    }

    private int spreadCount() {
        // Rounds columns up to spreads: 5 columns give 3 spreads, 6 give 3. At least 1 is returned
        // even before the first rebuild.
        return Math.max(1, (pages.size() + 1) / 2);
    }

    // ----- rendering -----

    @Override
    public void render(@NotNull GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Dark backdrop, then the book drawn in scaled virtual pixels.
        graphics.fill(0, 0, this.width, this.height, 0xFF120A18);
        int s = scale();
        int px = mx(mouseX);
        int py = my(mouseY);
        int x = left();
        int y = top();

        // Everything between push and pop is drawn in virtual pixels; the mouse is converted with
        // mx/my, so hover tests match.
        graphics.pose().pushPose();
        graphics.pose().scale(s, s, 1f);

        // the chapter tabs, drawn before the book
        renderTabs(graphics, x, y, px, py);

        drawBook(graphics, x, y);

        // themed paper over each page
        long millis = Util.getMillis();
        CodexArt.paper(graphics, theme, x + LEFT_PAGE_X, y + PAGE_Y, PAGE_W, PAGE_H, millis, 0);
        CodexArt.paper(graphics, theme, x + RIGHT_PAGE_X, y + PAGE_Y, PAGE_W, PAGE_H, millis, 1);

        // Spread 1 shows columns 2 and 3; on an odd column count, the last spread's right column
        // does not exist and renderColumn draws nothing there.
        int leftPage = spread * 2;
        renderColumn(graphics, leftPage, x + LEFT_TEXT_X, y + TEXT_Y, px, py);
        renderColumn(graphics, leftPage + 1, x + RIGHT_TEXT_X, y + TEXT_Y, px, py);

        renderArrows(graphics, x, y, px, py);
        renderFolio(graphics, x, y);
        renderTabTooltip(graphics, x, y, px, py);

        graphics.pose().popPose();
    }

    private void renderColumn(GuiGraphics graphics, int index, int x, int y, int mouseX, int mouseY) {
        // Out-of-range indices are normal here: an odd number of columns leaves the final right
        // page empty.
        if (index < 0 || index >= pages.size()) {
            return;
        }
        int cursor = y;
        for (Block block : pages.get(index)) {
            // The switch over the sealed Block type needs no default case; the cursor then
            // advances by the block's declared height, whatever was drawn.
            switch (block) {
                case Heading heading -> {
                    text(graphics, heading.text().copy().withStyle(ChatFormatting.BOLD), x, cursor, theme.heading());
                    // Centres the divider under the heading: x + (140 - 60) / 2 = x + 40.
                    drawDivider(graphics, x + (COLUMN_W - DIVIDER_W) / 2, cursor + LINE_H + 2);
                }
                case Frontispiece front -> CodexArt.plate(graphics, front.theme(),
                        x + COLUMN_W / 2, cursor + 3);
                case TextLine textLine -> text(graphics, textLine.line(), x, cursor, textLine.colour());
                case Figure figure -> renderDiagram(graphics, figure.diagram(), x, cursor, mouseX, mouseY);
                case KeyRow key -> {
                    ItemStack stack = new ItemStack(key.item());
                    graphics.renderItem(stack, x, cursor);
                    graphics.renderItemDecorations(font, stack, x, cursor);
                    // Centres the text against the 16-pixel icon: one line gives (16 - 9) / 2 = 3,
                    // plus 1, so 4; two lines give -1, which is clamped to 0 and then plus 1.
                    int ty = cursor + Math.max(0, (16 - key.lines().size() * LINE_H) / 2) + 1;
                    for (FormattedCharSequence line : key.lines()) {
                        text(graphics, line, x + 21, ty, INK_SOFT);
                        ty += LINE_H;
                    }
                    // Only the icon is a hover target, not the text beside it.
                    if (inBox(mouseX, mouseY, x, cursor, 16, 16)) {
                        graphics.renderTooltip(font, stack, mouseX, mouseY);
                    }
                }
                case Gap gap -> {
                }
            }
            cursor += block.height();
        }
    }

    /** The altar drawn from above: offering ring, pedestals, the focus at its heart. */
    private void renderDiagram(GuiGraphics graphics, AltarDiagram diagram, int x, int y, int mouseX, int mouseY) {
        int step = Figure.STEP;
        // Subtracting 8 makes centreX the top-left corner of a centred 16-pixel item, which is why
        // the ring and the empty-focus square are offset back by 8 or inset from this point.
        int centreX = x + COLUMN_W / 2 - 8;
        int centreY = y + Figure.CENTRE_OFFSET;

        text(graphics, Component.translatable("codex.arcanecodex.figure.north"),
                centreX + 5, centreY - Figure.RADIUS - 10, GOLD);
        CodexArt.altarRing(graphics, theme, centreX + 8, centreY + 8, Figure.RADIUS);

        // A pedestal is drawn for every slot, including slots whose option list is empty and so
        // get no item in the loop below.
        for (var slot : diagram.offerings().keySet()) {
            CodexArt.pedestal(graphics, theme, centreX + slot.dx() * step / 2,
                    centreY + slot.dz() * step / 2);
        }

        if (diagram.focus() != null) {
            ItemStack focus = new ItemStack(diagram.focus());
            graphics.renderItem(focus, centreX, centreY);
            if (inBox(mouseX, mouseY, centreX, centreY, 16, 16)) {
                graphics.renderTooltip(font, focus, mouseX, mouseY);
            }
        } else {
            // No single focus item: an empty, outlined square.
            graphics.fill(centreX + 2, centreY + 2, centreX + 14, centreY + 14, theme.dim() & 0x00FFFFFF | 0x50000000);
            graphics.renderOutline(centreX + 1, centreY + 1, 14, 14, theme.accent());
        }

        // The phase advances once every 1500 ms. Each slot shows options.get(phase % size), so
        // with phase 7 and three options the second option (index 1) is shown, and every slot
        // cycles in step.
        long phase = Util.getMillis() / 1500;
        for (var entry : diagram.offerings().entrySet()) {
            var slot = entry.getKey();
            int px = centreX + slot.dx() * step / 2;
            int py = centreY + slot.dz() * step / 2;
            var options = entry.getValue();
            if (options.isEmpty()) {
                continue;
            }
            // The long remainder is always below options.size(), so the cast to int cannot
            // overflow.
            ItemStack stack = new ItemStack(options.get((int) (phase % options.size())));
            graphics.renderItem(stack, px, py);
            if (inBox(mouseX, mouseY, px, py, 16, 16)) {
                graphics.renderTooltip(font, stack, mouseX, mouseY);
            }
        }
    }

    /**
     * Tabs are numbered from 1. The number colour shows three states: active, unlocked, or locked.
     */
    private void renderTabs(GuiGraphics graphics, int x, int y, int mouseX, int mouseY) {
        for (int i = 0; i < chapters.size(); i++) {
            int tx = tabX(x, i);
            int ty = tabY(y, i);
            boolean active = i == chapterIndex;
            drawTab(graphics, tx, ty, active, onLeft(i));

            boolean unlocked = CodexProgress.has(codex, chapters.get(i));
            String label = String.valueOf(i + 1);
            int colour = unlocked ? (active ? 0xFFE8CF8E : GOLD_RULE) : 0xFF6B5842;
            text(graphics, label, tx + TAB_W / 2 - font.width(label) / 2, ty + 7, colour);
            // a locked chapter's number gets a short dark underline
            if (!unlocked) {
                // The 9-pixel underline sits at the horizontal middle of the 26-pixel tab, below
                // the number.
                graphics.fill(tx + 9, ty + 16, tx + 18, ty + 17, 0xFF4A3A2A);
            }
        }
    }

    // The first seven tabs sit on the right edge of the book, the rest on the left.
    private static boolean onLeft(int index) {
        // Every index from 7 on counts as the left side; tabY restarts the row count there.
        return index >= TABS_PER_SIDE;
    }

    private int tabX(int x, int index) {
        // Left tabs end exactly at the book's left edge; right tabs start at its right edge.
        return onLeft(index) ? x - TAB_W : x + BOOK_W;
    }

    private void renderTabTooltip(GuiGraphics graphics, int x, int y, int mouseX, int mouseY) {
        for (int i = 0; i < chapters.size(); i++) {
            // Hit boxes use the same tabX, tabY and tab size as renderTabs, so what is drawn and
            // what is hovered match.
            if (inBox(mouseX, mouseY, tabX(x, i), tabY(y, i), TAB_W, TAB_H)) {
                CodexChapter chapter = chapters.get(i);
                if (CodexProgress.has(codex, chapter)) {
                    graphics.renderTooltip(font, chapter.title(), mouseX, mouseY);
                } else {
                    // locked: a scrambled title and a hint
                    Component scrambled = chapter.title().copy()
                            .withStyle(Style.EMPTY.withObfuscated(true));
                    Component hint = Component.translatable("codex.arcanecodex.locked.hint")
                            .withStyle(ChatFormatting.DARK_GRAY);
                    graphics.renderComponentTooltip(font, List.of(scrambled, hint), mouseX, mouseY);
                }
                // Only the first tab under the pointer gets a tooltip.
                return;
            }
        }
    }

    private int tabY(int y, int index) {
        // Index 9 is a left tab in row 9 - 7 = 2, so it is drawn at y + 16 + 2 * 24 = y + 64.
        int row = onLeft(index) ? index - TABS_PER_SIDE : index;
        return y + TAB_TOP + row * TAB_PITCH;
    }

    private void renderArrows(GuiGraphics graphics, int x, int y, int mouseX, int mouseY) {
        // The arrow row sits 24 pixels above the book's bottom, inside the lower page margin.
        // mouseClicked repeats these exact boxes, so any change must be made in both places.
        int ay = y + BOOK_H - 24;
        if (spread > 0) {
            int ax = x + LEFT_TEXT_X + 4;
            boolean hover = inBox(mouseX, mouseY, ax, ay, ARROW_W, ARROW_H);
            drawArrow(graphics, ax, ay, false, hover);
        }
        // The forward arrow is hidden on the last spread, so turning can never pass spreadCount()
        // - 1.
        if (spread < spreadCount() - 1) {
            int ax = x + RIGHT_TEXT_X + COLUMN_W - ARROW_W - 4;
            boolean hover = inBox(mouseX, mouseY, ax, ay, ARROW_W, ARROW_H);
            drawArrow(graphics, ax, ay, true, hover);
        }
    }

    private void renderFolio(GuiGraphics graphics, int x, int y) {
        // The folio shows the current spread from 1 over the total; it is right-aligned 18 pixels
        // inside the right column's edge.
        Component folio = Component.translatable("codex.arcanecodex.folio", spread + 1, spreadCount());
        text(graphics, folio, x + RIGHT_TEXT_X + COLUMN_W - font.width(folio) - 18, y + BOOK_H - 23, INK_FADED);
        // Progress uses CodexProgress.knownCount against the full chapter count, beside the left
        // column.
        Component known = Component.translatable("item.arcanecodex.codex.progress",
                CodexProgress.knownCount(codex), chapters.size());
        text(graphics, known, x + LEFT_TEXT_X + 18, y + BOOK_H - 23, INK_FADED);
    }

    // ----- handcrafted drawing -----

    private void drawBook(GuiGraphics g, int x, int y) {
        // Layers from back to front: leather, a 2-pixel dark border, a light top and left edge, a
        // dark bottom and right edge, then two gold rules, pages, spine, corners and ribbon. Later
        // fills overwrite earlier ones.
        g.fill(x, y, x + BOOK_W, y + BOOK_H, LEATHER);
        g.fill(x, y, x + BOOK_W, y + 2, LEATHER_DEEP);
        g.fill(x, y, x + 2, y + BOOK_H, LEATHER_DEEP);
        g.fill(x, y + BOOK_H - 2, x + BOOK_W, y + BOOK_H, LEATHER_DEEP);
        g.fill(x + BOOK_W - 2, y, x + BOOK_W, y + BOOK_H, LEATHER_DEEP);
        g.fill(x + 2, y + 2, x + BOOK_W - 2, y + 3, LEATHER_HI);
        g.fill(x + 2, y + 2, x + 3, y + BOOK_H - 2, LEATHER_HI);
        g.fill(x + 2, y + BOOK_H - 3, x + BOOK_W - 2, y + BOOK_H - 2, LEATHER_LO);
        g.fill(x + BOOK_W - 3, y + 2, x + BOOK_W - 2, y + BOOK_H - 2, LEATHER_LO);

        rule(g, x + 5, y + 5, BOOK_W - 10, BOOK_H - 10, GOLD_RULE);
        rule(g, x + 7, y + 7, BOOK_W - 14, BOOK_H - 14, GOLD_LO);

        page(g, x + LEFT_PAGE_X, y + PAGE_Y, true);
        page(g, x + RIGHT_PAGE_X, y + PAGE_Y, false);

        // the spine
        int cx = x + BOOK_W / 2;
        // The spine runs 2 pixels above and below the pages and is centred on the gutter between
        // them.
        g.fill(cx - 4, y + PAGE_Y - 2, cx + 4, y + PAGE_Y + PAGE_H + 2, LEATHER_LO);
        g.fill(cx - 2, y + PAGE_Y - 2, cx + 2, y + PAGE_Y + PAGE_H + 2, LEATHER_DEEP);
        // Gold studs every 12 pixels, from 6 below the page top to 6 above the page bottom,
        // mirrored on both sides of the spine.
        for (int sy = y + PAGE_Y + 6; sy < y + PAGE_Y + PAGE_H - 6; sy += 12) {
            g.fill(cx - 6, sy, cx - 5, sy + 3, GOLD_LO);
            g.fill(cx + 5, sy, cx + 6, sy + 3, GOLD_LO);
        }

        corner(g, x + 10, y + 10, 1, 1);
        corner(g, x + BOOK_W - 10, y + 10, -1, 1);
        corner(g, x + 10, y + BOOK_H - 10, 1, -1);
        corner(g, x + BOOK_W - 10, y + BOOK_H - 10, -1, -1);

        // the bookmark ribbon
        int rx = x + BOOK_W - 48;
        // The ribbon starts 8 pixels above the book, so it overhangs the top edge.
        g.fill(rx, y - 8, rx + 4, y + 22, RIBBON_LO);
        g.fill(rx + 1, y - 8, rx + 3, y + 20, RIBBON);
    }

    /** An open page: parchment with a darker edge and shading toward the gutter. */
    private void page(GuiGraphics g, int x, int y, boolean gutterRight) {
        int w = PAGE_W;
        g.fill(x, y, x + w, y + PAGE_H, PARCH);
        g.fill(x, y, x + w, y + 1, PARCH_EDGE);
        g.fill(x, y + PAGE_H - 1, x + w, y + PAGE_H, PARCH_EDGE);
        g.fill(x, y, x + 1, y + PAGE_H, PARCH_EDGE);
        g.fill(x + w - 1, y, x + w, y + PAGE_H, PARCH_EDGE);
        g.fill(x + 1, y + 1, x + w - 1, y + 3, PARCH_MID);
        g.fill(x + 1, y + PAGE_H - 3, x + w - 1, y + PAGE_H - 1, PARCH_MID);
        // Three bands laid next to each other from the gutter edge: 3 pixels of edge colour, then
        // 5 of dark, then 8 of mid. They cover pixels 0 to 16, darkest at the gutter.
        int[] shades = {PARCH_EDGE, PARCH_DARK, PARCH_MID};
        int[] widths = {3, 5, 8};
        for (int i = 0; i < 3; i++) {
            int off = new int[]{0, 3, 8}[i];
            // gutterRight is true for the left page, whose gutter is its right side, so the bands
            // are measured inward from x + w.
            if (gutterRight) {
                g.fill(x + w - off - widths[i], y + 1, x + w - off, y + PAGE_H - 1, shades[i]);
            } else {
                g.fill(x + off, y + 1, x + off + widths[i], y + PAGE_H - 1, shades[i]);
            }
        }
    }

    private void rule(GuiGraphics g, int x, int y, int w, int h, int colour) {
        // A 1-pixel rectangle outline whose outer bounds are x to x + w and y to y + h.
        g.fill(x, y, x + w, y + 1, colour);
        g.fill(x, y + h - 1, x + w, y + h, colour);
        g.fill(x, y, x + 1, y + h, colour);
        g.fill(x + w - 1, y, x + w, y + h, colour);
    }

    /** Corner flourish at (x, y) opening inward by (sx, sy). */
    private void corner(GuiGraphics g, int x, int y, int sx, int sy) {
        // sx and sy are +1 or -1 and mirror the same flourish for each corner; bar() turns
        // negative extents into ordinary rectangles.
        bar(g, x, y, sx * 9, sy * 1, GOLD_HI);
        bar(g, x, y, sx * 1, sy * 9, GOLD_HI);
        bar(g, x + sx * 3, y + sy * 3, sx * 4, sy * 1, GOLD_LO);
        bar(g, x + sx * 3, y + sy * 3, sx * 1, sy * 4, GOLD_LO);
    }

    private void bar(GuiGraphics g, int x, int y, int w, int h, int colour) {
        // Normalises the rectangle so negative widths extend left or up: x = 346 with w = -9 fills
        // 337 to 346.
        g.fill(Math.min(x, x + w), Math.min(y, y + h), Math.max(x, x + w), Math.max(y, y + h), colour);
    }

    private void drawDivider(GuiGraphics g, int x, int y) {
        // A 48-pixel dark line with a brighter 28-pixel centre and a small raised boss at the
        // midpoint.
        g.fill(x + 6, y + 2, x + DIVIDER_W - 6, y + 3, GOLD_LO);
        g.fill(x + 16, y + 2, x + DIVIDER_W - 16, y + 3, GOLD_RULE);
        int mid = x + DIVIDER_W / 2;
        g.fill(mid - 2, y + 1, mid + 2, y + DIVIDER_H - 2, GOLD_RULE);
        g.fill(mid - 1, y + 2, mid + 1, y + DIVIDER_H - 3, GOLD_HI);
    }

    private void drawTab(GuiGraphics g, int x, int y, boolean active, boolean left) {
        int face = active ? LEATHER : LEATHER_LO;
        g.fill(x, y, x + TAB_W, y + TAB_H, face);
        int lip = active ? GOLD_RULE : GOLD_LO;
        g.fill(x, y, x + TAB_W, y + 1, lip);
        g.fill(x, y + TAB_H - 1, x + TAB_W, y + TAB_H, GOLD_LO);
        // edge line on the tab's outer side
        int outer = left ? x : x + TAB_W - 1;
        g.fill(outer, y, outer + 1, y + TAB_H, active ? GOLD_RULE : GOLD_LO);
        if (active) {
            // The active tab gets an extra bright line just inside its outer edge.
            int inner = left ? x + 1 : x + TAB_W - 2;
            g.fill(inner, y + 1, inner + 1, y + TAB_H - 1, GOLD_HI);
        }
    }

    private void drawArrow(GuiGraphics g, int x, int y, boolean right, boolean hover) {
        int body = hover ? GOLD_HI : GOLD_RULE;
        for (int row = 0; row < ARROW_H; row++) {
            // For the 9 rows this gives widths 1, 2, 3, 4, 5, 4, 3, 2, 1, a triangle with its
            // widest row in the middle. With ARROW_H at 9 the span never drops to 0, so the
            // continue only matters if the height changes.
            int span = 5 - Math.abs(row - ARROW_H / 2);
            if (span <= 0) {
                continue;
            }
            // Anchoring the rows at the left edge makes the triangle point right; anchoring them
            // at the right edge makes it point left.
            if (right) {
                g.fill(x, y + row, x + span, y + row + 1, body);
            } else {
                g.fill(x + ARROW_W - span, y + row, x + ARROW_W, y + row + 1, body);
            }
        }
    }

    private static boolean inBox(int mx, int my, int x, int y, int w, int h) {
        // Half-open bounds: a 16-pixel box at x covers x to x + 15, so neighbouring boxes never
        // both match.
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    // ----- input -----

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        int x = left();
        int y = top();
        int mx = mx(mouseX);
        int my = my(mouseY);

        // Tabs are tested before the arrows. Clicking the active tab is consumed with no effect.
        for (int i = 0; i < chapters.size(); i++) {
            if (inBox(mx, my, tabX(x, i), tabY(y, i), TAB_W, TAB_H)) {
                if (i != chapterIndex) {
                    chapterIndex = i;
                    // The spread resets before rebuild, so the new chapter opens at its first
                    // spread. The page-turn sound plays only when the chapter actually changes.
                    spread = 0;
                    rebuild();
                    turnPage();
                }
                return true;
            }
        }
        int ay = y + BOOK_H - 24;
        if (spread > 0 && inBox(mx, my, x + LEFT_TEXT_X + 4, ay, ARROW_W, ARROW_H)) {
            spread--;
            turnPage();
            return true;
        }
        // Hit boxes repeat the positions in renderArrows and apply only while the matching arrow
        // is visible.
        if (spread < spreadCount() - 1 && inBox(mx, my, x + RIGHT_TEXT_X + COLUMN_W - ARROW_W - 4, ay, ARROW_W, ARROW_H)) {
            spread++;
            turnPage();
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY) {
        // Scrolling down (negative deltaY) moves forward and scrolling up moves back. The event is
        // consumed even when the spread cannot move.
        if (deltaY < 0 && spread < spreadCount() - 1) {
            spread++;
            turnPage();
        } else if (deltaY > 0 && spread > 0) {
            spread--;
            turnPage();
        }
        return true;
    }

    @Override
    public boolean keyPressed(int key, int scanCode, int modifiers) {
        // Arrow keys turn only within range; any other key, and a blocked arrow key, falls through
        // to the parent screen handling.
        if (key == GLFW.GLFW_KEY_RIGHT && spread < spreadCount() - 1) {
            spread++;
            turnPage();
            return true;
        }
        if (key == GLFW.GLFW_KEY_LEFT && spread > 0) {
            spread--;
            turnPage();
            return true;
        }
        return super.keyPressed(key, scanCode, modifiers);
    }

    private void turnPage() {
        // Both null checks are needed before playing the sound on the local player.
        if (minecraft != null && minecraft.player != null) {
            minecraft.player.playSound(SoundEvents.BOOK_PAGE_TURN, 0.7f, 1.0f);
        }
    }

    @Override
    public boolean isPauseScreen() {
        return true;
    }
}
