// Stand-in for FML's ModConfig (one registered config of a mod: type, spec and file name).
package net.neoforged.fml.config;

import java.util.Locale;

import net.neoforged.fml.ModContainer;

/**
 * One config a mod registered.
 */
public final class ModConfig {
    /**
     * Where a config applies.
     */
    public enum Type {
        COMMON,
        CLIENT,
        SERVER,
        STARTUP
    }

    private final Type type;
    private final IConfigSpec spec;
    private final ModContainer container;

    public ModConfig(Type type, IConfigSpec spec, ModContainer container) {
        this.type = type;
        this.spec = spec;
        this.container = container;
    }

    public Type getType() {
        return type;
    }

    public IConfigSpec getSpec() {
        return spec;
    }

    public String getModId() {
        return container.getModId();
    }

    /**
     * @return {@code <modid>-<type in lower case>.toml}
     */
    public String getFileName() {
        return container.getModId() + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml";
    }
}
