/*
 * A settings screen for the HUD overlay that reads four config values once when constructed, then
 * shows four buttons that each toggle or cycle one of those values. Every click saves the config
 * spec at once and relabels all buttons through refreshButtons. Of the two bottom buttons, one
 * saves and returns to the parent screen. The other writes the construction-time values back,
 * saves, and returns to the parent. Edits are therefore persisted while the screen is open, and
 * leaving through the restoring button undoes them by overwriting rather than by skipping a save.
 */
package com.Velredex.JustCalculatorUI;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

/**
 * Config screen for the HUD overlay settings.
 */
public final class ModConfigScreen extends Screen {
    /**
     * Screen shown again by both exit paths.
     */
    private final Screen parent;
    /**
     * Read from Config only in the constructor; closeWithoutSave writes these back, so re-reading
     * them later would make that restore a no-op.
     */
    private final boolean initialHudEnabled;
    private final boolean initialHudShowIcons;
    private final Config.HudOverlayPosition initialHudPosition;
    private final Config.HudOverlayStyle initialHudStyle;

    /**
     * Held as fields so refreshButtons can relabel them after any click; they stay null until init
     * has run.
     */
    private Button hudToggleButton;
    private Button hudIconsButton;
    private Button hudPositionButton;
    private Button hudStyleButton;

    public ModConfigScreen(Screen parent) {
        super(Component.m_237115_("title.justcalculatorui.config"));
        this.parent = parent;

        this.initialHudEnabled = Config.isHudOverlayEnabled();
        this.initialHudShowIcons = Config.isHudOverlayShowIcons();
        this.initialHudPosition = Config.getHudOverlayPosition();
        this.initialHudStyle = Config.getHudOverlayStyle();
    }

