// Stand-in for Minecraft 1.20.1's TagKey (host API); f_203868_ is the tag's location.
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;

public record TagKey<T>(ResourceLocation f_203868_) {
}
