// Stand-in for FML's FMLEnvironment (the physical side this game runs as).
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

/**
 * Facts about the running game.
 */
public final class FMLEnvironment {
    /**
     * The physical side; always {@link Dist#CLIENT} after {@code Host.boot} (a test may switch it
     * before {@code Host.loadMods}).
     */
    public static Dist dist = Dist.CLIENT;

    private FMLEnvironment() {
    }
}
