// Stand-in for FML's IConfigSpec (a config definition the loader reads from and writes to a file).
package net.neoforged.fml.config;

import java.nio.file.Path;

/**
 * A config definition registered with {@code ModContainer.registerConfig}.
 */
public interface IConfigSpec {
    /**
     * Host: binds the spec to {@code file} and reads its values from it; writes the file with the
     * defaults when it does not exist.
     */
    void load(Path file);

    /**
     * Host: forgets the file and resets every value to its default (a new game has not loaded it).
     */
    void unload();
}
