// Stand-in for Minecraft 1.20.1's RegistryAccess (host API): recipes here need no registry.
package net.minecraft.core;

public final class RegistryAccess {
    public static final RegistryAccess f_243945_ = new RegistryAccess();

    private RegistryAccess() {
    }
}
