/*
 * Persists the layout state as pretty-printed JSON in the config directory. Loading falls back to
 * defaults, logging any error, when the file is missing, empty or unreadable. Saving writes a
 * temporary file and then moves it over the real one, atomically where the file system supports
 * it. StoredLayout is the plain Gson shape, holding strings and integers, that converts to and
 * from TabLayoutState.
 */
package com.welroza.tab_organizer.client.layout;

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

public final class CreativeTabLayoutStorage {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path PATH = FMLPaths.CONFIGDIR.get().resolve("tab_organizer-layout.json");
    private static final Path TEMP_PATH = FMLPaths.CONFIGDIR.get().resolve("tab_organizer-layout.json.tmp");

    private CreativeTabLayoutStorage() {
    }

    public static TabLayoutState load() {
        if (!Files.exists(PATH))
            return TabLayoutState.defaults();

        try (Reader reader = Files.newBufferedReader(PATH)) {
            var stored = GSON.fromJson(reader, StoredLayout.class);
            // Gson returns null for an empty file, which is treated the same as a missing one.
            return stored == null ? TabLayoutState.defaults() : stored.toState();
        } catch (Exception exception) {
            CreativeTabOrganizer.LOGGER.error("Failed to load creative tab layout", exception);
            return TabLayoutState.defaults();
        }
    }

    /**
     * Failures are logged rather than thrown, so callers keep their in-memory state even when the
     * file could not be written.
     */
    public static void save(TabLayoutState state) {
        try {
            Files.createDirectories(PATH.getParent());
            try (Writer writer = Files.newBufferedWriter(TEMP_PATH)) {
                GSON.toJson(StoredLayout.fromState(state), writer);
            }
            moveTemporaryFile();
        } catch (IOException exception) {
            CreativeTabOrganizer.LOGGER.error("Failed to save creative tab layout", exception);
        }
    }

    private static void moveTemporaryFile() throws IOException {
        try {
            Files.move(TEMP_PATH, PATH, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (AtomicMoveNotSupportedException exception) {
            Files.move(TEMP_PATH, PATH, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * Keys missing from the JSON keep these initial values. An explicit null is handled by the
     * parse helpers, and a null mode by the catch in toState.
     */
    private static final class StoredLayout {
        private String orderMode = TabOrderMode.DEFAULT.name();
        private List<String> customOrder = new ArrayList<>();
        private List<String> hiddenTabs = new ArrayList<>();
        private List<Integer> gaps = new ArrayList<>();

        private TabLayoutState toState() {
            TabOrderMode mode;
            try {
                // An unknown or null mode name makes valueOf throw, and the stored layout falls
                // back to DEFAULT instead of failing.
                mode = TabOrderMode.valueOf(orderMode);
            } catch (Exception exception) {
                mode = TabOrderMode.DEFAULT;
            }

            var order = parseIds(customOrder);
            var hidden = new LinkedHashSet<ResourceLocation>(parseIds(hiddenTabs));
            var gaps = parseGaps(this.gaps);
            return new TabLayoutState(mode, order, hidden, gaps);
        }

        private static StoredLayout fromState(TabLayoutState state) {
            var stored = new StoredLayout();
            stored.orderMode = state.orderMode().name();
            stored.customOrder = state.customOrder().stream().map(ResourceLocation::toString).toList();
            stored.hiddenTabs = state.hiddenTabs().stream().map(ResourceLocation::toString).toList();
            // Gaps are written in ascending order so the file stays the same for the same set.
            stored.gaps = state.gaps().stream().sorted().toList();
            return stored;
        }

        /**
         * Null and negative entries are dropped, and duplicates collapse into one because a set is
         * used.
         */
        private static Set<Integer> parseGaps(List<Integer> values) {
            var result = new LinkedHashSet<Integer>();
            if (values == null)
                return result;

            for (var value : values)
                if (value != null && value >= 0)
                    result.add(value);
            return result;
        }

        private static List<ResourceLocation> parseIds(List<String> values) {
            var result = new ArrayList<ResourceLocation>();
            if (values == null)
                return result;

            for (var value : values) {
                // Strings that are not valid resource locations parse to null and are silently
                // left out.
                var id = ResourceLocation.tryParse(value);
                if (id != null)
                    result.add(id);
            }

            return result;
        }
    }
}
