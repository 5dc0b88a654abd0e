// Stand-in for NeoForge's ModConfigSpec (a TOML config of named values, read from and written to a file).
package net.neoforged.neoforge.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import net.neoforged.fml.config.IConfigSpec;

/**
 * A config definition: values under dotted paths, grouped in sections, each with a default and
 * comments. {@link #load(Path)} binds it to a TOML file; {@link #save()} writes every value back.
 * Before it is loaded, each value holds its default.
 */
public final class ModConfigSpec implements IConfigSpec {
    private static final Pattern BARE_KEY = Pattern.compile("[A-Za-z0-9_-]+");

    private final List<ConfigValue<?>> values;
    private final Map<List<String>, List<String>> sectionComments;
    private Path file;

    private ModConfigSpec(List<ConfigValue<?>> values, Map<List<String>, List<String>> sectionComments) {
        this.values = List.copyOf(values);
        this.sectionComments = sectionComments;
    }

    /**
     * @return the file this spec was loaded from, or null before {@link #load(Path)}
     */
    public Path getFile() {
        return file;
    }

    /**
     * Host: binds this spec to {@code file}. Every value is reset to its default, then the file's
     * values are read (unknown keys and values that do not parse are ignored, keeping defaults).
     * When the file does not exist it is written with the defaults.
     */
    @Override
    public synchronized void load(Path file) {
        this.file = file;
        for (ConfigValue<?> value : values) {
            value.reset();
        }
        if (!Files.exists(file)) {
            save();
            return;
        }
        List<String> lines;
        try {
            lines = Files.readAllLines(file, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read config " + file, e);
        }
        Map<List<String>, ConfigValue<?>> byPath = new LinkedHashMap<>();
        for (ConfigValue<?> value : values) {
            byPath.put(value.getPath(), value);
        }
        List<String> section = List.of();
        for (String raw : lines) {
            String line = raw.strip();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            if (line.startsWith("[")) {
                int end = line.indexOf(']');
                List<String> parsed = end < 0 ? null : splitKey(line.substring(1, end).strip());
                // a malformed header leaves the following keys unmatched
                section = parsed == null ? List.of("\0") : parsed;
                continue;
            }
            int eq = line.indexOf('=');
            if (eq < 0) {
                continue;
            }
            List<String> key = splitKey(line.substring(0, eq).strip());
            if (key == null) {
                continue;
            }
            List<String> path = new ArrayList<>(section);
            path.addAll(key);
            ConfigValue<?> value = byPath.get(path);
            if (value != null) {
                value.read(stripComment(line.substring(eq + 1)).strip());
            }
        }
    }

    @Override
    public synchronized void unload() {
        file = null;
        for (ConfigValue<?> value : values) {
            value.reset();
        }
    }

    /**
     * Writes every value, with its comments, to the file this spec was loaded from.
     *
     * @throws IllegalStateException when the spec has not been loaded
     */
    public synchronized void save() {
        if (file == null) {
            throw new IllegalStateException("Config spec is not loaded; nothing to save to");
        }
        // group the values by section, sections in order of first appearance, root first
        Map<List<String>, List<ConfigValue<?>>> sections = new LinkedHashMap<>();
        sections.put(List.of(), new ArrayList<>());
        for (ConfigValue<?> value : values) {
            List<String> path = value.getPath();
            sections.computeIfAbsent(path.subList(0, path.size() - 1), k -> new ArrayList<>()).add(value);
        }
        StringBuilder out = new StringBuilder();
        for (Map.Entry<List<String>, List<ConfigValue<?>>> entry : sections.entrySet()) {
            List<String> section = entry.getKey();
            if (!section.isEmpty()) {
                if (out.length() > 0) {
                    out.append('\n');
                }
                for (String comment : sectionComments.getOrDefault(section, List.of())) {
                    appendComment(out, comment);
                }
                out.append('[').append(joinKey(section)).append("]\n");
            }
            for (ConfigValue<?> value : entry.getValue()) {
                for (String comment : value.comments) {
                    appendComment(out, comment);
                }
                out.append(quoteKey(value.getPath().getLast())).append(" = ").append(value.write()).append('\n');
            }
        }
        try {
            Path parent = file.toAbsolutePath().getParent();
            if (parent != null) {
                Files.createDirectories(parent);
            }
            Files.writeString(file, out, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot write config " + file, e);
        }
    }

    private static void appendComment(StringBuilder out, String comment) {
        for (String line : comment.split("\n", -1)) {
            out.append('#').append(line.isEmpty() ? "" : " " + line).append('\n');
        }
    }

    private static String joinKey(List<String> parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (sb.length() > 0) {
                sb.append('.');
            }
            sb.append(quoteKey(part));
        }
        return sb.toString();
    }

    private static String quoteKey(String key) {
        if (BARE_KEY.matcher(key).matches()) {
            return key;
        }
        return '"' + key.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    /**
     * Splits a TOML key ({@code a.b}, {@code "a.b".c}) into its parts; null when malformed.
     */
    private static List<String> splitKey(String key) {
        List<String> parts = new ArrayList<>();
        int i = 0;
        while (true) {
            while (i < key.length() && (key.charAt(i) == ' ' || key.charAt(i) == '\t')) {
                i++;
            }
            if (i >= key.length()) {
                return null;
            }
            StringBuilder part = new StringBuilder();
            char c = key.charAt(i);
            if (c == '"' || c == '\'') {
                int j = i + 1;
                while (j < key.length() && key.charAt(j) != c) {
                    if (c == '"' && key.charAt(j) == '\\' && j + 1 < key.length()) {
                        j++;
                    }
                    part.append(key.charAt(j));
                    j++;
                }
                if (j >= key.length()) {
                    return null;
                }
                i = j + 1;
            } else {
                int j = i;
                while (j < key.length() && isBareKeyChar(key.charAt(j))) {
                    j++;
                }
                if (j == i) {
                    return null;
                }
                part.append(key, i, j);
                i = j;
            }
            parts.add(part.toString());
            while (i < key.length() && (key.charAt(i) == ' ' || key.charAt(i) == '\t')) {
                i++;
            }
            if (i >= key.length()) {
                return parts;
            }
            if (key.charAt(i) != '.') {
                return null;
            }
            i++;
        }
    }

    private static boolean isBareKeyChar(char c) {
        return c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c >= '0' && c <= '9' || c == '_' || c == '-';
    }

    /**
     * Drops a trailing {@code # comment} from a value (outside of quotes).
     */
    private static String stripComment(String value) {
        boolean quoted = false;
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '"') {
                quoted = !quoted;
            } else if (c == '#' && !quoted) {
                return value.substring(0, i);
            }
        }
        return value;
    }

