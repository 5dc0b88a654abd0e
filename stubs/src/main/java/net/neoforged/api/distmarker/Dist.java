// Stand-in for NeoForge's Dist (the physical side the game runs on; NeoForge is not served by any registry).
package net.neoforged.api.distmarker;

/**
 * The physical distribution the game runs as.
 */
public enum Dist {
    CLIENT,
    DEDICATED_SERVER;

    /**
     * @return true for the client distribution
     */
    public boolean isClient() {
        return this == CLIENT;
    }
}
