// Stand-in for Forge 47's FMLJavaModLoadingContext (host API): what a mod's constructor gets: its
// mod event bus, its configs and its extension points.
package net.minecraftforge.fml.javafmlmod;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.loading.FMLPaths;

public final class FMLJavaModLoadingContext {
    private final IEventBus modEventBus = IEventBus.create();
    private final Map<Class<?>, Supplier<?>> extensionPoints = new HashMap<>();

    public IEventBus getModEventBus() {
        return this.modEventBus;
    }

    /** Loads config/FILENAME under the game folder, writing its defaults when it is missing. */
    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec, String fileName) {
        spec.load(FMLPaths.CONFIGDIR.get().resolve(fileName));
    }

    public <T> void registerExtensionPoint(Class<T> point, Supplier<T> extension) {
        this.extensionPoints.put(point, extension);
    }

    public <T> Optional<T> getExtensionPoint(Class<T> point) {
        return Optional.ofNullable(this.extensionPoints.get(point)).map(supplier -> point.cast(supplier.get()));
    }
}
