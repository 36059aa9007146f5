// Stand-in for Forge 47's ConfigScreenHandler (host API): the factory behind a mod's Config button.
package net.minecraftforge.client;

import java.util.function.Function;

import net.minecraft.client.gui.screens.Screen;

public final class ConfigScreenHandler {
    private ConfigScreenHandler() {
    }

    /** Builds the config screen from the screen it is opened over. */
    public record ConfigScreenFactory(Function<Screen, Screen> screenFunction) {
    }
}
