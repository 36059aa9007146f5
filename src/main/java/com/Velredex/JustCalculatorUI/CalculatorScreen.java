/*
 * Shows a client screen where a target item and an amount are turned into a grid of required
 * materials, computed by Calculator from the recipes picked in JEI, with an eight-slot history
 * strip below. A recipe picked in JEI comes back through applyJeiRecipeSelection. It either
 * rebuilds the root rows from the target's recipe or replaces one grid row with that recipe's
 * ingredients, merging rows that share a merge key. selectedRecipes maps each item to its chosen
 * recipe and is the state shared by every path. recalculateRowsForCurrentAmount walks it again
 * whenever the amount changes, and jeiFallbackRequirements supplies JEI's input slots for recipes
 * whose calculation gives nothing. Selections that change the rows push a snapshot to
 * CalculatorHistory, and the public methods let the mini overlay read and drive the same rows,
 * amount and target.
 */
package com.Velredex.JustCalculatorUI;

import com.Velredex.JustCalculatorUI.jei.JeiRecipeImporter;
import com.Velredex.JustCalculatorUI.jei.JeiRuntimeBridge;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;

/**
 * Holds the calculation state and the widgets together. The grid is drawn from rows on every
 * frame, so any method that changes rows only has to keep scrollOffset in range.
 */
public final class CalculatorScreen extends AbstractContainerScreen<CalculatorMenu> {
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * The constructor copies the panel size into the container size fields. Every widget and area
     * below is placed as an offset from the panel's top-left corner.
     */
    private static final int PANEL_WIDTH = 236;
    private static final int PANEL_HEIGHT = 214;
    private static final int SLOT_SIZE = 18;
    private static final int GRID_GAP = 2;
    /**
     * The distance between the origins of neighbouring grid slots: 18 + 2 = 20 px.
     */
    private static final int GRID_STEP = SLOT_SIZE + GRID_GAP;
    /**
     * formatCompact picks one suffix per factor of 1000, and stops dividing once it reaches the
     * last entry.
     */
    private static final String[] COMPACT_UNITS = new String[]{"k", "m", "b", "t", "q"};
    /**
     * ARGB fills with alpha 0x50, laid over a slot's dark inside. The imported colour marks rows
     * with tint 1, which came from a recipe picked for a grid row rather than for the target.
     */
    private static final int ROW_COLOR_BASE = 0x507DCCA1;
    private static final int ROW_COLOR_IMPORTED = 0x50DEB97A;
    /**
     * The row index that stands for the target in the drop slot rather than a grid row. It flows
     * through openJeiForStack and JeiRecipeImporter back into applyJeiRecipeSelection.
     */
    private static final int ROOT_ROW_INDEX = -1;

    /**
     * The grid content in display order. Indexes into this list are what hover hit tests, the mini
     * overlay and JEI selections refer to, so a JEI answer is matched again by findRowIndexByStack
     * rather than trusted by index alone.
     */
    private final List<MaterialRow> rows = new ArrayList<>();
    /**
     * Keyed by Item, so stacks of one item with different tags share a single recipe choice. The
     * target's entry must be present before rebuildRootRows or recalculateRowsForCurrentAmount
     * produce any row.
     */
    private final Map<Item, ResourceLocation> selectedRecipes = new HashMap<>();
    /**
     * Unscaled JEI requirements per recipe id, written by applyJeiRecipeSelection and read by
     * collectRowsBySelectedRecipes. clearAll, importItemFromJei and applyHistoryEntry leave these
     * entries in place.
     */
    private final Map<ResourceLocation, List<Calculator.Requirement>> jeiFallbackRequirements = new HashMap<>();

    private ItemStack target = ItemStack.f_41583_;
    private EditBox countBox;
    private Button miniOverlayButton;
    private Button hudOverlayButton;
    private Button hudPositionButton;
    /**
     * The count that root requirements are calculated for. parseAmount, changeAmountBy and
     * setAmountFromMiniOverlay clamp it into 1..99,999,999.
     */
    private long amount = 1L;
    /**
     * Measured in grid rows, not items: the first visible row index is scrollOffset times the
     * column count.
     */
    private int scrollOffset;
    /**
     * Set only inside setCountBoxValueSilently, so that writing the count box there does not run
     * the responder's recalculation.
     */
    private boolean suppressCountResponder;
    private boolean lockExternalWidgets;
    /**
     * A cached copy of CalculatorHistory.entries(), refreshed after each change to rows. Only the
     * first eight entries are drawn or clickable.
     */
    private List<CalculatorHistory.Entry> history = List.of();

    public CalculatorScreen(CalculatorMenu menu, Inventory inventory) {
        super(menu, inventory, Component.m_237115_("screen.justcalculatorui.calculator"));
        this.f_97726_ = PANEL_WIDTH;
        this.f_97727_ = PANEL_HEIGHT;
        this.f_97731_ = 10000;
    }

    // Once init() has finished, widgets added by other mods are dropped.
    @Override
    protected <T extends GuiEventListener & Renderable & NarratableEntry> T m_142416_(T widget) {
        if (this.lockExternalWidgets && isExternalWidgetCall()) {
            LOGGER.info("[JCU][CALC] blocked external renderable widget injection: {}", widget == null ? "null" : widget.getClass().getName());
            return widget;
        }
        return super.m_142416_(widget);
    }

    /**
     * Applies the same guard as the method above to widgets added as listeners only.
     */
    @Override
    protected <T extends GuiEventListener & NarratableEntry> T m_7787_(T widget) {
        if (this.lockExternalWidgets && isExternalWidgetCall()) {
            LOGGER.info("[JCU][CALC] blocked external widget injection: {}", widget == null ? "null" : widget.getClass().getName());
            return widget;
        }
        return super.m_7787_(widget);
    }

    /**
     * Applies the same guard to widgets that are only rendered.
     */
    @Override
    protected <T extends Renderable> T m_169394_(T widget) {
        if (this.lockExternalWidgets && isExternalWidgetCall()) {
            LOGGER.info("[JCU][CALC] blocked external render-only injection: {}", widget == null ? "null" : widget.getClass().getName());
            return widget;
        }
        return super.m_169394_(widget);
    }

    @Override
    protected void m_7856_() {
        // The lock is lifted before super.init() and set again only at the end. Every widget
        // added while this method runs is accepted, including on every later call such as a
        // resize.
        this.lockExternalWidgets = false;
        super.m_7856_();
        // The panel is centred but never closer than 8 px to the top-left edge. With a screen width
        // of 220 and width 236, (220-236)/2 = -8, so 8 is used.
        this.f_97735_ = Math.max(8, (this.f_96543_ - this.f_97726_) / 2);
        this.f_97736_ = Math.max(8, (this.f_96544_ - this.f_97727_) / 2);
        this.countBox = new EditBox(this.f_96547_, this.f_97735_ + 52, this.f_97736_ + 21, 60, 18, Component.m_237119_());
        this.countBox.m_94144_(Long.toString(this.amount));
        // The filter lets the box hold nothing or one to eight digits, so a typed value can never
        // go past 99,999,999. An empty box or "0" parses to 1 while the box still shows what was
        // typed.
        this.countBox.m_94153_(value -> value.isEmpty() || value.matches("\\d{1,8}"));
        // Each accepted edit recalculates from selectedRecipes without pushing history, so typing
        // a number does not fill the history strip.
        this.countBox.m_94151_(value -> {
            if (this.suppressCountResponder) {
                return;
            }
            this.amount = parseAmount(value);
            recalculateRowsForCurrentAmount(false);
        });
        this.m_142416_(this.countBox);
        // The two toggle buttons sit at x = left + 236 - 76 = left + 160 with width 68, ending 8
        // px inside the panel's right edge. Their labels are set straight after creation because
        // the builder starts with an empty text.
        this.miniOverlayButton = this.m_142416_(Button.m_253074_(Component.m_237119_(), button -> {
            ClientHooks.setMiniOverlayEnabled(!ClientHooks.isMiniOverlayEnabled());
            refreshMiniOverlayButton();
        }).m_252987_(this.f_97735_ + this.f_97726_ - 76, this.f_97736_ + 21, 68, 16).m_253136_());
        refreshMiniOverlayButton();
        this.hudOverlayButton = this.m_142416_(Button.m_253074_(Component.m_237119_(), button -> {
            Config.setHudOverlayEnabled(!Config.isHudOverlayEnabled());
            refreshHudOverlayButton();
        }).m_252987_(this.f_97735_ + this.f_97726_ - 76, this.f_97736_ + 39, 68, 16).m_253136_());
        refreshHudOverlayButton();
        // The position button cycles the HUD position stored in Config and sits just above the
        // history strip, 12 px high.
        this.hudPositionButton = this.m_142416_(Button.m_253074_(Component.m_237119_(), button -> {
            Config.cycleHudOverlayPosition();
            refreshHudPositionButton();
        }).m_252987_(this.f_97735_ + this.f_97726_ - 112, this.f_97736_ + 176, 104, 12).m_253136_());
        refreshHudPositionButton();
        // History is read again on each init, so entries pushed while this screen was closed show
        // up after reopening or resizing.
        this.history = CalculatorHistory.entries();
        // Rows survive a repeated init(). They are rebuilt only when empty; otherwise just the
        // scroll offset is clamped into range.
        if (this.rows.isEmpty()) {
            rebuildRootRows(false);
        } else {
            this.scrollOffset = Mth.m_14045_(this.scrollOffset, 0, getMaxScrollOffset());
        }
        this.lockExternalWidgets = true;
    }

