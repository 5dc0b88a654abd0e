// Stand-in for the NeoForge loader's part of the game: boots a fresh game, finds and constructs the mods.
package host;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.CreativeModeTabRegistry;

/**
 * The loader of the stand-in game. {@link #boot} starts a fresh game (paths, loaded mod ids, the
 * creative tab registry, a new {@link Minecraft}); {@link #loadMods()} then does what NeoForge's
 * loader does for the mods on the class path: finds the {@code @Mod} classes, constructs each with
 * its {@link ModContainer} and mod bus, loads their configs, runs client setup, and starts the JEI
 * stand-in with the {@code @JeiPlugin} classes when "jei" is loaded.
 */
public final class Host {
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";
    private static final String MOD_DESC = "Lnet/neoforged/fml/common/Mod;";
    private static final String JEI_PLUGIN_DESC = "Lmezz/jei/api/JeiPlugin;";
    private static final Pattern MIXIN_CONFIG = Pattern.compile("^\\s*config\\s*=\\s*\"([^\"]+)\"", Pattern.MULTILINE);

    private static Path gameDir;
    private static boolean modsLoaded;
    private static boolean jeiStarted;
    private static final Map<String, ModContainer> CONTAINERS = new LinkedHashMap<>();
    private static final Map<String, IEventBus> BUSES = new LinkedHashMap<>();

    private Host() {
    }

    /**
     * Starts a fresh game: stops a JEI started by the previous boot, forgets the previous mods
     * (their configs are unloaded: defaults, no file),
     * sets {@link FMLPaths} to {@code gameDir} (creating {@code gameDir/config}), the side to the
     * client, the loaded mod ids to {@code loadedMods} plus "minecraft" and "neoforge", clears the
     * creative tab registry and creates a new {@link Minecraft}.
     */
    public static synchronized void boot(Path gameDir, Collection<String> loadedMods) {
        if (jeiStarted) {
            jeiStarted = false;
            JeiHost.stop();
        }
        for (ModContainer container : CONTAINERS.values()) {
            for (ModConfig config : container.getConfigs()) {
                config.getSpec().unload();
            }
        }
        CONTAINERS.clear();
        BUSES.clear();
        modsLoaded = false;

        FMLEnvironment.dist = Dist.CLIENT;
        FMLPaths.loadAbsolutePaths(gameDir);
        Host.gameDir = FMLPaths.GAMEDIR.get();
        Set<String> ids = new LinkedHashSet<>(loadedMods);
        ids.add("minecraft");
        ids.add("neoforge");
        ModList.setLoadedMods(ids);
        CreativeModeTabRegistry.clear();
        new Minecraft();
    }

    /**
     * Loads the mods of the class path, once per {@link #boot}: scans every class-path root that
     * holds {@code META-INF/neoforge.mods.toml}, constructs each {@code @Mod} class with
     * {@code (ModContainer, IEventBus)} (its id is added to the {@link ModList}), loads each
     * registered config from {@code <gameDir>/config/<file>}, posts {@link FMLClientSetupEvent} on
     * each mod bus (client only) and runs the enqueued work, then, when "jei" is loaded, calls
     * {@link JeiHost#start(List)} with the {@code @JeiPlugin} classes.
     */
    public static synchronized void loadMods() {
        if (gameDir == null) {
            throw new IllegalStateException("Host.boot must run before Host.loadMods");
        }
        if (modsLoaded) {
            throw new IllegalStateException("Mods are already loaded; boot again first");
        }
        modsLoaded = true;

        Scan scan = scanClassPath();

        for (Class<?> modClass : scan.mods) {
            String modId = modClass.getAnnotation(Mod.class).value();
            if (CONTAINERS.containsKey(modId)) {
                throw new IllegalStateException("Two @Mod classes for mod id " + modId);
            }
            ModContainer container = new ModContainer(modId);
            IEventBus bus = BusBuilder.builder().build();
            CONTAINERS.put(modId, container);
            BUSES.put(modId, bus);
            ModList.addLoadedMod(modId);
            construct(modClass, container, bus);
        }

        for (ModContainer container : CONTAINERS.values()) {
            for (ModConfig config : container.getConfigs()) {
                config.getSpec().load(FMLPaths.CONFIGDIR.get().resolve(config.getFileName()));
            }
        }

        if (FMLEnvironment.dist.isClient()) {
            for (IEventBus bus : BUSES.values()) {
                FMLClientSetupEvent event = new FMLClientSetupEvent();
                bus.post(event);
                event.runEnqueuedWork();
            }
        }

        if (ModList.get().isLoaded("jei")) {
            jeiStarted = true;
            JeiHost.start(List.copyOf(scan.jeiPlugins));
        }
    }

