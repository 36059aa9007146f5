/*
 * Adds client-side calculator features: a key that opens a reused CalculatorScreen, a material
 * list drawn on the in-game HUD, and a small draggable panel drawn over other container screens
 * that mirrors and edits the calculator's amount. initialize registers every handler. The client
 * tick keeps lastCalculatorScreen and previousScreen current, reopens the calculator after a JEI
 * recipe view started from it closes, and toggles the inventoryprofilesnext mod's input handlers
 * through reflection while the calculator is showing. The HUD and the panel both read their
 * target, amount and materials from lastCalculatorScreen, so they show nothing until a calculator
 * has been seen or created. Owned counts on the HUD come from a walk of the player's inventory
 * that descends into shulker box contents.
 */
package com.Velredex.JustCalculatorUI;

import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.ShulkerBoxBlock;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.loading.FMLPaths;

import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;

public final class ClientHooks {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Registered on the mod bus in onRegisterKeyMappings and polled by onClientTick each tick; U
     * is its default key.
     */
    private static final KeyMapping OPEN_CALCULATOR = new KeyMapping(
            "key.justcalculatorui.open_calculator",
            GLFW.GLFW_KEY_U,
            "key.categories.justcalculatorui"
    );
    /**
     * Single panel instance shared by every container screen; its position persists, while
     * setEnabled(false) clears its drag, focus and scroll state.
     */
    private static final MiniCalculatorOverlay MINI_OVERLAY = new MiniCalculatorOverlay();
    private static final int HUD_LINE_COLOR = 0xFFECECEC;
    /**
     * Used for an OWNED_REQUIRED line whose owned count is below the required count.
     */
    private static final int HUD_LINE_MISSING_COLOR = 0xFFFF6B6B;
    /**
     * Nesting limit for collectStackAndNestedCounts: a top-level stack is depth 0, so boxes found
     * at depth 6 are counted but not opened.
     */
    private static final int MAX_SHULKER_SCAN_DEPTH = 6;
    /**
     * Screen recorded by the last tick that saw a change; compared against the current one to
     * detect transitions.
     */
    private static Screen previousScreen;
    /**
     * Calculator instance reused by the open key and read by the HUD and the mini panel; dropped
     * when f_91073_ is null.
     */
    private static CalculatorScreen lastCalculatorScreen;
    /**
     * Set when a JEI recipe view replaced the calculator, so closing that view can bring the
     * calculator back.
     */
    private static boolean recipeOpenedFromCalculator;
    /**
     * True while the inventoryprofilesnext handlers are unregistered; syncIpnInputSuppression
     * compares against it so register and unregister run only on a change.
     */
    private static boolean ipnInputSuspended;
    /**
     * ipnReflectionInitialized marks that a lookup was attempted, whether or not it worked;
     * ipnReflectionAvailable records whether it did. The handler and method fields below are set
     * only by a successful lookup.
     */
    private static boolean ipnReflectionInitialized;
    private static boolean ipnReflectionAvailable;
    private static Object ipnGlobalInputHandler;
    private static Object ipnInputHandler;
    private static Object ipnCancellableInputHandler;
    private static Method ipnRegister;
    private static Method ipnUnregister;
    private static Method ipnRegisterCancellable;
    private static Method ipnUnregisterCancellable;

    /**
     * Holds only static state and handlers, so it is never instantiated.
     */
    private ClientHooks() {
    }

    /**
     * Must be called once with the mod event bus: key registration goes on that bus, while tick,
     * screen input and GUI render handlers go on the Forge bus.
     */
    public static void initialize(IEventBus modEventBus) {
        ensureIpnIntegrationHint();
        modEventBus.addListener(ClientHooks::onRegisterKeyMappings);
        MinecraftForge.EVENT_BUS.addListener(ClientHooks::onClientTick);
        MinecraftForge.EVENT_BUS.addListener(ClientHooks::onScreenRenderPost);
        MinecraftForge.EVENT_BUS.addListener(ClientHooks::onMousePressed);
        MinecraftForge.EVENT_BUS.addListener(ClientHooks::onMouseReleased);
        MinecraftForge.EVENT_BUS.addListener(ClientHooks::onMouseDragged);
        MinecraftForge.EVENT_BUS.addListener(ClientHooks::onMouseScrolled);
        MinecraftForge.EVENT_BUS.addListener(ClientHooks::onKeyPressed);
        MinecraftForge.EVENT_BUS.addListener(ClientHooks::onCharTyped);
        MinecraftForge.EVENT_BUS.addListener(ClientHooks::onRenderGuiPost);
    }