    /**
     * init() may run more than once for the same screen, so the buttons are rebuilt each
     * time while the snapshot above stays as first captured.
     */
    @Override
    protected void m_7856_() {
        super.m_7856_();

        // All rows are 200 wide and centred. For example, a width of 427 gives centerX = 213, so
        // the rows span x 113 to 313.
        int centerX = this.f_96543_ / 2;
        // Rows start 58 above the vertical centre; for a height of 240, top = 62, so the rows sit
        // at y 62, 86, 110 and 134 and the exit row at 166.
        int top = this.f_96544_ / 2 - 58;

        this.hudToggleButton = this.m_142416_(
                Button.m_253074_(Component.m_237119_(), button -> {
                            // Reads the live config value instead of a cached one, so repeated
                            // clicks alternate on, off, on.
                            Config.setHudOverlayEnabled(!Config.isHudOverlayEnabled());
                            // The change is on disk from here on, even if the screen is later left
                            // through closeWithoutSave, which must save again to undo it.
                            Config.SPEC.save();
                            refreshButtons();
                        })
                        .m_252987_(centerX - 100, top, 200, 20)
                        .m_253136_()
        );

        this.hudPositionButton = this.m_142416_(
                Button.m_253074_(Component.m_237119_(), button -> {
                            // getHudPositionLabel needs a label case for every position this
                            // cycling can reach.
                            Config.cycleHudOverlayPosition();
                            Config.SPEC.save();
                            refreshButtons();
                        })
                        .m_252987_(centerX - 100, top + 24, 200, 20)
                        .m_253136_()
        );

        this.hudIconsButton = this.m_142416_(
                Button.m_253074_(Component.m_237119_(), button -> {
                            Config.setHudOverlayShowIcons(!Config.isHudOverlayShowIcons());
                            Config.SPEC.save();
                            refreshButtons();
                        })
                        .m_252987_(centerX - 100, top + 48, 200, 20)
                        .m_253136_()
        );

        this.hudStyleButton = this.m_142416_(
                Button.m_253074_(Component.m_237119_(), button -> {
                            Config.cycleHudOverlayStyle();
                            Config.SPEC.save();
                            refreshButtons();
                        })
                        .m_252987_(centerX - 100, top + 72, 200, 20)
                        .m_253136_()
        );

        // The two exit buttons are 98 wide with a 4-pixel gap at centerX, spanning centerX-100 to
        // centerX-2 and centerX+2 to centerX+98, which matches the 200-wide rows.
        this.m_142416_(
                Button.m_253074_(CommonComponents.f_130655_, button -> m_7379_())
                        .m_252987_(centerX - 100, top + 104, 98, 20)
                        .m_253136_()
        );

        this.m_142416_(
                Button.m_253074_(CommonComponents.f_130656_, button -> closeWithoutSave())
                        .m_252987_(centerX + 2, top + 104, 98, 20)
                        .m_253136_()
        );

        // Runs after all four buttons exist, so a rebuilt screen shows the current values rather
        // than the labels passed above.
        refreshButtons();
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Order matters: this call draws beneath the widgets drawn by super, and the text drawn
        // last sits 68 above the middle, 10 pixels above the first row.
        this.m_280273_(guiGraphics);
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        guiGraphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, this.f_96544_ / 2 - 68, 0xFFFFFF);
    }

    @Override
    public void m_7379_() {
        // Saves again although each click already saved, so leaving this way persists whatever is
        // currently set.
        Config.SPEC.save();
        // The parent is only shown when the client is set; the save above happens either way.
        if (this.f_96541_ != null) {
            this.f_96541_.m_91152_(this.parent);
        }
    }

    /**
     * Restores the settings captured when the screen was opened and returns to the parent screen.
     */
    private void closeWithoutSave() {
        // All four snapshot values are set before the single save below, so the file ends up
        // matching the state at opening.
        Config.setHudOverlayEnabled(this.initialHudEnabled);
        Config.setHudOverlayShowIcons(this.initialHudShowIcons);
        Config.setHudOverlayPosition(this.initialHudPosition);
        Config.setHudOverlayStyle(this.initialHudStyle);
        Config.SPEC.save();

        if (this.f_96541_ != null) {
            this.f_96541_.m_91152_(this.parent);
        }
    }

    /**
     * Updates the button labels from the current config values.
     */
    private void refreshButtons() {
        // Null checks let this run safely before init() has created the buttons.
        if (this.hudToggleButton != null) {
            // Picks the on or off key from the current value and passes it as the argument of the
            // row's label key.
            Component state = Config.isHudOverlayEnabled()
                    ? Component.m_237115_("screen.justcalculatorui.state.on")
                    : Component.m_237115_("screen.justcalculatorui.state.off");
            this.hudToggleButton.m_93666_(Component.m_237110_("screen.justcalculatorui.hud_overlay", state));
        }

        if (this.hudPositionButton != null) {
            this.hudPositionButton.m_93666_(Component.m_237110_(
                    "screen.justcalculatorui.hud_position",
                    getHudPositionLabel(Config.getHudOverlayPosition())
            ));
        }

        if (this.hudIconsButton != null) {
            // Same on/off choice as the first row, based on the icons setting.
            Component state = Config.isHudOverlayShowIcons()
                    ? Component.m_237115_("screen.justcalculatorui.state.on")
                    : Component.m_237115_("screen.justcalculatorui.state.off");
            this.hudIconsButton.m_93666_(Component.m_237110_("screen.justcalculatorui.hud_icons", state));
        }

        if (this.hudStyleButton != null) {
            this.hudStyleButton.m_93666_(Component.m_237110_(
                    "screen.justcalculatorui.hud_style",
                    getHudStyleLabel(Config.getHudOverlayStyle())
            ));
        }
    }

    private Component getHudPositionLabel(Config.HudOverlayPosition position) {
        // The switch expression has no default, so a new position constant will not compile here
        // until it gets a label key.
        return switch (position) {
            case TOP_LEFT -> Component.m_237115_("screen.justcalculatorui.hud_pos.top_left");
            case TOP_RIGHT -> Component.m_237115_("screen.justcalculatorui.hud_pos.top_right");
            case FAR_RIGHT -> Component.m_237115_("screen.justcalculatorui.hud_pos.far_right");
            case FAR_LEFT -> Component.m_237115_("screen.justcalculatorui.hud_pos.far_left");
            case BOTTOM_LEFT -> Component.m_237115_("screen.justcalculatorui.hud_pos.bottom_left");
            case BOTTOM_RIGHT -> Component.m_237115_("screen.justcalculatorui.hud_pos.bottom_right");
        };
    }

    private Component getHudStyleLabel(Config.HudOverlayStyle style) {
        // As with positions, a new style constant needs a case here before this compiles.
        return switch (style) {
            case REQUIRED_ONLY -> Component.m_237115_("screen.justcalculatorui.hud_style.required_only");
            case OWNED_REQUIRED -> Component.m_237115_("screen.justcalculatorui.hud_style.owned_required");
        };
    }
}
