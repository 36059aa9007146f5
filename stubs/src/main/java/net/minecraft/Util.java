// Stand-in for Minecraft 1.20.1's Util (host API): the game clock, which the client advances.
package net.minecraft;

public final class Util {
    private static long millis;

    private Util() {
    }

    public static long m_137550_() {
        return millis;
    }

    public static void advance(long milliseconds) {
        millis += milliseconds;
    }
}
