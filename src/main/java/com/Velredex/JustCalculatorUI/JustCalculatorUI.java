/*
 * Forge mod entry point. The constructor registers Config.SPEC as the client config file
 * justcalculatorui-client.toml. On the physical client it also registers the config screen factory
 * and passes the mod event bus to ClientHooks.
 */
package com.Velredex.JustCalculatorUI;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;

@Mod(JustCalculatorUI.MOD_ID)
public final class JustCalculatorUI {
	public static final String MOD_ID = "justcalculatorui";

	public JustCalculatorUI(FMLJavaModLoadingContext context) {
		context.registerConfig(ModConfig.Type.CLIENT, Config.SPEC, MOD_ID + "-client.toml");
		// On a dedicated server only the config is registered; the screen factory and client hooks
		// are skipped.
		if (FMLEnvironment.dist == Dist.CLIENT) {
			context.registerExtensionPoint(
					ConfigScreenHandler.ConfigScreenFactory.class,
					() -> new ConfigScreenHandler.ConfigScreenFactory(ModConfigScreen::new)
			);
			ClientHooks.initialize(context.getModEventBus());
		}
	}
}
