/*
 * Persists the creative-tab layout as pretty-printed JSON in a folder under the game directory,
 * and reads it back as an immutable TabLayoutState through the StoredLayout JSON shape. load()
 * reads the first file that exists, the new path before the older config-folder path, and falls
 * back to defaults. Its LoadResult flags when the data came from the older file, which
 * deleteLegacy() removes. save() writes a temporary file and then moves it over the real one.
 */
package com.welroza.tab_organizer.client.internal;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.welroza.tab_organizer.CreativeTabOrganizer;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.loading.FMLPaths;

public final class CtoTabLayoutStorage {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path DIRECTORY = FMLPaths.GAMEDIR.get()
            .resolve("creative_tab_organizer");
    private static final Path PATH = DIRECTORY.resolve("tabs.json");
    /**
     * The temp file sits beside the target in the same directory, so the final move stays within
     * one file system, where an atomic rename can work.
     */
    private static final Path TEMP_PATH = DIRECTORY.resolve("tabs.json.tmp");
    private static final Path LEGACY_PATH = FMLPaths.CONFIGDIR.get()
            .resolve("tab_organizer-layout.json");

    private CtoTabLayoutStorage() {
    }

    /**
     * An older file is ignored once tabs.json exists, and defaults come back with legacy false
     * when neither file exists. An older file that exists but fails to parse still reports legacy
     * true, with a default layout.
     */
    public static LoadResult load() {
        if (Files.exists(PATH)) {
            return new LoadResult(load(PATH), false);
        }
        if (Files.exists(LEGACY_PATH)) {
            return new LoadResult(load(LEGACY_PATH), true);
        }
        return new LoadResult(TabLayoutState.defaults(), false);
    }

    /**
     * Logs any I/O failure, removes a leftover temp file and returns false instead of throwing.
     * Since tabs.json is only replaced by the final move, a failed write leaves the old file as it
     * was.
     */
    public static boolean save(TabLayoutState state) {
        try {
            Files.createDirectories(DIRECTORY);
            // Try-with-resources closes and flushes the writer before the move, so the moved file
            // holds the complete JSON.
            try (Writer writer = Files.newBufferedWriter(TEMP_PATH)) {
                GSON.toJson(StoredLayout.fromState(state), writer);
            }
            moveFile(TEMP_PATH, PATH);
            return true;
        } catch (IOException exception) {
            CreativeTabOrganizer.LOGGER.error("Failed to save CTO tab layout", exception);
            try {
                Files.deleteIfExists(TEMP_PATH);
            } catch (IOException ignored) {
            }
            return false;
        }
    }

    /**
     * A missing file is not an error: deleteIfExists returns false and nothing is logged. I/O
     * errors are only logged as warnings.
     */
    public static void deleteLegacy() {
        try {
            if (Files.deleteIfExists(LEGACY_PATH)) {
                CreativeTabOrganizer.LOGGER.info(
                        "Deleted legacy CTO tab layout {}",
                        LEGACY_PATH
                );
            }
        } catch (IOException exception) {
            CreativeTabOrganizer.LOGGER.warn(
                    "Failed to delete legacy CTO tab layout {}",
                    LEGACY_PATH,
                    exception
            );
        }
    }

    /**
     * Catches any Exception, including malformed JSON, and returns defaults. An empty file makes
     * Gson return null, which also maps to defaults.
     */
    private static TabLayoutState load(Path path) {
        try {
            try (Reader reader = Files.newBufferedReader(path)) {
                StoredLayout stored = GSON.fromJson(reader, StoredLayout.class);
                return stored == null ? TabLayoutState.defaults() : stored.toState();
            }
        } catch (Exception exception) {
            CreativeTabOrganizer.LOGGER.error(
                    "Failed to load CTO tab layout from {}",
                    path,
                    exception
            );
            return TabLayoutState.defaults();
        }
    }

    /**
     * Tries an atomic replace first. If the file system refuses it, a plain replacing move is
     * used, which may not be atomic.
     */
    private static void moveFile(Path source, Path target) throws IOException {
        try {
            Files.move(
                    source,
                    target,
                    StandardCopyOption.REPLACE_EXISTING,
                    StandardCopyOption.ATOMIC_MOVE
            );
        } catch (AtomicMoveNotSupportedException exception) {
            Files.move(source, target, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    public record LoadResult(TabLayoutState layout, boolean legacy) {
    }

    /**
     * The field initializers cover keys absent from the file, because Gson builds the object
     * through its no-arg constructor. An explicit JSON null still overwrites them, which parseIds
     * and parseGaps handle.
     */
    private static final class StoredLayout {
        private String orderMode = TabOrderMode.DEFAULT.name();
        private List<String> customOrder = new ArrayList<>();
        private List<String> hiddenTabs = new ArrayList<>();
        private List<Integer> gaps = new ArrayList<>();

        private TabLayoutState toState() {
            TabOrderMode mode;
            try {
                // valueOf throws for an unknown name and for null, and both fall back to DEFAULT.
                // For example, "alphabetical" in lower case does not match ALPHABETICAL.
                mode = TabOrderMode.valueOf(orderMode);
            } catch (Exception exception) {
                mode = TabOrderMode.DEFAULT;
            }
            return new TabLayoutState(
                    mode,
                    parseIds(customOrder),
                    new LinkedHashSet<>(parseIds(hiddenTabs)),
                    parseGaps(gaps)
            );
        }

        private static StoredLayout fromState(TabLayoutState state) {
            StoredLayout stored = new StoredLayout();
            stored.orderMode = state.orderMode().name();
            stored.customOrder = state.customOrder().stream()
                    .map(ResourceLocation::toString)
                    .toList();
            stored.hiddenTabs = state.hiddenTabs().stream()
                    .map(ResourceLocation::toString)
                    .toList();
            // Gaps are written sorted, so {7, 2} becomes [2, 7] and the output does not depend on
            // set iteration order.
            stored.gaps = state.gaps().stream()
                    .sorted()
                    .toList();
            return stored;
        }

        /**
         * Drops null and negative entries, and duplicates collapse; for example, [3, -1, null, 3]
         * gives {3}.
         */
        private static Set<Integer> parseGaps(List<Integer> values) {
            Set<Integer> result = new LinkedHashSet<>();
            if (values == null) {
                return result;
            }
            for (Integer value : values) {
                if (value == null || value < 0) {
                    continue;
                }
                result.add(value);
            }
            return result;
        }

        /**
         * Ids that tryParse rejects are skipped instead of failing the load, while order and
         * duplicates are kept.
         */
        private static List<ResourceLocation> parseIds(List<String> values) {
            List<ResourceLocation> result = new ArrayList<>();
            if (values == null) {
                return result;
            }
            for (String value : values) {
                ResourceLocation id = ResourceLocation.tryParse(value);
                if (id != null) {
                    result.add(id);
                }
            }
            return result;
        }
    }
}
