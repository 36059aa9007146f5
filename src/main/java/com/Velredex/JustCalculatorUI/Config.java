/*
 * Declares the client HUD settings in a Forge config spec, all under the hud section, and wraps
 * them in typed getters and setters. The static block builds SPEC, which JustCalculatorUI
 * registers as the client config. The cycle methods step through each enum in declaration order
 * and wrap at the end. The setters ignore null.
 */
package com.Velredex.JustCalculatorUI;

import net.minecraftforge.common.ForgeConfigSpec;

public final class Config {
	private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();

	public static final ForgeConfigSpec.BooleanValue HUD_OVERLAY_ENABLED;
	public static final ForgeConfigSpec.BooleanValue HUD_OVERLAY_SHOW_ICONS;
	public static final ForgeConfigSpec.EnumValue<HudOverlayPosition> HUD_OVERLAY_POSITION;
	public static final ForgeConfigSpec.EnumValue<HudOverlayStyle> HUD_OVERLAY_STYLE;

	public static final ForgeConfigSpec SPEC;

	static {
		// Every define between push and pop lands under hud, for example hud.overlayEnabled in the
		// file.
		BUILDER.push("hud");
		HUD_OVERLAY_ENABLED = BUILDER
				.comment("Render required materials on HUD while no screen is open.")
				.define("overlayEnabled", false);
		HUD_OVERLAY_SHOW_ICONS = BUILDER
				.comment("Show item icons in HUD material list.")
				.define("overlayShowIcons", true);
		HUD_OVERLAY_POSITION = BUILDER
				.comment("HUD list position: TOP_LEFT, TOP_RIGHT, FAR_RIGHT, FAR_LEFT, BOTTOM_LEFT, BOTTOM_RIGHT")
				.defineEnum("overlayPosition", HudOverlayPosition.TOP_LEFT);
		HUD_OVERLAY_STYLE = BUILDER
				.comment("HUD list style: REQUIRED_ONLY, OWNED_REQUIRED")
				.defineEnum("overlayStyle", HudOverlayStyle.REQUIRED_ONLY);
		BUILDER.pop();
		SPEC = BUILDER.build();
	}

	private Config() {
	}

	public static boolean isHudOverlayEnabled() {
		return HUD_OVERLAY_ENABLED.get();
	}

	public static void setHudOverlayEnabled(boolean enabled) {
		HUD_OVERLAY_ENABLED.set(enabled);
	}

	public static boolean isHudOverlayShowIcons() {
		return HUD_OVERLAY_SHOW_ICONS.get();
	}

	public static void setHudOverlayShowIcons(boolean showIcons) {
		HUD_OVERLAY_SHOW_ICONS.set(showIcons);
	}

	public static HudOverlayPosition getHudOverlayPosition() {
		return HUD_OVERLAY_POSITION.get();
	}

	public static void setHudOverlayPosition(HudOverlayPosition position) {
		// A null position is ignored, leaving the stored value unchanged.
		if (position == null) {
			return;
		}
		HUD_OVERLAY_POSITION.set(position);
	}

	public static HudOverlayPosition cycleHudOverlayPosition() {
		HudOverlayPosition current = getHudOverlayPosition();
		HudOverlayPosition[] values = HudOverlayPosition.values();
		// Wraps around: from BOTTOM_RIGHT at index 5, (5 + 1) % 6 = 0 gives TOP_LEFT.
		int nextIndex = (current.ordinal() + 1) % values.length;
		HudOverlayPosition next = values[nextIndex];
		setHudOverlayPosition(next);
		return next;
	}

	public static HudOverlayStyle getHudOverlayStyle() {
		return HUD_OVERLAY_STYLE.get();
	}

	public static void setHudOverlayStyle(HudOverlayStyle style) {
		if (style == null) {
			return;
		}
		HUD_OVERLAY_STYLE.set(style);
	}

	public static HudOverlayStyle cycleHudOverlayStyle() {
		HudOverlayStyle current = getHudOverlayStyle();
		HudOverlayStyle[] values = HudOverlayStyle.values();
		// With two styles this toggles between REQUIRED_ONLY and OWNED_REQUIRED.
		int nextIndex = (current.ordinal() + 1) % values.length;
		HudOverlayStyle next = values[nextIndex];
		setHudOverlayStyle(next);
		return next;
	}

	/**
	 * Declaration order is the cycle order, so inserting or moving constants changes what
	 * cycleHudOverlayPosition returns.
	 */
	public enum HudOverlayPosition {
		TOP_LEFT,
		TOP_RIGHT,
		FAR_RIGHT,
		FAR_LEFT,
		BOTTOM_LEFT,
		BOTTOM_RIGHT
	}

	public enum HudOverlayStyle {
		REQUIRED_ONLY,
		OWNED_REQUIRED
	}
}