    @Override
    protected void m_181908_() {
        super.m_181908_();
        if (this.countBox != null) {
            this.countBox.m_94120_();
        }
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTicks) {
        // Labels are rebuilt every frame from ClientHooks and Config, so they follow changes to
        // those values made anywhere, not only clicks on these buttons.
        refreshMiniOverlayButton();
        refreshHudOverlayButton();
        refreshHudPositionButton();
        this.m_280273_(guiGraphics);
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTicks);
        // Tooltips are drawn after super so they appear above the items and widgets.
        renderTooltips(guiGraphics, mouseX, mouseY);
    }

    @Override
    protected void m_7286_(GuiGraphics guiGraphics, float partialTicks, int mouseX, int mouseY) {
        // Draw order matters: panel, drop slot, target item and its label, then grid and history.
        // Items drawn later cover earlier fills.
        renderVanillaPanel(guiGraphics);
        Rect2i dropArea = getJeiDropArea();
        renderSlot(guiGraphics, dropArea.m_110085_(), dropArea.m_110086_());
        if (!this.target.m_41619_()) {
            guiGraphics.m_280480_(this.target, dropArea.m_110085_() + 1, dropArea.m_110086_() + 1);
            guiGraphics.m_280370_(this.f_96547_, this.target, dropArea.m_110085_() + 1, dropArea.m_110086_() + 1);
            String clearHint = Component.m_237115_("screen.justcalculatorui.clear_hint").getString();
            int hintWidth = this.f_96547_.m_92895_(clearHint);
            int clearGapWidth = this.f_96547_.m_92895_("   ");
            // The target name gets what is left of the panel after a 40 px margin, the clear hint
            // and a three-space gap. With width 236, a 60 px hint and a 12 px gap, 124 px remain
            // and longer names are cut to fit.
            int availableForName = Math.max(0, this.f_97726_ - 40 - hintWidth - clearGapWidth);
            String shortenedTargetName = this.f_96547_.m_92834_(this.target.m_41786_().getString(), availableForName);
            int nameX = this.f_97735_ + 30;
            int nameY = this.f_97736_ + 42;
            guiGraphics.m_280056_(this.f_96547_, shortenedTargetName, nameX, nameY, 0x2A2A2A, false);
            // The clear hint starts right after the drawn name plus the gap, so a short name pulls
            // the hint to the left.
            int clearX = nameX + this.f_96547_.m_92895_(shortenedTargetName) + clearGapWidth;
            guiGraphics.m_280056_(this.f_96547_, clearHint, clearX, nameY, 0x191970, false);
        } else {
            guiGraphics.m_280614_(this.f_96547_, Component.m_237115_("screen.justcalculatorui.drop_hint"), this.f_97735_ + 30, this.f_97736_ + 42, 0x5C5C5C, false);
        }
        renderResultList(guiGraphics);
        renderHistory(guiGraphics);
    }

    @Override
    protected void m_280003_(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // These label positions are relative to the panel's top-left corner, unlike the absolute
        // positions in the background pass above.
        guiGraphics.m_280614_(this.f_96547_, this.f_96539_, 8, 6, 0x323232, false);
        guiGraphics.m_280614_(this.f_96547_, Component.m_237115_("screen.justcalculatorui.amount"), 8, 25, 0x3A3A3A, false);
        guiGraphics.m_280614_(this.f_96547_, Component.m_237115_("screen.justcalculatorui.history"), 8, 178, 0x3A3A3A, false);
    }

    /**
     * Clicks are checked in a fixed order: a left click on a filled history slot, then a right
     * click on the drop slot, then a JEI action on a hovered stack, and only then the default
     * handling. A left click on history therefore never reaches JEI.
     */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            int historyIndex = getHoveredHistoryIndex(mouseX, mouseY);
            if (historyIndex >= 0 && historyIndex < this.history.size()) {
                applyHistoryEntry(this.history.get(historyIndex));
                return true;
            }
        }
        if (button == GLFW.GLFW_MOUSE_BUTTON_RIGHT && isInside(mouseX, mouseY, getJeiDropArea())) {
            clearAll();
            return true;
        }
        HoveredStack hoveredStack = getHoveredStack(mouseX, mouseY);
        JeiRuntimeBridge.Action mouseAction = JeiRuntimeBridge.getActionForMouseButton(button);
        // A hovered stack opens JEI only when the bridge maps this button to an action and JEI
        // reports that something was shown. Otherwise the click falls through to super.
        if (hoveredStack != null && mouseAction != JeiRuntimeBridge.Action.NONE && openJeiForStack(hoveredStack.stack(), hoveredStack.rowIndex(), mouseAction)) {
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double scrollY) {
        if (this.countBox != null && (this.countBox.m_93696_() || this.countBox.m_5953_(mouseX, mouseY))) {
            // Over the focused or hovered count box, the wheel changes the amount by 1 per notch,
            // or by 10 while shift is held.
            int step = m_96638_() ? 10 : 1;
            changeAmountBy(scrollY > 0 ? step : -step);
            return true;
        }
        Rect2i listArea = getListArea();
        if (!isInside(mouseX, mouseY, listArea)) {
            return super.m_6050_(mouseX, mouseY, scrollY);
        }
        // The list scrolls one grid row per wheel event, whatever the size of scrollY. A positive
        // value moves up, and the result is clamped to 0..getMaxScrollOffset().
        int max = getMaxScrollOffset();
        int direction = scrollY > 0 ? -1 : 1;
        this.scrollOffset = Mth.m_14045_(this.scrollOffset + direction, 0, max);
        return true;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Key events carry no cursor position, so the hovered stack is found from the live cursor
        // converted by getMouseXOnScreen and getMouseYOnScreen.
        JeiRuntimeBridge.Action keyAction = JeiRuntimeBridge.getActionForKeyboard(keyCode);
        if (keyAction != JeiRuntimeBridge.Action.NONE) {
            HoveredStack hoveredStack = getHoveredStack(getMouseXOnScreen(), getMouseYOnScreen());
            if (hoveredStack != null && openJeiForStack(hoveredStack.stack(), hoveredStack.rowIndex(), keyAction)) {
                return true;
            }
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    /**
     * An 18 x 18 area at (left + 8, top + 38). It is public so outside code can use the same slot
     * the screen draws and hit-tests.
     */
    public Rect2i getJeiDropArea() {
        return new Rect2i(this.f_97735_ + 8, this.f_97736_ + 38, SLOT_SIZE, SLOT_SIZE);
    }

    /**
     * Importing clears every selected recipe, so rebuildRootRows finds no recipe for the new
     * target. The grid stays empty and shows the select-recipe hint until a recipe is picked in
     * JEI.
     */
    public void importItemFromJei(ItemStack stack) {
        if (stack.m_41619_()) {
            return;
        }
        LOGGER.info("[JCU][CALC] importItemFromJei: target={}", describe(stack));
        this.target = stack.m_255036_(1);
        this.selectedRecipes.clear();
        JeiRecipeImporter.clearForScreen(this);
        rebuildRootRows(false);
    }

    /**
     * The getters below expose the panel's position and size and the screen size in GUI pixels.
     */
    public int getGuiLeft() {
        return this.f_97735_;
    }

    public int getGuiTop() {
        return this.f_97736_;
    }

    public int getGuiWidth() {
        return this.f_97726_;
    }

    public int getGuiHeight() {
        return this.f_97727_;
    }

    public int getScreenWidthPx() {
        return this.f_96543_;
    }

    public int getScreenHeightPx() {
        return this.f_96544_;
    }

    /**
     * Resets the target, the recipe choices, any pending JEI selection and the grid. The amount,
     * the count box and the cached history stay as they were.
     */
    private void clearAll() {
        this.target = ItemStack.f_41583_;
        this.selectedRecipes.clear();
        JeiRecipeImporter.clearForScreen(this);
        this.rows.clear();
        this.scrollOffset = 0;
    }

    /**
     * Restores the rows from the snapshot instead of recomputing them, and skips null, empty or
     * non-positive materials. Only when nothing survives does it try rebuildRootRows with the
     * restored recipes.
     */
    private void applyHistoryEntry(CalculatorHistory.Entry entry) {
        this.target = entry.stack().m_255036_(1);
        this.selectedRecipes.clear();
        this.selectedRecipes.putAll(entry.selectedRecipes());
        JeiRecipeImporter.clearForScreen(this);
        this.amount = Math.max(1L, entry.amount());
        // Written silently so the responder does not recompute the rows and overwrite the snapshot
        // restored just below.
        setCountBoxValueSilently(Long.toString(this.amount));
        this.rows.clear();
        for (CalculatorHistory.MaterialSnapshot material : entry.materials()) {
            if (material == null || material.stack().m_41619_() || material.amount() <= 0L) {
                continue;
            }
            this.rows.add(new MaterialRow(material.stack(), material.amount(), material.tint(), material.alternatives(), material.mergeKey()));
        }
        // Clamped only after the rows are refilled, because the maximum depends on the new row
        // count.
        this.scrollOffset = Mth.m_14045_(this.scrollOffset, 0, getMaxScrollOffset());
        if (this.rows.isEmpty()) {
            rebuildRootRows(false);
        } else {
            this.history = CalculatorHistory.entries();
        }
    }

    /**
     * Clamps before syncing. With amount 5 and delta -10 the sum is -5, so the result becomes 1,
     * and near the top 99,999,995 + 10 stays at 99,999,999.
     */
    private void changeAmountBy(int delta) {
        this.amount = Math.max(1, Math.min(99_999_999L, this.amount + delta));
        syncCountBoxAndRebuild();
    }

    /**
     * Starts from an empty grid at scroll 0, and leaves it empty when there is no target, no level
     * or no recipe chosen for the target. Root rows all get tint 0. addHistory decides between
     * pushing a snapshot and only refreshing the cached list.
     */
    private void rebuildRootRows(boolean addHistory) {
        this.rows.clear();
        this.scrollOffset = 0;
        if (this.target.m_41619_() || this.f_96541_ == null || this.f_96541_.f_91073_ == null) {
            this.history = CalculatorHistory.entries();
            return;
        }
        long amount = getAmount();
        ResourceLocation selectedTargetRecipe = this.selectedRecipes.get(this.target.m_41720_());
        if (selectedTargetRecipe == null) {
            this.history = CalculatorHistory.entries();
            return;
        }
        List<Calculator.Requirement> roots = Calculator.calculate(this.f_96541_.f_91073_, this.target, amount, selectedTargetRecipe);
        List<Calculator.Requirement> filteredRoots = new ArrayList<>();
        for (Calculator.Requirement requirement : roots) {
            // Requirements that Calculator.isTrivialConversion flags against the target are
            // dropped from the grid.
            if (!Calculator.isTrivialConversion(this.target, requirement.stack())) {
                filteredRoots.add(requirement);
            }
        }
        roots = filteredRoots;
        for (Calculator.Requirement root : roots) {
            this.rows.add(new MaterialRow(root.stack(), root.amount(), 0, root.alternatives(), root.mergeKey()));
        }
        if (addHistory) {
            rememberHistorySnapshot();
        } else {
            this.history = CalculatorHistory.entries();
        }
    }

    private long getAmount() {
        return this.amount;
    }

    /**
     * The grid area is (left + 8, top + 62), width - 16 wide and 112 high, which is 220 x 112 for
     * the default panel.
     */
    private Rect2i getListArea() {
        return new Rect2i(this.f_97735_ + 8, this.f_97736_ + 62, this.f_97726_ - 16, 112);
    }

    private Rect2i getHistoryArea() {
        return new Rect2i(this.f_97735_ + 8, this.f_97736_ + 190, 8 * SLOT_SIZE, SLOT_SIZE);
    }

    /**
     * A trailing gap is added before dividing so the last column needs no gap after it: (220 + 2)
     * / 20 = 11 columns. The same rule gives (112 + 2) / 20 = 5 visible rows.
     */
    private int getGridColumns() {
        return Math.max(1, (getListArea().m_110090_() + GRID_GAP) / GRID_STEP);
    }

    private int getVisibleGridRows() {
        return Math.max(1, (getListArea().m_110091_() + GRID_GAP) / GRID_STEP);
    }

    /**
     * Centres the grid horizontally. Eleven columns take 11 * 18 + 10 * 2 = 218 px, so the grid
     * starts (220 - 218) / 2 = 1 px inside the list area.
     */
    private int getGridStartX() {
        Rect2i listArea = getListArea();
        int columns = getGridColumns();
        int gridWidth = columns * SLOT_SIZE + Math.max(0, columns - 1) * GRID_GAP;
        return listArea.m_110085_() + (listArea.m_110090_() - gridWidth) / 2;
    }

    /**
     * Centres the grid vertically. Five rows take 5 * 18 + 4 * 2 = 98 px, leaving a 7 px offset
     * from the top of the 112 px area.
     */
    private int getGridStartY() {
        Rect2i listArea = getListArea();
        int rows = getVisibleGridRows();
        int gridHeight = rows * SLOT_SIZE + Math.max(0, rows - 1) * GRID_GAP;
        return listArea.m_110086_() + (listArea.m_110091_() - gridHeight) / 2;
    }

    /**
     * Rounds the row count up to whole grid rows. For example, 60 rows over 11 columns fill 6 grid
     * rows; with 5 visible, the offset can reach 1.
     */
    private int getMaxScrollOffset() {
        int columns = getGridColumns();
        int totalGridRows = (this.rows.size() + columns - 1) / columns;
        return Math.max(0, totalGridRows - getVisibleGridRows());
    }

    /**
     * History slots touch with no gap, so the index is simply the x distance divided by 18. Slots
     * beyond the stored entries return -1.
     */
    private int getHoveredHistoryIndex(double mouseX, double mouseY) {
        Rect2i area = getHistoryArea();
        if (!isInside(mouseX, mouseY, area)) {
            return -1;
        }
        int index = ((int) mouseX - area.m_110085_()) / SLOT_SIZE;
        if (index >= 0 && index < this.history.size()) {
            return index;
        }
        return -1;
    }

    /**
     * Draws a dark outer border, a light body and a grey title band from top + 2 to top + 18, then
     * a 1 px dark frame around a lighter list area.
     */
    private void renderVanillaPanel(GuiGraphics guiGraphics) {
        int right = this.f_97735_ + this.f_97726_;
        int bottom = this.f_97736_ + this.f_97727_;
        guiGraphics.m_280509_(this.f_97735_, this.f_97736_, right, bottom, 0xFF1E1E1E);
        guiGraphics.m_280509_(this.f_97735_ + 1, this.f_97736_ + 1, right - 1, bottom - 1, 0xFFD0D0D0);
        guiGraphics.m_280509_(this.f_97735_ + 2, this.f_97736_ + 2, right - 2, this.f_97736_ + 18, 0xFF939393);
        Rect2i listArea = getListArea();
        guiGraphics.m_280509_(listArea.m_110085_() - 1, listArea.m_110086_() - 1, listArea.m_110085_() + listArea.m_110090_() + 1, listArea.m_110086_() + listArea.m_110091_() + 1, 0xFF5A5A5A);
        guiGraphics.m_280509_(listArea.m_110085_(), listArea.m_110086_(), listArea.m_110085_() + listArea.m_110090_(), listArea.m_110086_() + listArea.m_110091_(), 0xFFBEBEBE);
    }

    /**
     * A slot is an 18 px light square with a dark 16 px inside, leaving a 1 px rim.
     */
    private void renderSlot(GuiGraphics guiGraphics, int x, int y) {
        guiGraphics.m_280509_(x, y, x + SLOT_SIZE, y + SLOT_SIZE, 0xFF8B8B8B);
        guiGraphics.m_280509_(x + 1, y + 1, x + SLOT_SIZE - 1, y + SLOT_SIZE - 1, 0xFF373737);
    }

    /**
     * With no rows, the message depends on whether a target is set. Otherwise the visible window
     * starts at scrollOffset * columns and stops at the first index past the end of rows.
     */
    private void renderResultList(GuiGraphics guiGraphics) {
        Rect2i listArea = getListArea();
        if (this.rows.isEmpty()) {
            Component emptyMessage = this.target.m_41619_()
                    ? Component.m_237115_("screen.justcalculatorui.empty")
                    : Component.m_237115_("screen.justcalculatorui.select_recipe_hint");
            guiGraphics.m_280614_(this.f_96547_, emptyMessage, listArea.m_110085_() + 6, listArea.m_110086_() + 6, 0x4C4C4C, false);
            return;
        }
        int columns = getGridColumns();
        int visibleGridRows = getVisibleGridRows();
        int startX = getGridStartX();
        int startY = getGridStartY();
        int baseIndex = this.scrollOffset * columns;
        for (int gridRow = 0; gridRow < visibleGridRows; gridRow++) {
            for (int gridCol = 0; gridCol < columns; gridCol++) {
                int index = baseIndex + gridRow * columns + gridCol;
                if (index >= this.rows.size()) {
                    return;
                }
                int slotX = startX + gridCol * GRID_STEP;
                int slotY = startY + gridRow * GRID_STEP;
                MaterialRow row = this.rows.get(index);
                renderMaterialSlot(guiGraphics, row, slotX, slotY);
            }
        }
    }

    /**
     * All eight slot frames are always drawn, and items only for the entries that exist.
     */
    private void renderHistory(GuiGraphics guiGraphics) {
        Rect2i area = getHistoryArea();
        for (int i = 0; i < 8; i++) {
            int slotX = area.m_110085_() + i * SLOT_SIZE;
            int slotY = area.m_110086_();
            renderSlot(guiGraphics, slotX, slotY);
            if (i < this.history.size()) {
                CalculatorHistory.Entry entry = this.history.get(i);
                guiGraphics.m_280480_(entry.stack(), slotX + 1, slotY + 1);
            }
        }
    }

    /**
     * Tooltip priority runs from the target in the drop slot, to a history entry, to a grid slot.
     * Only one tooltip is drawn per frame.
     */
    private void renderTooltips(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        if (!this.target.m_41619_() && isInside(mouseX, mouseY, getJeiDropArea())) {
            guiGraphics.m_280153_(this.f_96547_, this.target, mouseX, mouseY);
            return;
        }
        int historyIndex = getHoveredHistoryIndex(mouseX, mouseY);
        if (historyIndex >= 0 && historyIndex < this.history.size()) {
            CalculatorHistory.Entry entry = this.history.get(historyIndex);
            guiGraphics.m_280153_(this.f_96547_, entry.stack(), mouseX, mouseY);
            return;
        }
        int hoveredIndex = getHoveredResultIndex(mouseX, mouseY);
        if (hoveredIndex < 0 || hoveredIndex >= this.rows.size()) {
            return;
        }
        MaterialRow row = this.rows.get(hoveredIndex);
        ItemStack displayStack = row.getDisplayStack();
        // The max guards the division below against a zero stack size. For 150 items with a limit
        // of 64, the breakdown is 2 full stacks and a remainder of 22.
        long stackLimit = Math.max(1, displayStack.m_41741_());
        long fullStacks = row.amount / stackLimit;
        long remainder = row.amount % stackLimit;
        List<Component> lines = new ArrayList<>(Screen.m_280152_(this.f_96541_, displayStack));
        lines.add(Component.m_237110_("screen.justcalculatorui.material_total", row.amount));
        // The breakdown line appears only above one full stack, so exactly 64 of a 64-stack item
        // shows just the total.
        if (row.amount > stackLimit) {
            lines.add(Component.m_237110_("screen.justcalculatorui.stack_breakdown", fullStacks, stackLimit, remainder));
        }
        // The alternatives count is shown only when the row cycles between more than one stack.
        if (row.alternatives.size() > 1) {
            lines.add(Component.m_237110_("screen.justcalculatorui.alternative_count", row.alternatives.size()));
        }
        guiGraphics.m_280666_(this.f_96547_, lines, mouseX, mouseY);
    }

    /**
     * Hit-tests the grid in three steps: the list area, then the cell from the offset divided by
     * 20, then the position inside the cell. Only inside offsets 0..16 count, so the 2 px gap and
     * the slot's last pixel row and column return -1.
     */
    private int getHoveredResultIndex(double mouseX, double mouseY) {
        Rect2i listArea = getListArea();
        if (!isInside(mouseX, mouseY, listArea)) {
            return -1;
        }
        int columns = getGridColumns();
        int startX = getGridStartX();
        int startY = getGridStartY();
        int localX = (int) mouseX - startX;
        int localY = (int) mouseY - startY;
        if (localX < 0 || localY < 0) {
            return -1;
        }
        int gridCol = localX / GRID_STEP;
        int gridRow = localY / GRID_STEP;
        if (gridCol >= columns || gridRow >= getVisibleGridRows()) {
            return -1;
        }
        int insideX = localX - gridCol * GRID_STEP;
        int insideY = localY - gridRow * GRID_STEP;
        if (insideX < 0 || insideY < 0 || insideX >= SLOT_SIZE - 1 || insideY >= SLOT_SIZE - 1) {
            return -1;
        }
        // Adds the scroll offset, so the same screen position maps to a later row after scrolling
        // down.
        int index = this.scrollOffset * columns + gridRow * columns + gridCol;
        if (index >= 0 && index < this.rows.size()) {
            return index;
        }
        return -1;
    }

    /**
     * Half-open bounds: the left and top edges are inside, and the right and bottom edges are not.
     */
    private boolean isInside(double mouseX, double mouseY, Rect2i area) {
        return mouseX >= area.m_110085_() && mouseX < area.m_110085_() + area.m_110090_() && mouseY >= area.m_110086_() && mouseY < area.m_110086_() + area.m_110091_();
    }

    private void renderMaterialSlot(GuiGraphics guiGraphics, MaterialRow row, int slotX, int slotY) {
        renderSlot(guiGraphics, slotX, slotY);
        // Tint 1 rows get the imported colour and all other tint values the base colour.
        guiGraphics.m_280509_(slotX + 1, slotY + 1, slotX + SLOT_SIZE - 1, slotY + SLOT_SIZE - 1, row.tint == 1 ? ROW_COLOR_IMPORTED : ROW_COLOR_BASE);
        ItemStack displayStack = row.getDisplayStack();
        int itemX = slotX + 1;
        int itemY = slotY + 1;
        guiGraphics.m_280480_(displayStack, itemX, itemY);
        guiGraphics.m_280370_(this.f_96547_, displayStack, itemX, itemY);
        // The count is drawn by this class rather than by the item overlay, so amounts above a
        // stack size can be shown in compact form.
        drawScaledCount(guiGraphics, formatCompact(row.amount), slotX, slotY);
    }

    /**
     * Shrinks the text to fit 16 px and anchors it to the slot's bottom-right corner. Text 24 px
     * wide gets scale 16/24 ≈ 0.667 and is drawn from slotX + 17 - 16 = slotX + 1. Narrower text
     * keeps scale 1.
     */
    private void drawScaledCount(GuiGraphics guiGraphics, String text, int slotX, int slotY) {
        if (text == null || text.isEmpty()) {
            return;
        }
        int maxWidth = SLOT_SIZE - 2;
        int textWidth = this.f_96547_.m_92895_(text);
        if (textWidth <= 0) {
            return;
        }
        float scale = Math.min(1f, maxWidth / (float) textWidth);
        float scaledWidth = textWidth * scale;
        float scaledHeight = 8f * scale;
        float drawX = slotX + SLOT_SIZE - 1 - scaledWidth;
        float drawY = slotY + SLOT_SIZE - 1 - scaledHeight;
        guiGraphics.m_280168_().m_85836_();
        // The z offset of 300 lifts the text above the item drawn in the same slot. The push and
        // pop keep the translation and scale from leaking into later drawing.
        guiGraphics.m_280168_().m_252880_(drawX, drawY, 300f);
        guiGraphics.m_280168_().m_85841_(scale, scale, 1f);
        guiGraphics.m_280056_(this.f_96547_, text, 0, 0, 0xFFFFFF, true);
        guiGraphics.m_280168_().m_85849_();
    }

    /**
     * Divides by 1000 until the value drops below 999.5 or the suffixes run out. 1,234,567 becomes
     * 1.234567 with suffix "m" and prints "1.2m". 150,000 prints "150k" because values of 100 and
     * above are rounded to whole numbers.
     */
    private String formatCompact(long amount) {
        if (amount < 1000L) {
            return Long.toString(amount);
        }
        double value = amount;
        int unitIndex = -1;
        // The 999.5 threshold stops outputs like "1000k". 999,600 divides once to 999.6, which
        // still passes the threshold, then to 0.9996, which formats as "1.0" and is trimmed to
        // "1m".
        while (value >= 999.5d && unitIndex + 1 < COMPACT_UNITS.length) {
            value /= 1000.0d;
            unitIndex++;
        }
        String formatted;
        if (value >= 100.0d) {
            formatted = Long.toString(Math.round(value));
        } else {
            formatted = String.format(Locale.ROOT, "%.1f", value);
        }
        // Removes a trailing ".0", so 1,000 prints "1k" rather than "1.0k".
        if (formatted.endsWith(".0")) {
            formatted = formatted.substring(0, formatted.length() - 2);
        }
        return formatted + COMPACT_UNITS[Math.max(0, unitIndex)];
    }

    /**
     * The methods down to openJeiForTargetFromMiniOverlay are the mini overlay's view of this
     * screen. The getters return copies, so the overlay cannot change the rows through them.
     */
    public ItemStack getTargetForMiniOverlay() {
        return this.target.m_41777_();
    }

    public long getAmountForMiniOverlay() {
        return this.amount;
    }

    /**
     * Builds one MaterialView per row in grid order, with every stack and alternative passed
     * through the same single-count copy the rows use.
     */
    public List<MaterialView> getMaterialsForMiniOverlay() {
        List<MaterialView> result = new ArrayList<>(this.rows.size());
        for (MaterialRow row : this.rows) {
            List<ItemStack> alternatives = new ArrayList<>(row.alternatives.size());
            for (ItemStack alternative : row.alternatives) {
                alternatives.add(alternative.m_255036_(1));
            }
            result.add(new MaterialView(row.stack.m_255036_(1), row.amount, row.tint, alternatives, row.mergeKey));
        }
        return result;
    }

    /**
     * Goes through the same clamp and sync as a scroll on the count box, so the box text and the
     * rows stay in step.
     */
    public void adjustAmountFromMiniOverlay(int delta) {
        changeAmountBy(delta);
    }

    public void setAmountFromMiniOverlay(long nextAmount) {
        this.amount = Math.max(1L, Math.min(99_999_999L, nextAmount));
        syncCountBoxAndRebuild();
    }

    /**
     * Uses the row's main stack, while mouse and key actions use the stack currently cycled into
     * view.
     */
    public boolean openJeiForMaterialFromMiniOverlay(int index, JeiRuntimeBridge.Action action) {
        if (index < 0 || index >= this.rows.size()) {
            return false;
        }
        MaterialRow row = this.rows.get(index);
        return openJeiForStack(row.stack, index, action);
    }

    public boolean openJeiForTargetFromMiniOverlay(JeiRuntimeBridge.Action action) {
        if (this.target.m_41619_()) {
            return false;
        }
        return openJeiForStack(this.target, ROOT_ROW_INDEX, action);
    }

    /**
     * Tries four cases in order: no target yet, the target's own item, a matching grid row, and,
     * when the request came from the target slot, replacing the target. A request for a grid row
     * that matches no current row is only logged.
     */
    public void applyJeiRecipeSelection(ItemStack requestedStack, int rowIndex, @Nullable ResourceLocation recipeId, List<Calculator.Requirement> jeiFallbackRequirements) {
        if (this.f_96541_ == null || this.f_96541_.f_91073_ == null || requestedStack.m_41619_()) {
            LOGGER.info("[JCU][CALC] applyJeiRecipeSelection ignored: levelReady={}, recipeId={}, requested={}",
                    this.f_96541_ != null && this.f_96541_.f_91073_ != null, recipeId, describe(requestedStack));
            return;
        }
        // The incoming list is copied so later changes by the caller cannot change what is stored
        // per recipe id.
        List<Calculator.Requirement> safeFallbackRequirements = jeiFallbackRequirements == null ? List.of() : List.copyOf(jeiFallbackRequirements);
        ResourceLocation resolvedRecipeId = recipeId;
        // Without a recipe id from JEI, a direct recipe is looked up. The probe amount is the
        // row's amount when rowIndex points at a row, and the screen's amount otherwise.
        if (resolvedRecipeId == null) {
            long probeAmount = this.amount;
            if (rowIndex >= 0 && rowIndex < this.rows.size()) {
                probeAmount = Math.max(1L, this.rows.get(rowIndex).amount);
            }
            resolvedRecipeId = Calculator.findDirectRecipeId(this.f_96541_.f_91073_, requestedStack, probeAmount);
            LOGGER.info("[JCU][CALC] applyJeiRecipeSelection resolved default recipeId: {}", resolvedRecipeId);
        }
        if (resolvedRecipeId == null) {
            LOGGER.info("[JCU][CALC] applyJeiRecipeSelection abort: no recipeId available for {}", describe(requestedStack));
            return;
        }

        // Stored under the resolved id before any branch runs, so collectRowsBySelectedRecipes can
        // use these inputs on any later recalculation of this recipe.
        this.jeiFallbackRequirements.put(resolvedRecipeId, safeFallbackRequirements);
        LOGGER.info("[JCU][CALC] applyJeiRecipeSelection start: requested={}, rowIndex={}, recipeId={}, target={}, rows={}",
                describe(requestedStack), rowIndex, resolvedRecipeId, describe(this.target), this.rows.size());

        // With no target, the requested item becomes the target and its recipe becomes the only
        // choice. The root rows are then built and the result is pushed to history.
        if (this.target.m_41619_()) {
            this.target = requestedStack.m_255036_(1);
            this.selectedRecipes.clear();
            this.selectedRecipes.put(this.target.m_41720_(), resolvedRecipeId);
            LOGGER.info("[JCU][CALC] applyJeiRecipeSelection set empty target -> {}", describe(this.target));
            rebuildRootRows(true);
            applyJeiRootFallbackIfNeeded(requestedStack, safeFallbackRequirements);
            return;
        }
        // Matched by item only, so a request for the target's item with different tags still
        // rebuilds the root.
        if (this.target.m_41720_() == requestedStack.m_41720_()) {
            this.selectedRecipes.put(this.target.m_41720_(), resolvedRecipeId);
            LOGGER.info("[JCU][CALC] applyJeiRecipeSelection matched root target, rebuilding root rows");
            rebuildRootRows(true);
            applyJeiRootFallbackIfNeeded(requestedStack, safeFallbackRequirements);
            return;
        }
        int resolvedIndex = findRowIndexByStack(requestedStack, rowIndex);
        LOGGER.info("[JCU][CALC] applyJeiRecipeSelection resolve by item: {}", resolvedIndex);
        if (resolvedIndex >= 0 && resolvedIndex < this.rows.size()) {
            MaterialRow row = this.rows.get(resolvedIndex);
            // The choice is stored for both the row's item and the requested item, which can
            // differ when the request matched one of the row's alternatives.
            this.selectedRecipes.put(row.stack.m_41720_(), resolvedRecipeId);
            this.selectedRecipes.put(requestedStack.m_41720_(), resolvedRecipeId);
            LOGGER.info("[JCU][CALC] applyJeiRecipeSelection replacing row {} for {}", resolvedIndex, describe(requestedStack));
            replaceRowWithRecipeIngredients(resolvedIndex, row.stack, resolvedRecipeId, safeFallbackRequirements);
            return;
        }
        // A request from the target slot whose item no longer matches the target, nor any row,
        // replaces the target. All earlier recipe choices are dropped.
        if (rowIndex < 0) {
            this.target = requestedStack.m_255036_(1);
            this.selectedRecipes.clear();
            this.selectedRecipes.put(this.target.m_41720_(), resolvedRecipeId);
            LOGGER.info("[JCU][CALC] applyJeiRecipeSelection fallback to root target: {}", describe(this.target));
            rebuildRootRows(true);
            applyJeiRootFallbackIfNeeded(requestedStack, safeFallbackRequirements);
            return;
        }
        LOGGER.info("[JCU][CALC] applyJeiRecipeSelection abort: no matching row for {}", describe(requestedStack));
    }

    /**
     * Runs only when the root rebuild produced no rows and JEI supplied input slots. Each
     * requirement is multiplied by the amount, so 4 of an item at amount 3 becomes 12. Rows keep
     * tint 0 as root rows.
     */
    private void applyJeiRootFallbackIfNeeded(ItemStack requestedStack, List<Calculator.Requirement> fallbackRequirements) {
        if (!this.rows.isEmpty()) {
            return;
        }
        if (fallbackRequirements == null || fallbackRequirements.isEmpty()) {
            return;
        }
        Map<String, MaterialRow> merged = new LinkedHashMap<>();
        long craftTimes = Math.max(1L, this.amount);
        for (Calculator.Requirement requirement : fallbackRequirements) {
            if (requirement == null || requirement.stack().m_41619_() || requirement.amount() <= 0L) {
                continue;
            }
            if (Calculator.isTrivialConversion(requestedStack, requirement.stack())) {
                continue;
            }
            long scaledAmount = safeMultiply(requirement.amount(), craftTimes);
            mergeRow(merged, requirement.stack(), scaledAmount, 0, requirement.alternatives(), requirement.mergeKey());
        }
        if (merged.isEmpty()) {
            LOGGER.info("[JCU][CALC] applyJeiRootFallbackIfNeeded: fallback requirements empty for {}", describe(requestedStack));
            return;
        }
        this.rows.clear();
        this.rows.addAll(merged.values());
        this.scrollOffset = Mth.m_14045_(this.scrollOffset, 0, getMaxScrollOffset());
        LOGGER.info("[JCU][CALC] applyJeiRootFallbackIfNeeded: applied fallback requirements rows={}", this.rows.size());
        rememberHistorySnapshot();
    }

    /**
     * Non-positive factors give 0, which mergeRow then ignores. Products beyond the long range
     * saturate at Long.MAX_VALUE: 2^62 times 4 returns the maximum rather than wrapping negative.
     */
    private static long safeMultiply(long left, long right) {
        if (left <= 0L || right <= 0L) {
            return 0L;
        }
        if (left > Long.MAX_VALUE / right) {
            return Long.MAX_VALUE;
        }
        return left * right;
    }

    /**
     * For a recipe request, the screen, stack and row are registered with JeiRecipeImporter before
     * JEI is asked, and cleared again if JEI shows nothing. Any other action clears a pending
     * selection and shows the stack's uses.
     */
    private boolean openJeiForStack(ItemStack stack, int rowIndex, JeiRuntimeBridge.Action action) {
        if (stack.m_41619_() || action == JeiRuntimeBridge.Action.NONE) {
            return false;
        }
        LOGGER.info("[JCU][CALC] openJeiForStack: action={}, rowIndex={}, stack={}", action, rowIndex, describe(stack));
        if (action == JeiRuntimeBridge.Action.SHOW_RECIPE) {
            if (rowIndex >= ROOT_ROW_INDEX) {
                JeiRecipeImporter.beginSelection(this, stack, rowIndex);
            }
            boolean shown = JeiRuntimeBridge.showRecipe(stack);
            LOGGER.info("[JCU][CALC] showRecipe result: {}", shown);
            if (!shown) {
                JeiRecipeImporter.clearForScreen(this);
            }
            return shown;
        }
        JeiRecipeImporter.clearForScreen(this);
        boolean shown = JeiRuntimeBridge.showUses(stack);
        LOGGER.info("[JCU][CALC] showUses result: {}", shown);
        return shown;
    }

    /**
     * The target in the drop slot wins over the grid. For a grid row, the stack returned is the
     * one currently cycled into view, so the same slot can yield different items at different
     * times.
     */
    private HoveredStack getHoveredStack(double mouseX, double mouseY) {
        if (!this.target.m_41619_() && isInside(mouseX, mouseY, getJeiDropArea())) {
            return new HoveredStack(this.target, ROOT_ROW_INDEX);
        }
        int hoveredIndex = getHoveredResultIndex(mouseX, mouseY);
        if (hoveredIndex >= 0 && hoveredIndex < this.rows.size()) {
            return new HoveredStack(this.rows.get(hoveredIndex).getDisplayStack(), hoveredIndex);
        }
        return null;
    }

    /**
     * Returns the first row whose main stack or any alternative has this item, or -1.
     */
    private int findRowIndexByItem(Item item) {
        for (int i = 0; i < this.rows.size(); i++) {
            if (this.rows.get(i).containsItem(item)) {
                return i;
            }
        }
        return -1;
    }

    private int findRowIndexByStack(ItemStack stack, int preferredRowIndex) {
        // An empty request matches no row, so applyJeiRecipeSelection falls through to its later
        // cases.
        if (stack.m_41619_()) {
            return -1;
        }
        if (preferredRowIndex >= 0 && preferredRowIndex < this.rows.size()) {
            MaterialRow preferred = this.rows.get(preferredRowIndex);
            // The row the request came from is preferred when it has the same item and tags or
            // lists the item among its alternatives. After that comes the first row with the same
            // item and tags, then the first row containing the item.
            if (ItemStack.m_150942_(preferred.stack, stack) || preferred.containsItem(stack.m_41720_())) {
                return preferredRowIndex;
            }
        }
        for (int i = 0; i < this.rows.size(); i++) {
            if (ItemStack.m_150942_(this.rows.get(i).stack, stack)) {
                return i;
            }
        }
        return findRowIndexByItem(stack.m_41720_());
    }

    /**
     * Scales the client's raw cursor x by this screen's width over the window value, giving
     * coordinates in the same units as mouse events. A raw 960 with a ratio of 480 to 1920 gives
     * 240.
     */
    private double getMouseXOnScreen() {
        // Returns 0 when there is no client, which points at no slot.
        if (this.f_96541_ == null) {
            return 0.0;
        }
        return this.f_96541_.f_91067_.m_91589_() * this.f_96543_ / this.f_96541_.m_91268_().m_85443_();
    }

    /**
     * The same scaling on the vertical axis, using the screen height.
     */
    private double getMouseYOnScreen() {
        if (this.f_96541_ == null) {
            return 0.0;
        }
        return this.f_96541_.f_91067_.m_91594_() * this.f_96544_ / this.f_96541_.m_91268_().m_85444_();
    }

    /**
     * rowIndex is ROOT_ROW_INDEX for the target and a rows index otherwise.
     */
    private record HoveredStack(ItemStack stack, int rowIndex) {
    }

    /**
     * Recalculates the chosen recipe for exactly the amount of the row being replaced. When
     * filtering leaves nothing, JEI's inputs are tried before giving up with the grid unchanged.
     */
    private void replaceRowWithRecipeIngredients(int rowIndex, ItemStack requestedStack, ResourceLocation recipeId, List<Calculator.Requirement> fallbackRequirements) {
        if (this.f_96541_ == null || this.f_96541_.f_91073_ == null || rowIndex < 0 || rowIndex >= this.rows.size()) {
            LOGGER.info("[JCU][CALC] replaceRowWithRecipeIngredients ignored: rowIndex={}, rows={}", rowIndex, this.rows.size());
            return;
        }
        MaterialRow source = this.rows.get(rowIndex);
        LOGGER.info("[JCU][CALC] replaceRowWithRecipeIngredients start: source={}, sourceAmount={}, recipeId={}", describe(source.stack), source.amount, recipeId);
        List<Calculator.Requirement> replacement = Calculator.calculate(this.f_96541_.f_91073_, requestedStack, source.amount, recipeId);
        List<Calculator.Requirement> filteredReplacement = new ArrayList<>();
        for (Calculator.Requirement requirement : replacement) {
            if (!Calculator.isTrivialConversion(requestedStack, requirement.stack())) {
                filteredReplacement.add(requirement);
            }
        }
        replacement = filteredReplacement;
        if (replacement.isEmpty()) {
            if (applyJeiReplacementFallback(rowIndex, source, requestedStack, fallbackRequirements)) {
                return;
            }
            LOGGER.info("[JCU][CALC] replaceRowWithRecipeIngredients result empty for {}", describe(requestedStack));
            return;
        }
        LOGGER.info("[JCU][CALC] replaceRowWithRecipeIngredients replacement count: {}", replacement.size());

        // After the source row is removed, the remaining rows are merged first so they keep their
        // order. New ingredients with an existing key add to that row, and other ingredients are
        // appended with tint 1. A row keyed A with 8, receiving A with 2, ends with 10.
        this.rows.remove(rowIndex);
        Map<String, MaterialRow> merged = new LinkedHashMap<>();
        for (MaterialRow row : this.rows) {
            mergeRow(merged, row.stack, row.amount, row.tint, row.alternatives, row.mergeKey);
        }
        for (Calculator.Requirement requirement : replacement) {
            mergeRow(merged, requirement.stack(), requirement.amount(), 1, requirement.alternatives(), requirement.mergeKey());
        }

        this.rows.clear();
        this.rows.addAll(merged.values());
        this.scrollOffset = Mth.m_14045_(this.scrollOffset, 0, getMaxScrollOffset());
        LOGGER.info("[JCU][CALC] replaceRowWithRecipeIngredients done: rows now={}", this.rows.size());
        rememberHistorySnapshot();
    }

    /**
     * Scales each JEI input by the source row's amount, so 2 per craft for a row of 5 gives 10.
     * Returns false without touching rows when nothing usable remains, letting the caller only
     * log.
     */
    private boolean applyJeiReplacementFallback(int rowIndex, MaterialRow sourceRow, ItemStack requestedStack, List<Calculator.Requirement> fallbackRequirements) {
        if (fallbackRequirements == null || fallbackRequirements.isEmpty()) {
            return false;
        }
        Map<String, MaterialRow> replacement = new LinkedHashMap<>();
        long multiplier = Math.max(1L, sourceRow.amount);
        for (Calculator.Requirement requirement : fallbackRequirements) {
            if (requirement == null || requirement.stack().m_41619_() || requirement.amount() <= 0L) {
                continue;
            }
            if (Calculator.isTrivialConversion(requestedStack, requirement.stack())) {
                continue;
            }
            long scaledAmount = safeMultiply(requirement.amount(), multiplier);
            mergeRow(replacement, requirement.stack(), scaledAmount, 1, requirement.alternatives(), requirement.mergeKey());
        }
        if (replacement.isEmpty()) {
            return false;
        }

        // Rebuilt in the same order as the calculated path: the remaining rows first, then the
        // fallback rows.
        this.rows.remove(rowIndex);
        Map<String, MaterialRow> merged = new LinkedHashMap<>();
        for (MaterialRow row : this.rows) {
            mergeRow(merged, row.stack, row.amount, row.tint, row.alternatives, row.mergeKey);
        }
        for (MaterialRow row : replacement.values()) {
            mergeRow(merged, row.stack, row.amount, row.tint, row.alternatives, row.mergeKey);
        }

        this.rows.clear();
        this.rows.addAll(merged.values());
        this.scrollOffset = Mth.m_14045_(this.scrollOffset, 0, getMaxScrollOffset());
        LOGGER.info("[JCU][CALC] applyJeiReplacementFallback: applied fallback rows now={}", this.rows.size());
        rememberHistorySnapshot();
        return true;
    }

    /**
     * Stacks that are empty or have a non-positive amount are dropped, which also removes the
     * zeros produced by safeMultiply.
     */
    private void mergeRow(Map<String, MaterialRow> merged, ItemStack stack, long amount, int tint, List<ItemStack> alternatives, String mergeKey) {
        if (stack.m_41619_() || amount <= 0L) {
            return;
        }
        // A blank or missing merge key falls back to the key derived from the item and its tag.
        String key = mergeKey == null || mergeKey.isBlank() ? rowMergeKeyForStack(stack) : mergeKey;
        MaterialRow existing = merged.get(key);
        if (existing == null) {
            merged.put(key, new MaterialRow(stack, amount, tint, alternatives, key));
            return;
        }
        List<ItemStack> mergedAlternatives = new ArrayList<>(existing.alternatives);
        if (alternatives != null) {
            for (ItemStack alternative : alternatives) {
                if (alternative == null || alternative.m_41619_()) {
                    continue;
                }
                boolean hasSame = false;
                for (ItemStack present : mergedAlternatives) {
                    if (ItemStack.m_150942_(present, alternative)) {
                        hasSame = true;
                        break;
                    }
                }
                if (!hasSame) {
                    mergedAlternatives.add(alternative.m_255036_(1));
                }
            }
        }
        // On a duplicate key the first stack is kept, amounts are added, the higher tint wins, and
        // alternatives are unioned. An alternative already present with the same item and tags is
        // not added twice.
        merged.put(key, new MaterialRow(existing.stack, existing.amount + amount, Math.max(existing.tint, tint), mergedAlternatives, key));
    }

    /**
     * Formats a stack for log lines as its registry id and count, or "empty".
     */
    private static String describe(ItemStack stack) {
        if (stack == null || stack.m_41619_()) {
            return "empty";
        }
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        return (id == null ? "unknown" : id.toString()) + " x" + stack.m_41613_();
    }

    /**
     * Skipped when the text already matches, and the flag is reset right after the write so later
     * user edits recalculate again.
     */
    private void setCountBoxValueSilently(String value) {
        if (this.countBox == null) {
            return;
        }
        if (value == null || value.equals(this.countBox.m_94155_())) {
            return;
        }
        this.suppressCountResponder = true;
        this.countBox.m_94144_(value);
        this.suppressCountResponder = false;
    }

    /**
     * Copies each row into a history snapshot together with the current recipe choices. With no
     * target, nothing is pushed and only the cached list is refreshed.
     */
    private void rememberHistorySnapshot() {
        if (this.target.m_41619_()) {
            this.history = CalculatorHistory.entries();
            return;
        }
        List<CalculatorHistory.MaterialSnapshot> materials = new ArrayList<>(this.rows.size());
        for (MaterialRow row : this.rows) {
            List<ItemStack> alternatives = new ArrayList<>(row.alternatives.size());
            for (ItemStack alternative : row.alternatives) {
                alternatives.add(alternative.m_255036_(1));
            }
            materials.add(new CalculatorHistory.MaterialSnapshot(
                    row.stack.m_255036_(1),
                    row.amount,
                    row.tint,
                    alternatives,
                    row.mergeKey
            ));
        }
        CalculatorHistory.push(this.target, this.amount, materials, this.selectedRecipes);
        this.history = CalculatorHistory.entries();
    }

    /**
     * Recomputes the grid from selectedRecipes for the current amount instead of scaling the old
     * rows. Results are keyed by Item, so rows of one item with different tags or merge keys
     * collapse into one total rebuilt from a plain stack of that item.
     */
    private void recalculateRowsForCurrentAmount(boolean addHistory) {
        if (this.f_96541_ == null || this.f_96541_.f_91073_ == null || this.target.m_41619_()) {
            this.rows.clear();
            this.scrollOffset = 0;
            this.history = CalculatorHistory.entries();
            return;
        }

        ResourceLocation rootRecipe = this.selectedRecipes.get(this.target.m_41720_());
        if (rootRecipe == null) {
            this.rows.clear();
            this.scrollOffset = 0;
            this.history = CalculatorHistory.entries();
            return;
        }

        // Keep the previous row order, tint, alternatives and merge keys where the items still appear.
        Map<Item, Integer> previousTint = new HashMap<>();
        Map<Item, List<ItemStack>> previousAlternatives = new HashMap<>();
        Map<Item, String> previousMergeKeys = new HashMap<>();
        List<Item> previousOrder = new ArrayList<>();
        for (MaterialRow row : this.rows) {
            Item item = row.stack.m_41720_();
            previousOrder.add(item);
            previousTint.put(item, row.tint);
            previousMergeKeys.put(item, row.mergeKey);
            previousAlternatives.put(item, row.copyAlternatives());
        }

        LinkedHashMap<Item, Long> totals = new LinkedHashMap<>();
        Map<Item, Integer> calculatedTint = new HashMap<>();
        // The root starts at depth ROOT_ROW_INDEX (-1), so its direct ingredients sit at depth 0
        // and get tint 0. Only ingredients reached through a further selected recipe (depth 1 or
        // more) get tint 1. If every requirement of the root is filtered out and JEI gave no input
        // slots for its recipe, the target item itself becomes the only row, with tint 0.
        collectRowsBySelectedRecipes(this.target, this.amount, ROOT_ROW_INDEX, totals, calculatedTint, new ArrayList<>());

        List<MaterialRow> rebuilt = new ArrayList<>();
        // Items that were already shown keep their old positions, and their totals are removed
        // from the map so they are not added twice below.
        for (Item item : previousOrder) {
            Long amount = totals.remove(item);
            if (amount == null || amount <= 0L) {
                continue;
            }
            // A remembered tint wins over the newly calculated one, so a row marked as imported
            // stays marked after the amount changes.
            int tint = previousTint.getOrDefault(item, calculatedTint.getOrDefault(item, 0));
            rebuilt.add(new MaterialRow(new ItemStack(item), amount, tint, previousAlternatives.getOrDefault(item, List.of(new ItemStack(item))), previousMergeKeys.getOrDefault(item, rowMergeKeyForStack(new ItemStack(item)))));
        }

        // Items new to this calculation follow in the order the recursive walk first reached them,
        // each with a single alternative and a key derived from its stack.
        for (Map.Entry<Item, Long> entry : totals.entrySet()) {
            if (entry.getValue() <= 0L) {
                continue;
            }
            int tint = calculatedTint.getOrDefault(entry.getKey(), 0);
            ItemStack stack = new ItemStack(entry.getKey());
            rebuilt.add(new MaterialRow(stack, entry.getValue(), tint, List.of(stack.m_255036_(1)), rowMergeKeyForStack(stack)));
        }

        this.rows.clear();
        this.rows.addAll(rebuilt);
        this.scrollOffset = Mth.m_14045_(this.scrollOffset, 0, getMaxScrollOffset());
        if (addHistory) {
            rememberHistorySnapshot();
        } else {
            this.history = CalculatorHistory.entries();
        }
    }

    /**
     * Walks depth-first through chosen recipes and adds to totals every item that has no recipe,
     * is already on the current path, or whose recipe yields nothing. recursionPath breaks cycles:
     * for A to B to A, the second A is counted as a leaf instead of being expanded again.
     */
    private void collectRowsBySelectedRecipes(ItemStack stack,
                                              long requiredAmount,
                                              int depth,
                                              LinkedHashMap<Item, Long> totals,
                                              Map<Item, Integer> tints,
                                              List<Item> recursionPath) {
        if (stack.m_41619_() || requiredAmount <= 0L || this.f_96541_ == null || this.f_96541_.f_91073_ == null) {
            return;
        }

        Item item = stack.m_41720_();
        // Depth 0 is a direct ingredient of the target and gets tint 0. Anything deeper gets tint
        // 1.
        int rowTint = depth > 0 ? 1 : 0;
        if (recursionPath.contains(item)) {
            mergeCollectedRow(totals, tints, item, requiredAmount, rowTint);
            return;
        }

        ResourceLocation selectedRecipe = this.selectedRecipes.get(item);
        if (selectedRecipe == null) {
            mergeCollectedRow(totals, tints, item, requiredAmount, rowTint);
            return;
        }

        // Every return after this push pops the item first, so sibling branches see only their own
        // ancestors on the path.
        recursionPath.add(item);
        List<Calculator.Requirement> requirements = Calculator.calculate(this.f_96541_.f_91073_, stack, requiredAmount, selectedRecipe);
        List<Calculator.Requirement> filteredRequirements = new ArrayList<>();
        for (Calculator.Requirement requirement : requirements) {
            if (!Calculator.isTrivialConversion(stack, requirement.stack())) {
                filteredRequirements.add(requirement);
            }
        }
        if (filteredRequirements.isEmpty()) {
            // A recipe the calculation cannot follow takes JEI's input slots again, scaled by
            // the amount, as when its rows were first filled from them.
            for (Calculator.Requirement requirement : this.jeiFallbackRequirements.getOrDefault(selectedRecipe, List.of())) {
                if (requirement != null && !Calculator.isTrivialConversion(stack, requirement.stack())) {
                    // Stored JEI inputs are per craft, so each is multiplied by the amount needed
                    // here.
                    filteredRequirements.add(new Calculator.Requirement(requirement.stack(), safeMultiply(requirement.amount(), requiredAmount), requirement.alternatives(), requirement.mergeKey()));
                }
            }
        }
        if (filteredRequirements.isEmpty()) {
            mergeCollectedRow(totals, tints, item, requiredAmount, rowTint);
            recursionPath.remove(recursionPath.size() - 1);
            return;
        }

        // Each requirement is expanded with its own amount, which is what makes a nested recipe
        // scale with its parent.
        for (Calculator.Requirement requirement : filteredRequirements) {
            collectRowsBySelectedRecipes(requirement.stack(), requirement.amount(), depth + 1, totals, tints, recursionPath);
        }
        recursionPath.remove(recursionPath.size() - 1);
    }

    /**
     * Sums amounts per item and keeps the highest tint seen for it. Null items and non-positive
     * amounts are ignored.
     */
    private void mergeCollectedRow(Map<Item, Long> totals, Map<Item, Integer> tints, Item item, long amount, int tint) {
        if (item == null || amount <= 0L) {
            return;
        }
        totals.merge(item, amount, Long::sum);
        int current = tints.getOrDefault(item, 0);
        tints.put(item, Math.max(current, tint));
    }

    /**
     * Builds "item:<registry id>|nbt:<tag text>", with an empty tag part when the stack has none.
     * Two stacks share a key only if both the id and the tag text match.
     */
    private String rowMergeKeyForStack(ItemStack stack) {
        if (stack == null || stack.m_41619_()) {
            return "item:empty";
        }
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        String itemPart = key == null ? "unknown" : key.toString();
        String tagPart = stack.m_41783_() == null ? "" : stack.m_41783_().toString();
        return "item:" + itemPart + "|nbt:" + tagPart;
    }

    // Walks the call stack: the first caller outside this screen, the JDK thread frames and Minecraft decides.
    private boolean isExternalWidgetCall() {
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        for (StackTraceElement element : trace) {
            String owner = element.getClassName();
            if (owner == null) {
                continue;
            }
            // Frames of this screen are skipped, while any other class under the mod's package
            // makes the call internal.
            if (owner.equals(CalculatorScreen.class.getName())) {
                continue;
            }
            if (owner.startsWith("com.Velredex.JustCalculatorUI")) {
                return false;
            }
            // Thread frames, such as the one from getStackTrace, and net.minecraft frames are
            // skipped. The first frame from any other package, such as a Forge or other java
            // class, marks the call as external.
            if (owner.startsWith("java.lang.Thread") || owner.startsWith("net.minecraft")) {
                continue;
            }
            return true;
        }
        return false;
    }

    /**
     * A detached copy of a row for the mini overlay. displayStack cycles on the same 700 ms clock
     * as the grid, so both show the same alternative at the same time.
     */
    public record MaterialView(ItemStack stack, long amount, int tint, List<ItemStack> alternatives, String mergeKey) {
        public ItemStack displayStack() {
            if (alternatives == null || alternatives.isEmpty()) {
                return stack.m_255036_(1);
            }
            // The index advances once per 700 ms of Util's clock. With 3 alternatives, values from
            // 2100 to 2799 give tick 3 and index 0.
            long tick = Util.m_137550_() / 700L;
            int index = (int) (tick % alternatives.size());
            return alternatives.get(index).m_255036_(1);
        }
    }

    /**
     * Each refresh method returns early until init has created its button, because rendering may
     * run before that.
     */
    private void refreshMiniOverlayButton() {
        if (this.miniOverlayButton == null) {
            return;
        }
        Component state = ClientHooks.isMiniOverlayEnabled()
                ? Component.m_237115_("screen.justcalculatorui.state.on")
                : Component.m_237115_("screen.justcalculatorui.state.off");
        this.miniOverlayButton.m_93666_(Component.m_237110_("screen.justcalculatorui.mini_overlay", state));
    }

    private void refreshHudOverlayButton() {
        if (this.hudOverlayButton == null) {
            return;
        }
        Component state = Config.isHudOverlayEnabled()
                ? Component.m_237115_("screen.justcalculatorui.state.on")
                : Component.m_237115_("screen.justcalculatorui.state.off");
        this.hudOverlayButton.m_93666_(Component.m_237110_("screen.justcalculatorui.hud_overlay", state));
    }

    private void refreshHudPositionButton() {
        if (this.hudPositionButton == null) {
            return;
        }
        this.hudPositionButton.m_93666_(Component.m_237110_(
                "screen.justcalculatorui.hud_position",
                getHudPositionLabel(Config.getHudOverlayPosition())
        ));
    }

    private Component getHudPositionLabel(Config.HudOverlayPosition position) {
        // The switch has no default, so every constant of the position enum must appear here for
        // the code to compile.
        return switch (position) {
            case TOP_LEFT -> Component.m_237115_("screen.justcalculatorui.hud_pos.top_left");
            case TOP_RIGHT -> Component.m_237115_("screen.justcalculatorui.hud_pos.top_right");
            case FAR_RIGHT -> Component.m_237115_("screen.justcalculatorui.hud_pos.far_right");
            case FAR_LEFT -> Component.m_237115_("screen.justcalculatorui.hud_pos.far_left");
            case BOTTOM_LEFT -> Component.m_237115_("screen.justcalculatorui.hud_pos.bottom_left");
            case BOTTOM_RIGHT -> Component.m_237115_("screen.justcalculatorui.hud_pos.bottom_right");
        };
    }

    // Setting the box value triggers its responder, which recalculates the rows.
    private void syncCountBoxAndRebuild() {
        if (this.countBox != null) {
            String amountText = Long.toString(this.amount);
            // When the box already shows the amount, or there is no box, setting the text would
            // not lead to a recalculation, so the rows are recalculated directly.
            if (!amountText.equals(this.countBox.m_94155_())) {
                this.countBox.m_94144_(amountText);
                return;
            }
        }
        recalculateRowsForCurrentAmount(false);
    }

    /**
     * A blank value, "0" or an unparsable value all give 1. Larger numbers are clamped to
     * 99,999,999.
     */
    private long parseAmount(String value) {
        if (value == null || value.isBlank()) {
            return 1L;
        }
        try {
            return Math.max(1L, Math.min(99_999_999L, Long.parseLong(value)));
        } catch (NumberFormatException ignored) {
            return 1L;
        }
    }

    /**
     * An unchanging grid entry. Merges and recalculations replace rows with new instances instead
     * of editing them.
     */
    private final class MaterialRow {
        private final ItemStack stack;
        private final long amount;
        private final int tint;
        private final List<ItemStack> alternatives;
        private final String mergeKey;

        /**
         * Shorter forms with tint 0 or a given tint, one alternative (the stack itself) and a key
         * derived from the stack.
         */
        private MaterialRow(ItemStack stack, long amount) {
            this(stack, amount, 0, List.of(stack.m_255036_(1)), CalculatorScreen.this.rowMergeKeyForStack(stack));
        }

        private MaterialRow(ItemStack stack, long amount, int tint) {
            this(stack, amount, tint, List.of(stack.m_255036_(1)), CalculatorScreen.this.rowMergeKeyForStack(stack));
        }

        /**
         * The stack is stored as a single-count copy, and the amount is kept separately. Empty or
         * null alternatives are dropped, and an empty result falls back to the stack itself, so
         * alternatives is never empty.
         */
        private MaterialRow(ItemStack stack, long amount, int tint, List<ItemStack> alternatives, String mergeKey) {
            this.stack = stack.m_255036_(1);
            this.amount = amount;
            this.tint = tint;
            this.mergeKey = mergeKey != null && !mergeKey.isBlank() ? mergeKey : CalculatorScreen.this.rowMergeKeyForStack(stack);
            List<ItemStack> normalized = new ArrayList<>();
            if (alternatives != null) {
                for (ItemStack alternative : alternatives) {
                    if (alternative != null && !alternative.m_41619_()) {
                        normalized.add(alternative.m_255036_(1));
                    }
                }
            }
            if (normalized.isEmpty()) {
                normalized.add(this.stack.m_255036_(1));
            }
            // The copy makes the list unmodifiable, so callers that need to change it use
            // copyAlternatives.
            this.alternatives = List.copyOf(normalized);
        }

        // Cycles through the alternatives over time.
        private ItemStack getDisplayStack() {
            if (this.alternatives.size() <= 1) {
                return this.stack.m_255036_(1);
            }
            // The index advances every 700 ms of Util's clock. With 2 alternatives, a clock value
            // of 1500 gives tick 2 and index 0.
            long tick = Util.m_137550_() / 700L;
            int index = (int) (tick % this.alternatives.size());
            return this.alternatives.get(index).m_255036_(1);
        }

        /**
         * Matches by item only: the main stack first, then each alternative. Tags are ignored.
         */
        private boolean containsItem(Item item) {
            if (item == null) {
                return false;
            }
            if (this.stack.m_41720_() == item) {
                return true;
            }
            for (ItemStack alternative : this.alternatives) {
                if (!alternative.m_41619_() && alternative.m_41720_() == item) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Returns a new, modifiable list of copies that recalculateRowsForCurrentAmount can hand
         * to a new row.
         */
        private List<ItemStack> copyAlternatives() {
            List<ItemStack> copied = new ArrayList<>(this.alternatives.size());
            for (ItemStack alternative : this.alternatives) {
                copied.add(alternative.m_255036_(1));
            }
            return copied;
        }
    }

}