    /**
     * Opens a mod's config screen as the mod list does: the mod's registered
     * {@link IConfigScreenFactory} builds it with the current screen as parent, and it becomes the
     * current screen.
     *
     * @return the opened screen
     */
    public static Screen openModConfig(String modId) {
        ModContainer container = CONTAINERS.get(modId);
        if (container == null) {
            throw new IllegalArgumentException("Mod not loaded: " + modId);
        }
        IConfigScreenFactory factory = container.getCustomExtension(IConfigScreenFactory.class)
                .orElseThrow(() -> new IllegalStateException("Mod " + modId + " has no config screen factory"));
        Minecraft minecraft = Minecraft.getInstance();
        Screen screen = factory.createScreen(container, minecraft.screen);
        minecraft.setScreen(screen);
        return screen;
    }

    private static void construct(Class<?> modClass, ModContainer container, IEventBus bus) {
        Constructor<?> constructor;
        try {
            constructor = modClass.getDeclaredConstructor(ModContainer.class, IEventBus.class);
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException("@Mod class " + modClass.getName()
                    + " has no constructor (ModContainer, IEventBus)", e);
        }
        try {
            constructor.setAccessible(true);
            constructor.newInstance(container, bus);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException re) {
                throw re;
            }
            if (cause instanceof Error err) {
                throw err;
            }
            throw new IllegalStateException("Constructing " + modClass.getName() + " failed", cause);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot construct " + modClass.getName(), e);
        }
    }

    private record Scan(List<Class<?>> mods, List<Class<?>> jeiPlugins) {
    }

    /**
     * Reads the class files of every root holding {@code META-INF/neoforge.mods.toml} with ASM and
     * loads only those carrying {@code @Mod} or {@code @JeiPlugin}. Classes in the mixin packages
     * (those the root's mixin configs name, and any package with a segment "mixin" or "mixins")
     * are not even read.
     */
    private static Scan scanClassPath() {
        ClassLoader loader = Host.class.getClassLoader();
        Set<String> modNames = new TreeSet<>();
        Set<String> pluginNames = new TreeSet<>();
        try {
            Enumeration<URL> tomls = loader.getResources(MODS_TOML);
            while (tomls.hasMoreElements()) {
                try (Root root = Root.of(tomls.nextElement())) {
                    Set<String> mixinPackages = mixinPackages(root);
                    for (String entry : root.classEntries()) {
                        String className = entry.substring(0, entry.length() - ".class".length()).replace('/', '.');
                        if (inMixinPackage(className, mixinPackages)) {
                            continue;
                        }
                        Set<String> annotations = annotationsOf(root.read(entry));
                        if (annotations.contains(MOD_DESC)) {
                            modNames.add(className);
                        }
                        if (annotations.contains(JEI_PLUGIN_DESC)) {
                            pluginNames.add(className);
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Scanning the class path for mods failed", e);
        }
        return new Scan(load(modNames, loader, true), load(pluginNames, loader, false));
    }

    private static List<Class<?>> load(Set<String> names, ClassLoader loader, boolean initialize) {
        List<Class<?>> classes = new ArrayList<>();
        for (String name : names) {
            try {
                classes.add(Class.forName(name, initialize, loader));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("Scanned class not loadable: " + name, e);
            }
        }
        classes.sort(Comparator.comparing(Class::getName));
        return classes;
    }

    private static Set<String> annotationsOf(byte[] classBytes) {
        Set<String> found = new LinkedHashSet<>();
        new ClassReader(classBytes).accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                found.add(descriptor);
                return null;
            }
        }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
        return found;
    }

    private static Set<String> mixinPackages(Root root) throws IOException {
        Set<String> packages = new LinkedHashSet<>();
        String toml = new String(root.read(MODS_TOML), StandardCharsets.UTF_8);
        Matcher m = MIXIN_CONFIG.matcher(toml);
        while (m.find()) {
            String configName = m.group(1);
            if (!root.exists(configName)) {
                continue;
            }
            try (Reader reader = new InputStreamReader(new ByteArrayInputStream(root.read(configName)),
                    StandardCharsets.UTF_8)) {
                JsonElement json = JsonParser.parseReader(reader);
                if (json.isJsonObject()) {
                    JsonObject obj = json.getAsJsonObject();
                    if (obj.has("package")) {
                        packages.add(obj.get("package").getAsString());
                    }
                }
            } catch (RuntimeException e) {
                throw new IllegalStateException("Malformed mixin config " + configName, e);
            }
        }
        return packages;
    }

    private static boolean inMixinPackage(String className, Set<String> mixinPackages) {
        for (String pkg : mixinPackages) {
            if (className.startsWith(pkg + ".")) {
                return true;
            }
        }
        String[] parts = className.split("\\.");
        for (int i = 0; i < parts.length - 1; i++) {
            if (parts[i].equals("mixin") || parts[i].equals("mixins")) {
                return true;
            }
        }
        return false;
    }

    /**
     * A class-path root (directory or jar) read without class loading.
     */
    private interface Root extends AutoCloseable {
        List<String> classEntries() throws IOException;

        boolean exists(String entry);

        byte[] read(String entry) throws IOException;

        @Override
        void close() throws IOException;

        /**
         * @param tomlUrl the URL of {@code META-INF/neoforge.mods.toml} inside the root
         */
        static Root of(URL tomlUrl) throws IOException {
            switch (tomlUrl.getProtocol()) {
                case "file" -> {
                    Path toml;
                    try {
                        toml = Path.of(tomlUrl.toURI());
                    } catch (URISyntaxException e) {
                        throw new IOException("Bad class-path URL " + tomlUrl, e);
                    }
                    return new DirRoot(toml.getParent().getParent());
                }
                case "jar" -> {
                    JarURLConnection connection = (JarURLConnection) tomlUrl.openConnection();
                    Path jar;
                    try {
                        jar = Path.of(connection.getJarFileURL().toURI());
                    } catch (URISyntaxException e) {
                        throw new IOException("Bad class-path URL " + tomlUrl, e);
                    }
                    return new JarRoot(new JarFile(jar.toFile()));
                }
                default -> throw new IOException("Unsupported class-path root " + tomlUrl);
            }
        }
    }

    private record DirRoot(Path dir) implements Root {
        @Override
        public List<String> classEntries() throws IOException {
            List<String> entries = new ArrayList<>();
            try (Stream<Path> files = Files.walk(dir)) {
                files.filter(p -> Files.isRegularFile(p) && p.getFileName().toString().endsWith(".class"))
                        .map(p -> dir.relativize(p).toString().replace(p.getFileSystem().getSeparator(), "/"))
                        .filter(Host::isOrdinaryClass)
                        .sorted()
                        .forEach(entries::add);
            }
            return entries;
        }

        @Override
        public boolean exists(String entry) {
            return Files.isRegularFile(dir.resolve(entry));
        }

        @Override
        public byte[] read(String entry) throws IOException {
            return Files.readAllBytes(dir.resolve(entry));
        }

        @Override
        public void close() {
        }
    }

    private record JarRoot(JarFile jar) implements Root {
        @Override
        public List<String> classEntries() {
            return jar.stream()
                    .filter(e -> !e.isDirectory() && e.getName().endsWith(".class"))
                    .map(ZipEntry::getName)
                    .filter(Host::isOrdinaryClass)
                    .sorted()
                    .toList();
        }

        @Override
        public boolean exists(String entry) {
            return jar.getEntry(entry) != null;
        }

        @Override
        public byte[] read(String entry) throws IOException {
            ZipEntry e = jar.getEntry(entry);
            if (e == null) {
                throw new IOException("No entry " + entry + " in " + jar.getName());
            }
            try (InputStream in = jar.getInputStream(e)) {
                return in.readAllBytes();
            }
        }

        @Override
        public void close() throws IOException {
            jar.close();
        }
    }

    private static boolean isOrdinaryClass(String entry) {
        return !entry.startsWith("META-INF/") && !entry.endsWith("module-info.class")
                && !entry.endsWith("package-info.class");
    }
}
