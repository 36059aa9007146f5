/*
 * Checks how the mod starts on each side. A client started with a preset config reads that value,
 * writes the missing defaults, registers one key mapping and provides a config screen factory. A
 * dedicated-server load registers no key and no screen factory but still creates the client config
 * file.
 */
package com.Velredex.JustCalculatorUI;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.FMLPaths;

import org.junit.jupiter.api.Test;

class LoadTest extends ClientTestBase {
    @Test
    void theClientLoadsItsConfigAndRegistersTheKeyAndTheConfigScreen() throws IOException {
        // Only overlayPosition is given, so it is read as FAR_LEFT and the other keys are filled
        // with defaults.
        start("load", false, "[hud]\noverlayPosition = \"FAR_LEFT\"\n");
        Path config = gameDir.resolve("config/justcalculatorui-client.toml");
        assertEquals(Config.HudOverlayPosition.FAR_LEFT, Config.getHudOverlayPosition());
        assertTrue(Files.readString(config).contains("overlayEnabled = false"));
        assertEquals(List.of("key.justcalculatorui.open_calculator"), client.minecraft.keyMappings.stream().map(KeyMapping::getName).toList());
        assertEquals(85, client.minecraft.keyMappings.get(0).getKey().value());
        assertTrue(client.context.getExtensionPoint(ConfigScreenHandler.ConfigScreenFactory.class).isPresent());
    }

    @Test
    void aDedicatedServerRegistersOnlyTheConfig() {
        // The game folder and dist are set before the mod is built, so its constructor sees a
        // server.
        FMLPaths.setGameDir(Path.of("target/test-run/server"));
        FMLEnvironment.dist = Dist.DEDICATED_SERVER;
        try {
            FMLJavaModLoadingContext context = new FMLJavaModLoadingContext();
            new JustCalculatorUI(context);
            List<KeyMapping> keys = new ArrayList<>();
            // Posts the key event by hand; a server load adds no key to the list.
            context.getModEventBus().post(new RegisterKeyMappingsEvent(keys));
            assertTrue(keys.isEmpty());
            assertTrue(context.getExtensionPoint(ConfigScreenHandler.ConfigScreenFactory.class).isEmpty());
            assertTrue(Files.exists(Path.of("target/test-run/server/config/justcalculatorui-client.toml")));
        } finally {
            // dist is a static field, so it is set back to CLIENT even when an assertion fails.
            FMLEnvironment.dist = Dist.CLIENT;
        }
    }
}
