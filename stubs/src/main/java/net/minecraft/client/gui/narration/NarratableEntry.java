// Stand-in for Minecraft 1.20.1's NarratableEntry (host API); narration is not part of the stand-in.
package net.minecraft.client.gui.narration;

public interface NarratableEntry {
}