    private static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(OPEN_CALCULATOR);
    }

    /**
     * Acts at END phase only, so each tick is handled once.
     */
    private static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        // When f_91073_ is null, the cached calculator is dropped, the panel is disabled and the
        // inventoryprofilesnext handlers are registered back if they were suspended. The method
        // then carries on rather than returning.
        if (minecraft.f_91073_ == null) {
            lastCalculatorScreen = null;
            MINI_OVERLAY.setEnabled(false);
            syncIpnInputSuppression(null);
        }

        Screen currentScreen = minecraft.f_91080_;
        // Any calculator that is showing, including one opened by other code, becomes the cached
        // instance.
        if (currentScreen instanceof CalculatorScreen calculatorScreen) {
            lastCalculatorScreen = calculatorScreen;
        }
        // Called every tick, but it does work only when the calculator's showing state differs
        // from ipnInputSuspended.
        syncIpnInputSuppression(currentScreen);

        // Three transitions matter. Calculator to JEI recipe view sets the flag. JEI view to no
        // screen, with the flag set, reopens the cached calculator. Reaching the calculator any
        // other way clears the flag. Every other transition leaves the flag as it is.
        if (previousScreen != currentScreen) {
            if (previousScreen instanceof CalculatorScreen && isJeiRecipeScreen(currentScreen)) {
                recipeOpenedFromCalculator = true;
            } else if (recipeOpenedFromCalculator && isJeiRecipeScreen(previousScreen) && currentScreen == null && lastCalculatorScreen != null) {
                // Return to the calculator after closing a JEI recipe view opened from it
                minecraft.m_91152_(lastCalculatorScreen);
                // Reread so previousScreen records the reopened calculator instead of null, and
                // the next tick sees no further change.
                currentScreen = minecraft.f_91080_;
                recipeOpenedFromCalculator = false;
            } else if (recipeOpenedFromCalculator && currentScreen instanceof CalculatorScreen) {
                recipeOpenedFromCalculator = false;
            }
            previousScreen = currentScreen;
        }

        // Loops until m_90859_ returns false, so several presses queued in one tick are all
        // consumed; presses made while f_91074_ is null are consumed without effect.
        while (OPEN_CALCULATOR.m_90859_()) {
            if (minecraft.f_91074_ == null) {
                continue;
            }

            // Created once and then reused, so the calculator keeps its state between openings.
            if (lastCalculatorScreen == null) {
                lastCalculatorScreen = new CalculatorScreen(new CalculatorMenu(0), minecraft.f_91074_.m_150109_());
            }
            minecraft.m_91152_(lastCalculatorScreen);
            // Recorded now so the next tick does not see this opening as a screen change.
            previousScreen = minecraft.f_91080_;
        }
    }

    public static boolean isMiniOverlayEnabled() {
        return MINI_OVERLAY.isEnabled();
    }

    public static void setMiniOverlayEnabled(boolean enabled) {
        MINI_OVERLAY.setEnabled(enabled);
    }

    /**
     * Returns null before any calculator has been seen, or after f_91073_ has become null.
     */
    public static CalculatorScreen getLastCalculatorScreen() {
        return lastCalculatorScreen;
    }

    /**
     * These handlers pass each screen event to the panel unchanged; the panel decides whether to
     * act and whether to cancel the event.
     */
    private static void onScreenRenderPost(ScreenEvent.Render.Post event) {
        MINI_OVERLAY.render(event);
    }

    private static void onMousePressed(ScreenEvent.MouseButtonPressed.Pre event) {
        MINI_OVERLAY.mousePressed(event);
    }

    private static void onMouseReleased(ScreenEvent.MouseButtonReleased.Pre event) {
        MINI_OVERLAY.mouseReleased(event);
    }

    private static void onMouseDragged(ScreenEvent.MouseDragged.Pre event) {
        MINI_OVERLAY.mouseDragged(event);
    }

    private static void onMouseScrolled(ScreenEvent.MouseScrolled.Pre event) {
        MINI_OVERLAY.mouseScrolled(event);
    }

    private static void onKeyPressed(ScreenEvent.KeyPressed.Pre event) {
        MINI_OVERLAY.keyPressed(event);
    }

    private static void onCharTyped(ScreenEvent.CharacterTyped.Pre event) {
        MINI_OVERLAY.charTyped(event);
    }

    private static void onRenderGuiPost(RenderGuiEvent.Post event) {
        renderHudOverlay(event.getGuiGraphics());
    }

    /**
     * Draws the material list of lastCalculatorScreen as a translucent panel, but only when the
     * config enables it, f_91080_ is null and the list is non-empty. Lines beyond what fits
     * vertically are dropped, not scrolled.
     */
    private static void renderHudOverlay(GuiGraphics guiGraphics) {
        if (!Config.isHudOverlayEnabled()) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft == null || minecraft.f_91062_ == null || minecraft.f_91074_ == null || minecraft.f_91080_ != null) {
            return;
        }

        CalculatorScreen calculatorSource = lastCalculatorScreen;
        if (calculatorSource == null) {
            return;
        }

        List<CalculatorScreen.MaterialView> materials = calculatorSource.getMaterialsForMiniOverlay();
        if (materials.isEmpty()) {
            return;
        }

        int screenWidth = minecraft.m_91268_().m_85445_();
        int screenHeight = minecraft.m_91268_().m_85446_();
        int padding = 6;
        int lineHeight = 12;
        int iconBaseSize = 16;
        boolean showIcons = Config.isHudOverlayShowIcons();
        Config.HudOverlayStyle style = Config.getHudOverlayStyle();
        // Inventory counts are gathered only for OWNED_REQUIRED; any other style gets the empty
        // map, so the inventory is not walked.
        Map<Item, Long> availableCounts = style == Config.HudOverlayStyle.OWNED_REQUIRED
                ? collectPlayerMaterialCounts(minecraft.f_91074_)
                : Map.of();
        int gap = showIcons ? 4 : 0;
        // With lineHeight 12 and iconBaseSize 16, the scale is min(1, 10/16) = 0.625 and
        // scaledIconSize is round(16 × 0.625) = 10, which leaves one pixel above and below each
        // icon in its row.
        float iconScale = showIcons ? Math.min(1.0F, (lineHeight - 2.0F) / iconBaseSize) : 0.0F;
        int scaledIconSize = showIcons ? Math.max(8, Math.round(iconBaseSize * iconScale)) : 0;
        // Example: a 240-pixel-high window gives (240 - 12) / 12 = 19 lines. At least one line is
        // kept even in a tiny window.
        int maxLines = Math.max(1, (screenHeight - padding * 2) / lineHeight);
        int shownLines = Math.min(materials.size(), maxLines);
        int textWidth = 0;
        List<HudOverlayLine> lines = new ArrayList<>(shownLines);
        for (int i = 0; i < shownLines; i++) {
            CalculatorScreen.MaterialView material = materials.get(i);
            ItemStack shown = material.displayStack();
            // Negative amounts show as zero.
            long required = Math.max(0L, material.amount());
            if (style == Config.HudOverlayStyle.OWNED_REQUIRED) {
                long owned = countAvailableForMaterial(material, availableCounts);
                // Example: owned 1500 and required 2000 give the item name followed by 1.5k/2k,
                // drawn in HUD_LINE_MISSING_COLOR.
                String text = shown.m_41786_().getString() + " " + formatCompact(owned) + "/" + formatCompact(required);
                int color = owned < required ? HUD_LINE_MISSING_COLOR : HUD_LINE_COLOR;
                lines.add(new HudOverlayLine(text, color));
                // textWidth ends as the widest line, so the panel width fits every line.
                textWidth = Math.max(textWidth, minecraft.f_91062_.m_92895_(text));
            } else {
                String text = shown.m_41786_().getString() + " x" + formatCompact(required);
                lines.add(new HudOverlayLine(text, HUD_LINE_COLOR));
                textWidth = Math.max(textWidth, minecraft.f_91062_.m_92895_(text));
            }
        }

        int panelWidth = padding * 2 + (showIcons ? scaledIconSize + gap : 0) + textWidth;
        int panelHeight = padding * 2 + shownLines * lineHeight;
        int panelX;
        int panelY;
        // Each position keeps a 6-pixel margin from the window edges. The far-left and far-right
        // positions centre the panel vertically, but never above y = 6.
        switch (Config.getHudOverlayPosition()) {
            case TOP_RIGHT -> {
                panelX = screenWidth - panelWidth - 6;
                panelY = 6;
            }
            case FAR_RIGHT -> {
                panelX = screenWidth - panelWidth - 6;
                panelY = Math.max(6, (screenHeight - panelHeight) / 2);
            }
            case FAR_LEFT -> {
                panelX = 6;
                panelY = Math.max(6, (screenHeight - panelHeight) / 2);
            }
            case BOTTOM_LEFT -> {
                panelX = 6;
                panelY = screenHeight - panelHeight - 6;
            }
            case BOTTOM_RIGHT -> {
                panelX = screenWidth - panelWidth - 6;
                panelY = screenHeight - panelHeight - 6;
            }
            case TOP_LEFT -> {
                panelX = 6;
                panelY = 6;
            }
            default -> {
                panelX = 6;
                panelY = 6;
            }
        }
        // Math.max(0, ...) keeps the upper bound passed to m_14045_ non-negative when the panel is
        // wider or taller than the window.
        panelX = Mth.m_14045_(panelX, 0, Math.max(0, screenWidth - panelWidth));
        panelY = Mth.m_14045_(panelY, 0, Math.max(0, screenHeight - panelHeight));

        // Each m_85836_ on m_280168_() is paired with an m_85849_: the icon's nested pair inside
        // the loop, and this outer pair at the end of the method.
        guiGraphics.m_280168_().m_85836_();
        guiGraphics.m_280168_().m_252880_(0.0F, 0.0F, 450.0F);
        guiGraphics.m_280509_(panelX, panelY, panelX + panelWidth, panelY + panelHeight, 0x90000000);

        for (int i = 0; i < shownLines; i++) {
            CalculatorScreen.MaterialView material = materials.get(i);
            ItemStack shown = material.displayStack();
            // Rows start below the top padding, and (lineHeight - 8) / 2 = 2 puts the text 2
            // pixels down in its 12-pixel row.
            int rowY = panelY + padding + i * lineHeight;
            int textX = panelX + padding + (showIcons ? scaledIconSize + gap : 0);
            int textY = rowY + (lineHeight - 8) / 2;
            if (showIcons) {
                int iconX = panelX + padding;
                int iconY = rowY + (lineHeight - scaledIconSize) / 2;
                guiGraphics.m_280168_().m_85836_();
                guiGraphics.m_280168_().m_252880_(iconX, iconY, 460.0F);
                guiGraphics.m_280168_().m_85841_(iconScale, iconScale, 1.0F);
                guiGraphics.m_280480_(shown, 0, 0);
                guiGraphics.m_280168_().m_85849_();
            }

            HudOverlayLine line = lines.get(i);
            guiGraphics.m_280056_(minecraft.f_91062_, line.text(), textX, textY, line.color(), false);
        }

        guiGraphics.m_280168_().m_85849_();
    }

    /**
     * Values under 1000 stay as plain digits; larger values are divided by 1000 once per unit. The
     * loop tests 999.5 rather than 1000 so rounding to one decimal can never print 1000k: 999,999
     * becomes 999.999, passes the test, and ends as 0.999999, then "1.0", then "1m". 1234 gives
     * "1.2k". Past "q" the value just keeps growing, so Long.MAX_VALUE prints as 9223.4q.
     */
    private static String formatCompact(long amount) {
        if (amount < 1_000L) {
            return Long.toString(amount);
        }

        String[] units = new String[]{"k", "m", "b", "t", "q"};
        double value = amount;
        int unitIndex = -1;
        while (value >= 999.5 && unitIndex + 1 < units.length) {
            value /= 1_000.0;
            unitIndex++;
        }

        // Locale.ROOT keeps a period as the decimal mark whatever the user's locale. A trailing
        // ".0" is dropped, so 2000 prints as "2k".
        String formatted = String.format(Locale.ROOT, "%.1f", value);
        if (formatted.endsWith(".0")) {
            formatted = formatted.substring(0, formatted.length() - 2);
        }
        return formatted + units[Math.max(0, unitIndex)];
    }

    /**
     * Sums the owned counts over the material's alternatives, counting each distinct Item once, so
     * two alternatives of the same item are not added twice. With no alternatives, or none that is
     * non-empty, the material's own stack item is looked up instead. A null material, an empty
     * stack or an empty count map gives 0.
     */
    private static long countAvailableForMaterial(CalculatorScreen.MaterialView material, Map<Item, Long> availableCounts) {
        if (material == null || material.stack().m_41619_() || availableCounts.isEmpty()) {
            return 0L;
        }

        List<ItemStack> alternatives = material.alternatives();
        if (alternatives == null || alternatives.isEmpty()) {
            return availableCounts.getOrDefault(material.stack().m_41720_(), 0L);
        }

        Set<Item> deduplicate = new HashSet<>();
        long total = 0L;
        for (ItemStack alternative : alternatives) {
            if (alternative == null || alternative.m_41619_()) {
                continue;
            }
            Item item = alternative.m_41720_();
            if (!deduplicate.add(item)) {
                continue;
            }
            total = safeAdd(total, availableCounts.getOrDefault(item, 0L));
        }
        // deduplicate is empty only when every alternative was null or empty. If any alternative
        // was usable, its total stands even when it is zero.
        if (total <= 0L && deduplicate.isEmpty()) {
            return availableCounts.getOrDefault(material.stack().m_41720_(), 0L);
        }
        return total;
    }

    /**
     * Walks every slot index the inventory reports, starting each stack at multiplier 1 and depth
     * 0.
     */
    private static Map<Item, Long> collectPlayerMaterialCounts(Player player) {
        Map<Item, Long> totals = new HashMap<>();
        if (player == null) {
            return totals;
        }

        Inventory inventory = player.m_150109_();
        for (int i = 0; i < inventory.m_6643_(); i++) {
            ItemStack stack = inventory.m_8020_(i);
            collectStackAndNestedCounts(totals, stack, 1L, 0);
        }
        return totals;
    }

    /**
     * Adds count × copiesMultiplier for the stack's item. For a shulker box within the depth
     * limit, it then recurses into the Items list of the tag from BlockItem.m_186336_, with the
     * multiplier raised by this stack's count. Example: two identical boxes that each hold 64 of
     * one item add 2 boxes and 128 of that item. Sums go through safeAdd and safeMultiply, so
     * totals stop at Long.MAX_VALUE instead of wrapping.
     */
    private static void collectStackAndNestedCounts(Map<Item, Long> totals, ItemStack stack, long copiesMultiplier, int depth) {
        if (totals == null || stack == null || stack.m_41619_() || copiesMultiplier <= 0L) {
            return;
        }
        // A count below one is treated as one.
        long stackCount = Math.max(1, stack.m_41613_());
        long multipliedCount = safeMultiply(stackCount, copiesMultiplier);
        if (multipliedCount <= 0L) {
            return;
        }
        totals.merge(stack.m_41720_(), multipliedCount, ClientHooks::safeAdd);

        if (depth >= MAX_SHULKER_SCAN_DEPTH || !isShulkerBoxItem(stack)) {
            return;
        }

        CompoundTag blockEntityTag = BlockItem.m_186336_(stack);
        // A box with no tag, or with no Items entry of tag type 9, contributes only itself.
        if (blockEntityTag == null || !blockEntityTag.m_128425_("Items", 9)) {
            return;
        }

        ListTag itemList = blockEntityTag.m_128437_("Items", 10);
        // Equal to multipliedCount: each item inside is present once per copy of this stack.
        long nestedMultiplier = safeMultiply(copiesMultiplier, stackCount);
        if (nestedMultiplier <= 0L) {
            return;
        }

        for (int i = 0; i < itemList.size(); i++) {
            // Entries that read back as empty stacks are skipped.
            ItemStack nested = ItemStack.m_41712_(itemList.m_128728_(i));
            if (nested.m_41619_()) {
                continue;
            }
            collectStackAndNestedCounts(totals, nested, nestedMultiplier, depth + 1);
        }
    }

    private static boolean isShulkerBoxItem(ItemStack stack) {
        return stack != null
                && !stack.m_41619_()
                && stack.m_41720_() instanceof BlockItem blockItem
                && blockItem.m_40614_() instanceof ShulkerBoxBlock;
    }

    /**
     * Returns 0 for any non-positive factor, which callers treat as nothing to add, and
     * Long.MAX_VALUE when the product would exceed it. The division test catches that case without
     * computing the overflowing product.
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
     * For non-negative operands the result saturates at Long.MAX_VALUE. A sum exactly equal to it
     * also takes the first branch, with the same result.
     */
    private static long safeAdd(long left, long right) {
        if (left >= Long.MAX_VALUE - right) {
            return Long.MAX_VALUE;
        }
        return left + right;
    }

    /**
     * Acts only when the inventoryprofilesnext mod is loaded. It writes a JSON file once into that
     * mod's integrationHints config folder, keyed by CalculatorScreen's class name with ignore set
     * to true. An existing file is left untouched, so edits to it are kept. IO failures are logged
     * and do not stop initialization.
     */
    private static void ensureIpnIntegrationHint() {
        if (!ModList.get().isLoaded("inventoryprofilesnext")) {
            return;
        }

        try {
            Path hintsDir = FMLPaths.CONFIGDIR.get().resolve("inventoryprofilesnext").resolve("integrationHints");
            Files.createDirectories(hintsDir);
            Path hintFile = hintsDir.resolve("justcalculatorui_calculator_screen.json");
            if (Files.exists(hintFile)) {
                return;
            }

            // The class name is read at runtime, so the key follows any rename or move of
            // CalculatorScreen.
            String screenClass = CalculatorScreen.class.getName();
            String content = "{\n"
                    + "  \"" + screenClass + "\": {\n"
                    + "    \"ignore\": true,\n"
                    + "    \"playerSideOnly\": false,\n"
                    + "    \"force\": false\n"
                    + "  }\n"
                    + "}\n";
            Files.writeString(hintFile, content, StandardCharsets.UTF_8);
            LOGGER.info("[JCU][IPN] wrote integration hint file: {}", hintFile);
        } catch (IOException exception) {
            LOGGER.warn("[JCU][IPN] failed to write integration hint file", exception);
        }
    }

    /**
     * Unregisters the inventoryprofilesnext handlers while a CalculatorScreen is showing and
     * registers them again once it leaves. If the mod is absent, ipnInputSuspended is forced to
     * false. If reflection is unavailable, nothing changes and the flag keeps its value.
     */
    private static void syncIpnInputSuppression(Screen currentScreen) {
        if (!ModList.get().isLoaded("inventoryprofilesnext")) {
            ipnInputSuspended = false;
            return;
        }

        boolean shouldSuspend = currentScreen instanceof CalculatorScreen;
        if (shouldSuspend == ipnInputSuspended) {
            return;
        }

        // The lookup runs lazily, on the first change that needs it.
        if (!ensureIpnReflectionInitialized()) {
            return;
        }

        if (shouldSuspend) {
            suspendIpnInputHandlers();
        } else {
            resumeIpnInputHandlers();
        }
    }

    /**
     * ipnReflectionInitialized is set before the attempt, so a failed lookup is logged once and
     * never retried. Later calls return the cached outcome.
     */
    private static boolean ensureIpnReflectionInitialized() {
        if (ipnReflectionInitialized) {
            return ipnReflectionAvailable;
        }

        ipnReflectionInitialized = true;
        try {
            Class<?> inputHandlerType = Class.forName("org.anti_ad.mc.common.IInputHandler");
            Class<?> globalInputHandlerClass = Class.forName("org.anti_ad.mc.common.input.GlobalInputHandler");
            Class<?> inputHandlerClass = Class.forName("org.anti_ad.mc.ipnext.input.InputHandler");
            Class<?> cancellableInputHandlerClass = Class.forName("org.anti_ad.mc.ipnext.input.CancellableInputHandler");

            // All three handler objects and all four GlobalInputHandler methods are fetched before
            // availability is set, so if any one is missing the bridge stays unavailable.
            ipnGlobalInputHandler = getSingleton(globalInputHandlerClass);
            ipnInputHandler = getSingleton(inputHandlerClass);
            ipnCancellableInputHandler = getSingleton(cancellableInputHandlerClass);

            ipnRegister = globalInputHandlerClass.getMethod("register", inputHandlerType);
            ipnUnregister = globalInputHandlerClass.getMethod("unregister", inputHandlerType);
            ipnRegisterCancellable = globalInputHandlerClass.getMethod("registerCancellable", inputHandlerType);
            ipnUnregisterCancellable = globalInputHandlerClass.getMethod("unregisterCancellable", inputHandlerType);

            ipnReflectionAvailable = true;
            LOGGER.info("[JCU][IPN] reflection bridge initialized");
        } catch (ReflectiveOperationException exception) {
            ipnReflectionAvailable = false;
            LOGGER.warn("[JCU][IPN] failed to initialize reflection bridge for input suppression", exception);
        }

        return ipnReflectionAvailable;
    }

    /**
     * Reads a public static field named INSTANCE; getField finds public fields only, including
     * inherited ones.
     */
    private static Object getSingleton(Class<?> type) throws ReflectiveOperationException {
        Field field = type.getField("INSTANCE");
        return field.get(null);
    }

    /**
     * ipnInputSuspended is set only after both unregister calls return. If either call throws, the
     * flag stays false and the next tick's sync tries again.
     */
    private static void suspendIpnInputHandlers() {
        if (!ipnReflectionAvailable) {
            return;
        }
        try {
            ipnUnregister.invoke(ipnGlobalInputHandler, ipnInputHandler);
            ipnUnregisterCancellable.invoke(ipnGlobalInputHandler, ipnCancellableInputHandler);
            ipnInputSuspended = true;
            LOGGER.info("[JCU][IPN] suspended IPN input handlers for CalculatorScreen");
        } catch (ReflectiveOperationException exception) {
            LOGGER.warn("[JCU][IPN] failed to suspend IPN input handlers", exception);
        }
    }

    /**
     * Mirrors suspendIpnInputHandlers: the flag is cleared only after both register calls return.
     */
    private static void resumeIpnInputHandlers() {
        if (!ipnReflectionAvailable) {
            return;
        }
        try {
            ipnRegister.invoke(ipnGlobalInputHandler, ipnInputHandler);
            ipnRegisterCancellable.invoke(ipnGlobalInputHandler, ipnCancellableInputHandler);
            ipnInputSuspended = false;
            LOGGER.info("[JCU][IPN] resumed IPN input handlers");
        } catch (ReflectiveOperationException exception) {
            LOGGER.warn("[JCU][IPN] failed to resume IPN input handlers", exception);
        }
    }

    /**
     * Text and colour prepared in the HUD's first pass and drawn in its second.
     */
    private record HudOverlayLine(String text, int color) {
    }

    /**
     * Matches by class name, so no JEI class has to be present: any class under
     * mezz.jei.gui.recipes, subpackages included, whose name ends in RecipesGui counts.
     */
    private static boolean isJeiRecipeScreen(Screen screen) {
        if (screen == null) {
            return false;
        }

        String name = screen.getClass().getName();
        return name.startsWith("mezz.jei.gui.recipes.") && name.endsWith("RecipesGui");
    }

    /**
     * Floating panel drawn over container screens other than the calculator while it is enabled.
     * It mirrors lastCalculatorScreen's target, amount and materials, and edits the amount through
     * that screen. It cancels the screen events it consumes, so the container beneath does not
     * also react. Its layout is fixed by the constants below, in pixels relative to panelX and
     * panelY.
     */
    private static final class MiniCalculatorOverlay {
        private static final int SLOT_SIZE = 18;
        private static final int MATERIAL_GAP = 3;
        private static final int MATERIAL_STEP = SLOT_SIZE + MATERIAL_GAP;
        private static final int PADDING = 5;
        private static final int HEADER_HEIGHT = 12;
        private static final int CLOSE_SIZE = 10;
        private static final int MATERIAL_COLUMNS = 4;
        private static final int MATERIAL_ROWS = 4;
        /**
         * Derived layout: TOP_ROW_Y = 17 and MATERIAL_START_Y = 40. The material area is 18 + 3 ×
         * 21 = 81 pixels square, and the panel is 10 + 81 + 3 + 6 = 100 wide and 40 + 81 + 5 = 126
         * tall.
         */
        private static final int TOP_ROW_Y = PADDING + HEADER_HEIGHT;
        private static final int MATERIAL_START_Y = TOP_ROW_Y + SLOT_SIZE + 5;
        private static final int MATERIAL_AREA_WIDTH = SLOT_SIZE + Math.max(0, MATERIAL_COLUMNS - 1) * MATERIAL_STEP;
        private static final int MATERIAL_AREA_HEIGHT = SLOT_SIZE + Math.max(0, MATERIAL_ROWS - 1) * MATERIAL_STEP;
        private static final int SCROLLBAR_GAP = 3;
        private static final int SCROLLBAR_WIDTH = 6;
        private static final int PANEL_WIDTH = PADDING * 2 + MATERIAL_AREA_WIDTH + SCROLLBAR_GAP + SCROLLBAR_WIDTH;
        private static final int PANEL_HEIGHT = MATERIAL_START_Y + MATERIAL_AREA_HEIGHT + PADDING;
        /**
         * The amount box sits right of the target slot, at (27, 20) in panel coordinates.
         */
        private static final int AMOUNT_X = PADDING + SLOT_SIZE + 4;
        private static final int AMOUNT_Y = TOP_ROW_Y + 3;
        private static final int AMOUNT_W = 34;
        private static final int AMOUNT_H = 12;
        private static final String[] COMPACT_UNITS = new String[]{"k", "m", "b", "t", "q"};
        /**
         * Slot backgrounds: ROW_COLOR_IMPORTED for materials whose tint() is 1, ROW_COLOR_BASE for
         * any other value.
         */
        private static final int ROW_COLOR_BASE = 0x507DCCA1;
        private static final int ROW_COLOR_IMPORTED = 0x50DEB97A;

        private boolean enabled;
        private boolean dragging;
        private boolean amountFocused;
        /**
         * dragging moves the panel and scrollbarDragging moves the scroll thumb; both end on
         * left-button release.
         */
        private boolean scrollbarDragging;
        private int panelX = 10;
        private int panelY = 10;
        private int dragOffsetX;
        private int dragOffsetY;
        /**
         * Mouse y minus the thumb top at press time, so the thumb keeps its grip point while it is
         * dragged.
         */
        private int scrollbarDragOffsetY;
        /**
         * Index of the first visible row of four materials. It is passed through m_14045_ against
         * getMaxMaterialScroll on each render, because the material list can shrink.
         */
        private int materialScrollRows;
        /**
         * Digits shown in the amount box while it has focus; without focus it is overwritten on
         * each render with the calculator's amount.
         */
        private String amountInput = "1";

        private boolean isEnabled() {
            return this.enabled;
        }

        /**
         * Disabling drops any drag, focus and scroll, so the panel reopens at the top of its list
         * with no drag left over. Its position is kept.
         */
        private void setEnabled(boolean enabled) {
            this.enabled = enabled;
            if (!enabled) {
                this.dragging = false;
                this.amountFocused = false;
                this.scrollbarDragging = false;
                this.materialScrollRows = 0;
            }
        }

        /**
         * Draws the frame, close button, target slot, amount box, a 4 × 4 material grid and the
         * scrollbar, then draws a tooltip in a separate block. With no calculator cached, it shows
         * an empty target, amount 1 and no materials.
         */
        private void render(ScreenEvent.Render.Post event) {
            if (!shouldRender(event.getScreen())) {
                return;
            }

            Minecraft minecraft = Minecraft.m_91087_();
            if (minecraft == null || minecraft.f_91062_ == null) {
                return;
            }

            // Run every frame, so a window resize is taken into account.
            clampToWindow(minecraft);

            GuiGraphics guiGraphics = event.getGuiGraphics();
            CalculatorScreen source = lastCalculatorScreen;
            ItemStack targetStack = source == null ? ItemStack.f_41583_ : source.getTargetForMiniOverlay();
            long amount = source == null ? 1L : source.getAmountForMiniOverlay();
            List<CalculatorScreen.MaterialView> materials = source == null ? List.of() : source.getMaterialsForMiniOverlay();
            // Skipped while the box has focus, so digits being typed are not replaced by the
            // calculator's value.
            if (!this.amountFocused) {
                this.amountInput = Long.toString(amount);
            }
            int maxScroll = getMaxMaterialScroll(materials.size());
            this.materialScrollRows = Mth.m_14045_(this.materialScrollRows, 0, maxScroll);

            int left = this.panelX;
            int top = this.panelY;
            int right = left + PANEL_WIDTH;
            int bottom = top + PANEL_HEIGHT;

            guiGraphics.m_280168_().m_85836_();
            guiGraphics.m_280168_().m_252880_(0.0F, 0.0F, 500.0F);

            guiGraphics.m_280509_(left, top, right, bottom, 0xE01E1E1E);
            guiGraphics.m_280509_(left + 1, top + 1, right - 1, bottom - 1, 0xE0B8B8B8);
            guiGraphics.m_280509_(left + 2, top + 2, right - 2, top + HEADER_HEIGHT, 0xE06E6E6E);

            // The close button is 10 pixels square and sits 2 pixels in from the top-right corner,
            // inside the 12-pixel header. isInsideCloseButton uses the same geometry.
            int closeX = right - CLOSE_SIZE - 2;
            int closeY = top + 2;
            guiGraphics.m_280509_(closeX, closeY, closeX + CLOSE_SIZE, closeY + CLOSE_SIZE, 0xFF5A5A5A);
            guiGraphics.m_280056_(minecraft.f_91062_, "x", closeX + 3, closeY + 1, 0xFFFFFFFF, false);

            int targetX = left + PADDING;
            int targetY = top + TOP_ROW_Y;
            renderSlot(guiGraphics, targetX, targetY);
            if (!targetStack.m_41619_()) {
                guiGraphics.m_280480_(targetStack, targetX + 1, targetY + 1);
                guiGraphics.m_280370_(minecraft.f_91062_, targetStack, targetX + 1, targetY + 1);
            }

            int amountX = left + AMOUNT_X;
            int amountY = top + AMOUNT_Y;
            guiGraphics.m_280509_(amountX, amountY, amountX + AMOUNT_W, amountY + AMOUNT_H, 0xFF8B8B8B);
            guiGraphics.m_280509_(amountX + 1, amountY + 1, amountX + AMOUNT_W - 1, amountY + AMOUNT_H - 1, this.amountFocused ? 0xFF181818 : 0xFF303030);
            String shownAmount = this.amountFocused ? this.amountInput : Long.toString(amount);
            // The string from m_92834_, limited to AMOUNT_W - 6 = 28 pixels, is right-aligned 3
            // pixels from the box's right edge.
            String clippedAmount = minecraft.f_91062_.m_92834_(shownAmount, AMOUNT_W - 6);
            int textX = amountX + AMOUNT_W - minecraft.f_91062_.m_92895_(clippedAmount) - 3;
            guiGraphics.m_280056_(minecraft.f_91062_, clippedAmount, textX, amountY + 2, 0xFFF0F0F0, false);

            int visibleMax = MATERIAL_COLUMNS * MATERIAL_ROWS;
            for (int i = 0; i < visibleMax; i++) {
                // Slot i shows material materialScrollRows × 4 + i. Example: at scroll row 2, slot
                // 0 shows material 8 and slot 15 shows material 23. Slots past the end of the list
                // are drawn empty.
                int index = materialScrollRows * MATERIAL_COLUMNS + i;
                int slotX = left + PADDING + ((i % MATERIAL_COLUMNS) * MATERIAL_STEP);
                int slotY = top + MATERIAL_START_Y + ((i / MATERIAL_COLUMNS) * MATERIAL_STEP);
                if (index < materials.size()) {
                    CalculatorScreen.MaterialView material = materials.get(index);
                    renderMaterialSlot(guiGraphics, minecraft, slotX, slotY, material);
                } else {
                    renderSlot(guiGraphics, slotX, slotY);
                }
            }

            renderScrollbar(guiGraphics, materials.size());

            guiGraphics.m_280168_().m_85849_();

            int mouseX = event.getMouseX();
            int mouseY = event.getMouseY();
            // Hover is tested after the panel block closes. A hovered material takes precedence
            // over the target slot.
            int hovered = getHoveredMaterialIndex(mouseX, mouseY, materials.size());
            guiGraphics.m_280168_().m_85836_();
            guiGraphics.m_280168_().m_252880_(0.0F, 0.0F, 900.0F);
            if (hovered >= 0 && hovered < materials.size()) {
                CalculatorScreen.MaterialView material = materials.get(hovered);
                ItemStack shown = material.displayStack();
                // Example: amount 150 with a stack limit of 64 gives 2 full stacks and a remainder
                // of 22. The breakdown line is added only when the amount exceeds one stack.
                long stackLimit = Math.max(1, shown.m_41741_());
                long fullStacks = material.amount() / stackLimit;
                long remainder = material.amount() % stackLimit;

                List<Component> lines = new ArrayList<>(Screen.m_280152_(minecraft, shown));
                lines.add(Component.m_237110_("screen.justcalculatorui.material_total", material.amount()));
                if (material.amount() > stackLimit) {
                    lines.add(Component.m_237110_(
                            "screen.justcalculatorui.stack_breakdown",
                            fullStacks,
                            stackLimit,
                            remainder
                    ));
                }
                // The alternatives line appears only when there is more than one choice.
                if (material.alternatives() != null && material.alternatives().size() > 1) {
                    lines.add(Component.m_237110_("screen.justcalculatorui.alternative_count", material.alternatives().size()));
                }
                guiGraphics.m_280666_(minecraft.f_91062_, lines, mouseX, mouseY);
            } else if (isInside(mouseX, mouseY, targetX, targetY, SLOT_SIZE, SLOT_SIZE) && !targetStack.m_41619_()) {
                guiGraphics.m_280153_(minecraft.f_91062_, targetStack, mouseX, mouseY);
            }
            guiGraphics.m_280168_().m_85849_();
        }

        /**
         * Clicks outside the panel only drop focus and pass through. Inside the panel every button
         * is cancelled. For the left button, the close box is tested before the header because it
         * lies within the header strip, then the amount box, then the scrollbar.
         */
        private void mousePressed(ScreenEvent.MouseButtonPressed.Pre event) {
            if (!shouldRender(event.getScreen())) {
                return;
            }

            double mouseX = event.getMouseX();
            double mouseY = event.getMouseY();
            if (!isInside(mouseX, mouseY, panelX, panelY, PANEL_WIDTH, PANEL_HEIGHT)) {
                this.amountFocused = false;
                return;
            }

            int materialCount = getMaterialCount();
            if (event.getButton() == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
                if (isInsideCloseButton(mouseX, mouseY)) {
                    setEnabled(false);
                    event.setCanceled(true);
                    return;
                }

                if (isInside(mouseX, mouseY, panelX, panelY, PANEL_WIDTH, HEADER_HEIGHT)) {
                    this.dragging = true;
                    this.dragOffsetX = (int) mouseX - panelX;
                    this.dragOffsetY = (int) mouseY - panelY;
                    this.amountFocused = false;
                    event.setCanceled(true);
                    return;
                }

                if (isInsideAmountBox(mouseX, mouseY)) {
                    this.amountFocused = true;
                    // Focus starts from the calculator's current amount, so typed digits are
                    // appended to it.
                    if (lastCalculatorScreen != null) {
                        this.amountInput = Long.toString(lastCalculatorScreen.getAmountForMiniOverlay());
                    }
                    event.setCanceled(true);
                    return;
                }

                if (isInsideScrollbar(mouseX, mouseY)) {
                    this.scrollbarDragging = true;
                    // The offset is measured from the current thumb position, so the immediate
                    // update leaves the scroll where it was; only later drags move it.
                    this.scrollbarDragOffsetY = (int) mouseY - getScrollbarThumbY(materialCount);
                    updateScrollFromMouse(mouseY, materialCount);
                    this.amountFocused = false;
                    event.setCanceled(true);
                    return;
                }

                this.amountFocused = false;
                event.setCanceled(true);
                return;
            }

            event.setCanceled(true);
        }

        /**
         * Checks only enabled, not the current screen, so a drag still ends if the screen changed
         * during it. The release is cancelled only when a drag was active.
         */
        private void mouseReleased(ScreenEvent.MouseButtonReleased.Pre event) {
            if (!this.enabled) {
                return;
            }

            if (event.getButton() == GLFW.GLFW_MOUSE_BUTTON_LEFT && (this.dragging || this.scrollbarDragging)) {
                this.dragging = false;
                this.scrollbarDragging = false;
                event.setCanceled(true);
            }
        }

        /**
         * While dragging the panel, keeps the press offset from its top-left corner and then keeps
         * it inside the window; otherwise drives the scrollbar.
         */
        private void mouseDragged(ScreenEvent.MouseDragged.Pre event) {
            if (!shouldRender(event.getScreen())) {
                return;
            }

            if (event.getMouseButton() != GLFW.GLFW_MOUSE_BUTTON_LEFT) {
                return;
            }

            if (this.dragging) {
                this.panelX = (int) event.getMouseX() - this.dragOffsetX;
                this.panelY = (int) event.getMouseY() - this.dragOffsetY;
                clampToWindow(Minecraft.m_91087_());
                event.setCanceled(true);
                return;
            }

            if (this.scrollbarDragging) {
                updateScrollFromMouse(event.getMouseY(), getMaterialCount());
                event.setCanceled(true);
            }
        }

        /**
         * Inside the panel the scroll event is always cancelled, so the container never scrolls
         * beneath it. Over the amount box the scroll changes the calculator's amount. Over the
         * grid or the scrollbar it moves one row, upward for a positive delta.
         */
        private void mouseScrolled(ScreenEvent.MouseScrolled.Pre event) {
            if (!shouldRender(event.getScreen())) {
                return;
            }

            if (!isInside(event.getMouseX(), event.getMouseY(), panelX, panelY, PANEL_WIDTH, PANEL_HEIGHT)) {
                return;
            }

            CalculatorScreen source = lastCalculatorScreen;
            if (source == null) {
                event.setCanceled(true);
                return;
            }

            if (isInsideAmountBox(event.getMouseX(), event.getMouseY())) {
                // The amount changes by 10 while shift is held, otherwise by 1;
                // scrolling up increases it.
                int step = Screen.m_96638_() ? 10 : 1;
                source.adjustAmountFromMiniOverlay(event.getScrollDelta() > 0.0 ? step : -step);
                if (!this.amountFocused) {
                    this.amountInput = Long.toString(source.getAmountForMiniOverlay());
                }
                event.setCanceled(true);
                return;
            }

            if (isInsideMaterialsArea(event.getMouseX(), event.getMouseY()) || isInsideScrollbar(event.getMouseX(), event.getMouseY())) {
                List<CalculatorScreen.MaterialView> materials = source.getMaterialsForMiniOverlay();
                int max = getMaxMaterialScroll(materials.size());
                int direction = event.getScrollDelta() > 0.0 ? -1 : 1;
                this.materialScrollRows = Mth.m_14045_(this.materialScrollRows + direction, 0, max);
                event.setCanceled(true);
                return;
            }

            event.setCanceled(true);
        }

        /**
         * Acts only while the amount box has focus; otherwise keys reach the screen.
         */
        private void keyPressed(ScreenEvent.KeyPressed.Pre event) {
            if (!shouldRender(event.getScreen())) {
                return;
            }

            if (!this.amountFocused) {
                return;
            }

            int keyCode = event.getKeyCode();
            // Enter, keypad enter or escape leave the amount box
            if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER || keyCode == GLFW.GLFW_KEY_ESCAPE) {
                this.amountFocused = false;
                event.setCanceled(true);
                return;
            }

            // Backspace on a single digit leaves amountInput empty. The calculator is then set to
            // 1, but the box stays blank until more digits are typed or focus is lost.
            if (keyCode == GLFW.GLFW_KEY_BACKSPACE) {
                if (!this.amountInput.isEmpty()) {
                    this.amountInput = this.amountInput.substring(0, this.amountInput.length() - 1);
                }
                applyAmountInput();
                event.setCanceled(true);
                return;
            }

            // Delete clears the whole input, which applyAmountInput turns into amount 1.
            if (keyCode == GLFW.GLFW_KEY_DELETE) {
                this.amountInput = "";
                applyAmountInput();
                event.setCanceled(true);
            }

            // Digits reach the box through charTyped; their key presses stop here, so the
            // container does not swap the hovered slot with a hotbar slot.
            if ((keyCode >= GLFW.GLFW_KEY_0 && keyCode <= GLFW.GLFW_KEY_9) || (keyCode >= GLFW.GLFW_KEY_KP_0 && keyCode <= GLFW.GLFW_KEY_KP_9)) {
                event.setCanceled(true);
            }
        }

        /**
         * Appends one digit at a time, up to 8 digits, which matches the 99,999,999 cap in
         * applyAmountInput. Non-digit characters are not cancelled and reach the screen.
         */
        private void charTyped(ScreenEvent.CharacterTyped.Pre event) {
            if (!shouldRender(event.getScreen())) {
                return;
            }

            if (!this.amountFocused) {
                return;
            }

            char codePoint = event.getCodePoint();
            if (!Character.isDigit(codePoint)) {
                return;
            }

            if (this.amountInput.length() >= 8) {
                event.setCanceled(true);
                return;
            }

            this.amountInput = this.amountInput + codePoint;
            applyAmountInput();
            event.setCanceled(true);
        }

        /**
         * Pushes amountInput to the calculator after every edit. Values are bounded to
         * 1..99,999,999 and written back, so "007" becomes "7" and "0" becomes "1". A blank input
         * sets the amount to 1 and stays blank. With no calculator cached, nothing happens.
         */
        private void applyAmountInput() {
            CalculatorScreen source = lastCalculatorScreen;
            if (source == null) {
                return;
            }

            if (this.amountInput == null || this.amountInput.isBlank()) {
                source.setAmountFromMiniOverlay(1L);
                return;
            }

            try {
                long parsed = Long.parseLong(this.amountInput);
                long clamped = Math.max(1L, Math.min(99_999_999L, parsed));
                this.amountInput = Long.toString(clamped);
                source.setAmountFromMiniOverlay(clamped);
            } catch (NumberFormatException ignored) {
                source.setAmountFromMiniOverlay(1L);
                this.amountInput = "1";
            }
        }

        /**
         * Shows over any AbstractContainerScreen except the calculator itself, and only while
         * enabled.
         */
        private boolean shouldRender(Screen screen) {
            return this.enabled && screen instanceof AbstractContainerScreen<?> && !(screen instanceof CalculatorScreen);
        }

        /**
         * Uses the width and height from m_91268_(). Math.max(0, ...) keeps each upper bound
         * non-negative when the window is smaller than the 100 × 126 panel.
         */
        private void clampToWindow(Minecraft minecraft) {
            if (minecraft == null) {
                return;
            }
            int width = minecraft.m_91268_().m_85445_();
            int height = minecraft.m_91268_().m_85446_();
            this.panelX = Mth.m_14045_(this.panelX, 0, Math.max(0, width - PANEL_WIDTH));
            this.panelY = Mth.m_14045_(this.panelY, 0, Math.max(0, height - PANEL_HEIGHT));
        }

        private void renderSlot(GuiGraphics guiGraphics, int x, int y) {
            guiGraphics.m_280509_(x, y, x + SLOT_SIZE, y + SLOT_SIZE, 0xFF8B8B8B);
            guiGraphics.m_280509_(x + 1, y + 1, x + SLOT_SIZE - 1, y + SLOT_SIZE - 1, 0xFF373737);
        }

        private void renderMaterialSlot(GuiGraphics guiGraphics, Minecraft minecraft, int slotX, int slotY, CalculatorScreen.MaterialView material) {
            renderSlot(guiGraphics, slotX, slotY);
            guiGraphics.m_280509_(
                    slotX + 1,
                    slotY + 1,
                    slotX + SLOT_SIZE - 1,
                    slotY + SLOT_SIZE - 1,
                    material.tint() == 1 ? ROW_COLOR_IMPORTED : ROW_COLOR_BASE
            );
            ItemStack shown = material.displayStack();
            int itemX = slotX + 1;
            int itemY = slotY + 1;
            guiGraphics.m_280480_(shown, itemX, itemY);
            guiGraphics.m_280370_(minecraft.f_91062_, shown, itemX, itemY);
            drawScaledCount(guiGraphics, minecraft, formatCompact(material.amount()), slotX, slotY);
        }

        /**
         * Scales the count down so it fits in SLOT_SIZE - 2 = 16 pixels and anchors it to the
         * slot's bottom-right corner. Example: text 24 pixels wide gets scale 16/24 ≈ 0.667, so it
         * is drawn 16 wide and about 5.3 tall.
         */
        private void drawScaledCount(GuiGraphics guiGraphics, Minecraft minecraft, String text, int slotX, int slotY) {
            if (minecraft == null || minecraft.f_91062_ == null || text == null || text.isEmpty()) {
                return;
            }

            int maxWidth = SLOT_SIZE - 2;
            int textWidth = minecraft.f_91062_.m_92895_(text);
            if (textWidth <= 0) {
                return;
            }

            // Shrink the count so it fits within the slot
            float scale = Math.min(1.0F, (float) maxWidth / textWidth);
            float scaledWidth = textWidth * scale;
            float scaledHeight = 8.0F * scale;
            float drawX = slotX + SLOT_SIZE - 1 - scaledWidth;
            float drawY = slotY + SLOT_SIZE - 1 - scaledHeight;

            guiGraphics.m_280168_().m_85836_();
            guiGraphics.m_280168_().m_252880_(drawX, drawY, 320.0F);
            guiGraphics.m_280168_().m_85841_(scale, scale, 1.0F);
            guiGraphics.m_280056_(minecraft.f_91062_, text, 0, 0, 0xFFFFFF, true);
            guiGraphics.m_280168_().m_85849_();
        }

        /**
         * The track spans the full 81-pixel material height. The thumb is drawn as a light border
         * around a darker inside.
         */
        private void renderScrollbar(GuiGraphics guiGraphics, int materialCount) {
            int trackX = getScrollbarX();
            int trackY = getScrollbarY();
            guiGraphics.m_280509_(trackX, trackY, trackX + SCROLLBAR_WIDTH, trackY + MATERIAL_AREA_HEIGHT, 0xFF2C2C2C);
            guiGraphics.m_280509_(trackX + 1, trackY + 1, trackX + SCROLLBAR_WIDTH - 1, trackY + MATERIAL_AREA_HEIGHT - 1, 0xFF3E3E3E);

            int thumbY = getScrollbarThumbY(materialCount);
            int thumbHeight = getScrollbarThumbHeight(materialCount);
            guiGraphics.m_280509_(trackX + 1, thumbY, trackX + SCROLLBAR_WIDTH - 1, thumbY + thumbHeight, 0xFFC8C8C8);
            guiGraphics.m_280509_(trackX + 1, thumbY + 1, trackX + SCROLLBAR_WIDTH - 1, thumbY + thumbHeight - 1, 0xFF8C8C8C);
        }

        private int getMaterialCount() {
            CalculatorScreen source = lastCalculatorScreen;
            if (source == null) {
                return 0;
            }
            return source.getMaterialsForMiniOverlay().size();
        }

        private int getScrollbarX() {
            return panelX + PADDING + MATERIAL_AREA_WIDTH + SCROLLBAR_GAP;
        }

        private int getScrollbarY() {
            return panelY + MATERIAL_START_Y;
        }

        /**
         * Thumb length is the visible share of rows: with 20 materials (5 rows) it is round(79 ×
         * 4/5) = 63. With 16 or fewer materials it fills the 79-pixel inner track, and it is never
         * shorter than 12.
         */
        private int getScrollbarThumbHeight(int materialCount) {
            int totalRows = (materialCount + MATERIAL_COLUMNS - 1) / MATERIAL_COLUMNS;
            if (totalRows <= MATERIAL_ROWS) {
                return Math.max(12, MATERIAL_AREA_HEIGHT - 2);
            }
            float ratio = (float) MATERIAL_ROWS / totalRows;
            return Math.max(12, Math.round((MATERIAL_AREA_HEIGHT - 2) * ratio));
        }

        /**
         * Maps the scroll row linearly onto the thumb's free travel. With 20 materials the travel
         * is 81 - 63 - 2 = 16, so scroll row 1 of 1 puts the thumb 16 pixels below the track top.
         */
        private int getScrollbarThumbY(int materialCount) {
            int trackY = getScrollbarY() + 1;
            int thumbHeight = getScrollbarThumbHeight(materialCount);
            int maxScroll = getMaxMaterialScroll(materialCount);
            if (maxScroll <= 0) {
                return trackY;
            }
            int travel = Math.max(0, MATERIAL_AREA_HEIGHT - thumbHeight - 2);
            return trackY + Math.round(((float) materialScrollRows / maxScroll) * travel);
        }

        /**
         * Inverse of getScrollbarThumbY: the thumb top, which is mouse y minus the grip offset, is
         * placed within the travel and converted to the nearest row. travel is at least 1, so the
         * division is never by zero. With travel 16 and one scroll row, a thumb moved 8 pixels
         * down rounds to row 1.
         */
        private void updateScrollFromMouse(double mouseY, int materialCount) {
            int maxScroll = getMaxMaterialScroll(materialCount);
            if (maxScroll <= 0) {
                this.materialScrollRows = 0;
                return;
            }

            int trackTop = getScrollbarY() + 1;
            int thumbHeight = getScrollbarThumbHeight(materialCount);
            int travel = Math.max(1, MATERIAL_AREA_HEIGHT - thumbHeight - 2);
            int nextY = (int) mouseY - this.scrollbarDragOffsetY;
            int clampedY = Mth.m_14045_(nextY, trackTop, trackTop + travel);
            float ratio = (float) (clampedY - trackTop) / travel;
            this.materialScrollRows = Mth.m_14045_(Math.round(ratio * maxScroll), 0, maxScroll);
        }

        private boolean isInsideCloseButton(double mouseX, double mouseY) {
            int closeX = panelX + PANEL_WIDTH - CLOSE_SIZE - 2;
            int closeY = panelY + 2;
            return isInside(mouseX, mouseY, closeX, closeY, CLOSE_SIZE, CLOSE_SIZE);
        }

        private boolean isInsideAmountBox(double mouseX, double mouseY) {
            int amountX = panelX + AMOUNT_X;
            int amountY = panelY + AMOUNT_Y;
            return isInside(mouseX, mouseY, amountX, amountY, AMOUNT_W, AMOUNT_H);
        }

        private boolean isInsideMaterialsArea(double mouseX, double mouseY) {
            int startX = panelX + PADDING;
            int startY = panelY + MATERIAL_START_Y;
            return isInside(mouseX, mouseY, startX, startY, MATERIAL_AREA_WIDTH, MATERIAL_AREA_HEIGHT);
        }

        private boolean isInsideScrollbar(double mouseX, double mouseY) {
            return isInside(mouseX, mouseY, getScrollbarX(), getScrollbarY(), SCROLLBAR_WIDTH, MATERIAL_AREA_HEIGHT);
        }

        /**
         * Converts the mouse position to a 21-pixel grid cell, then rejects the 3-pixel gaps and
         * each cell's last pixel row and column (offsets 17 and up). Example: local x 20 falls in
         * column 0 at offset 20, so the method returns -1. The index is shifted by the scroll row
         * and must fall inside the list.
         */
        private int getHoveredMaterialIndex(double mouseX, double mouseY, int totalMaterials) {
            int startX = panelX + PADDING;
            int startY = panelY + MATERIAL_START_Y;
            if (!isInside(mouseX, mouseY, startX, startY, MATERIAL_AREA_WIDTH, MATERIAL_AREA_HEIGHT)) {
                return -1;
            }

            int localX = (int) mouseX - startX;
            int localY = (int) mouseY - startY;
            int col = localX / MATERIAL_STEP;
            int row = localY / MATERIAL_STEP;
            if (col < 0 || col >= MATERIAL_COLUMNS || row < 0 || row >= MATERIAL_ROWS) {
                return -1;
            }

            int insideX = localX - col * MATERIAL_STEP;
            int insideY = localY - row * MATERIAL_STEP;
            if (insideX < 0 || insideY < 0 || insideX >= SLOT_SIZE - 1 || insideY >= SLOT_SIZE - 1) {
                return -1;
            }

            int index = (materialScrollRows + row) * MATERIAL_COLUMNS + col;
            if (index < 0 || index >= totalMaterials) {
                return -1;
            }
            return index;
        }

        /**
         * Rows beyond the four visible ones. Example: 17 materials make 5 rows, giving 1 scroll
         * row; 16 or fewer materials give 0.
         */
        private int getMaxMaterialScroll(int materialCount) {
            int totalRows = (materialCount + MATERIAL_COLUMNS - 1) / MATERIAL_COLUMNS;
            return Math.max(0, totalRows - MATERIAL_ROWS);
        }

        /**
         * Half-open bounds: the right and bottom edges count as outside.
         */
        private boolean isInside(double mouseX, double mouseY, int x, int y, int width, int height) {
            return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
        }

        /**
         * Same rule as the outer formatCompact, with the unit list held in COMPACT_UNITS.
         */
        private String formatCompact(long amount) {
            if (amount < 1_000L) {
                return Long.toString(amount);
            }

            double value = amount;
            int unitIndex = -1;
            while (value >= 999.5 && unitIndex + 1 < COMPACT_UNITS.length) {
                value /= 1_000.0;
                unitIndex++;
            }

            String formatted = String.format(Locale.ROOT, "%.1f", value);
            if (formatted.endsWith(".0")) {
                formatted = formatted.substring(0, formatted.length() - 2);
            }
            return formatted + COMPACT_UNITS[Math.max(0, unitIndex)];
        }
    }
}