    /**
     * Collects sections, comments and values, then {@link #build()}s the spec.
     */
    public static final class Builder {
        private final List<String> section = new ArrayList<>();
        private final List<String> pendingComments = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, List<String>> sectionComments = new LinkedHashMap<>();

        public Builder() {
        }

        /**
         * Opens a section (dots nest); pending comments become the section's comment.
         */
        public Builder push(String path) {
            section.addAll(Arrays.asList(path.split("\\.")));
            if (!pendingComments.isEmpty()) {
                sectionComments.put(List.copyOf(section), List.copyOf(pendingComments));
                pendingComments.clear();
            }
            return this;
        }

        /**
         * Closes the innermost section.
         */
        public Builder pop() {
            if (section.isEmpty()) {
                throw new IllegalStateException("pop() without a matching push()");
            }
            section.removeLast();
            return this;
        }

        /**
         * Sets the comment of the next value (replacing earlier pending comments).
         */
        public Builder comment(String comment) {
            pendingComments.clear();
            pendingComments.add(comment);
            return this;
        }

        /**
         * Sets the comment lines of the next value (replacing earlier pending comments).
         */
        public Builder comment(String... comment) {
            pendingComments.clear();
            pendingComments.addAll(Arrays.asList(comment));
            return this;
        }

        /**
         * Accepted for the next value; the stand-in has no generated config screen that would show
         * it, so it is not kept.
         */
        public Builder translation(String translationKey) {
            return this;
        }

        /**
         * Defines a boolean value under the current section.
         */
        public BooleanValue define(String path, boolean defaultValue) {
            List<String> full = new ArrayList<>(section);
            full.addAll(Arrays.asList(path.split("\\.")));
            for (ConfigValue<?> value : values) {
                if (value.getPath().equals(full)) {
                    throw new IllegalArgumentException("Config value defined twice: " + String.join(".", full));
                }
            }
            BooleanValue value = new BooleanValue(full, List.copyOf(pendingComments), defaultValue);
            pendingComments.clear();
            values.add(value);
            return value;
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(values, new LinkedHashMap<>(sectionComments));
        }
    }

    /**
     * One value of a spec.
     */
    public abstract static class ConfigValue<T> {
        private final List<String> path;
        private final List<String> comments;
        private final T defaultValue;
        private volatile T value;

        ConfigValue(List<String> path, List<String> comments, T defaultValue) {
            this.path = Collections.unmodifiableList(new ArrayList<>(path));
            this.comments = comments;
            this.defaultValue = defaultValue;
            this.value = defaultValue;
        }

        /**
         * @return the dotted path split into parts, e.g. {@code [menu, show_creative_menu_button]}
         */
        public List<String> getPath() {
            return path;
        }

        public T get() {
            return value;
        }

        /**
         * Sets the value in memory; {@link ModConfigSpec#save()} writes it.
         */
        public void set(T value) {
            if (value == null) {
                throw new NullPointerException("Config value " + String.join(".", path) + " cannot be null");
            }
            this.value = value;
        }

        void reset() {
            value = defaultValue;
        }

        /**
         * Reads the value from its TOML text; text that does not parse keeps the current value.
         */
        void read(String text) {
            T parsed = parse(text);
            if (parsed != null) {
                value = parsed;
            }
        }

        String write() {
            return format(value);
        }

        /**
         * @return the parsed value, or null when {@code text} is not a valid value
         */
        abstract T parse(String text);

        abstract String format(T value);
    }

    /**
     * A true/false value.
     */
    public static final class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, List<String> comments, boolean defaultValue) {
            super(path, comments, defaultValue);
        }

        @Override
        Boolean parse(String text) {
            return switch (text) {
                case "true" -> Boolean.TRUE;
                case "false" -> Boolean.FALSE;
                default -> null;
            };
        }

        @Override
        String format(Boolean value) {
            return value.toString();
        }
    }
}
