// Stand-in for FML's FMLPaths (the game directory and the config directory inside it).
package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Well-known directories of the running game, set by the host at boot.
 */
public enum FMLPaths {
    GAMEDIR,
    CONFIGDIR;

    private volatile Path path;

    /**
     * @return the absolute directory
     * @throws IllegalStateException before the host has set the paths
     */
    public Path get() {
        Path p = path;
        if (p == null) {
            throw new IllegalStateException("FMLPaths." + name() + " is not set; boot the host first");
        }
        return p;
    }

    /**
     * Host: sets GAMEDIR to {@code gameDir} and CONFIGDIR to {@code gameDir/config}, creating both.
     */
    public static void loadAbsolutePaths(Path gameDir) {
        Path game = gameDir.toAbsolutePath().normalize();
        Path config = game.resolve("config");
        try {
            Files.createDirectories(config);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot create " + config, e);
        }
        GAMEDIR.path = game;
        CONFIGDIR.path = config;
    }
}
