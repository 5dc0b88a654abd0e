package com.welroza.tab_organizer.client.compat;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;

import org.slf4j.Logger;

/**
 * Optional bridge for the Creative Tab Layouts query API.
 *
 * <p>CTL is reached only through reflection, and only after a loaded-mod check. Its API answers in
 * plain JDK types (Boolean, int[] sizes, lists of ids, pages and sections as maps), which are turned
 * into the views below.
 */
public final class CtlCompat {

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String CTL_MOD_ID = "tab_layouts";
    private static final String CTL_API_CLASS = "com.welroza.tab_layouts.api.CtlApiExtensions";

    private static boolean initialized;
    private static Method isTabControlledMethod;
    /** CTL's API methods by name, looked up once. */
    private static final Map<String, Method> METHODS = new HashMap<>();
    /** Names of the calls whose failure was already logged. */
    private static final Set<String> FAILED_CALLS = new HashSet<>();

    private CtlCompat() {
    }

    public static boolean isLoaded() {
        return ModList.get().isLoaded(CTL_MOD_ID);
    }

    public static boolean isTabControlled(ResourceLocation tabId) {
        // A null id or an absent CTL answers false without touching reflection.
        if (tabId == null || !isLoaded()) {
            return false;
        }

        initialize();
        if (isTabControlledMethod == null) {
            return false;
        }
        try {
            Object result = isTabControlledMethod.invoke(null, tabId);
            // A null or non-Boolean result counts as not controlled.
            return result instanceof Boolean controlled && controlled;
        } catch (ReflectiveOperationException | LinkageError exception) {
            LOGGER.warn("Failed to query CTL control state for creative tab {}", tabId, exception);
            return false;
        }
    }

    public static boolean areSubtabsEnabled() {
        return call("areSubtabsEnabled", Boolean.TRUE::equals).orElse(false);
    }

    public static boolean isSubtab(ResourceLocation tabId) {
        return call("isSubtab", Boolean.TRUE::equals, tabId).orElse(false);
    }

    /** The group holding the tab, as parent or as subtab; CTL answers its ids, parent first. */
    public static Optional<SubtabGroupView> getSubtabGroup(ResourceLocation tabId) {
        return call("getSubtabGroup", result -> {
            List<?> ids = (List<?>) result;
            return ids.isEmpty() ? null : new SubtabGroupView((ResourceLocation) ids.getFirst(),
                    ids.subList(1, ids.size()).stream().map(ResourceLocation.class::cast).toList());
        }, tabId);
    }

    /** CTL's pages for the tab's items; each page and section comes as a map keyed by field name. */
    public static Optional<TabView> getTabView(ResourceLocation tabId, RegistryAccess registryAccess, List<ItemStack> items) {
        return call("getTabView", result -> {
            List<PageView> pages = new ArrayList<>();
            for (Object element : (List<?>) result) {
                Map<?, ?> page = (Map<?, ?>) element;
                List<SectionView> sections = ((List<?>) page.get("sections")).stream()
                        .map(section -> (Map<?, ?>) section)
                        .map(section -> new SectionView((ResourceLocation) section.get("id"),
                                (Component) section.get("title"), stacks(section.get("items"))))
                        .toList();
                pages.add(new PageView((ResourceLocation) page.get("id"), pages.size(), (Component) page.get("title"),
                        Boolean.TRUE.equals(page.get("overview")), stacks(page.get("entries")), sections));
            }
            return new TabView(tabId, List.copyOf(pages));
        }, tabId, registryAccess, items);
    }

    public static Size getPreferredHeaderSize() {
        return call("getPreferredHeaderSize", CtlCompat::size).orElse(Size.EMPTY);
    }

    public static Size getPreferredBannerSize() {
        return call("getPreferredBannerSize", CtlCompat::size).orElse(Size.EMPTY);
    }

    /** True when CTL drew the header; otherwise the caller draws its own. */
    public static boolean renderSectionHeader(GuiGraphics graphics, ResourceLocation tabId, int pageIndex, ResourceLocation sectionId,
            int x, int y, int width, int height, boolean hovered, int mouseX, int mouseY, boolean selected) {
        return call("renderSectionHeader", Boolean.TRUE::equals,
                graphics, tabId, pageIndex, sectionId, x, y, width, height, hovered, mouseX, mouseY, selected).orElse(false);
    }

    /** True when CTL drew the page's banner. */
    public static boolean renderPageBanner(GuiGraphics graphics, ResourceLocation tabId, int pageIndex,
            int x, int y, int width, int height, boolean hovered, int mouseX, int mouseY, boolean selected) {
        return call("renderPageBanner", Boolean.TRUE::equals,
                graphics, tabId, pageIndex, x, y, width, height, hovered, mouseX, mouseY, selected).orElse(false);
    }

    /**
     * Calls CTL's static method and converts a non-null answer. Empty when CTL is absent, the
     * method is missing, or the call or the conversion fails; each failing call is logged once.
     */
    private static <T> Optional<T> call(String name, Function<Object, T> convert, Object... args) {
        if (!isLoaded()) {
            return Optional.empty();
        }
        initialize();
        Method method = METHODS.get(name);
        if (method == null) {
            return Optional.empty();
        }
        try {
            return Optional.ofNullable(method.invoke(null, args)).map(convert);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError exception) {
            if (FAILED_CALLS.add(name)) {
                LOGGER.warn("Failed to call CTL's {}", name, exception);
            }
            return Optional.empty();
        }
    }

    private static List<ItemStack> stacks(Object list) {
        return ((List<?>) list).stream().map(ItemStack.class::cast).toList();
    }

    /** CTL gives a size as {width, height}. */
    private static Size size(Object result) {
        int[] size = (int[]) result;
        return new Size(size[0], size[1]);
    }

    private static void initialize() {
        if (initialized) {
            return;
        }
        // Set before the lookup so a failed load is tried and logged only once; afterwards the
        // method stays null and every query answers false.
        initialized = true;
        try {
            // Passing false loads the class without running its static initializers.
            Class<?> apiClass = Class.forName(CTL_API_CLASS, false, CtlCompat.class.getClassLoader());
            for (Method method : apiClass.getMethods()) {
                METHODS.put(method.getName(), method);
            }
            isTabControlledMethod = apiClass.getMethod("isTabControlled", ResourceLocation.class);
        } catch (ReflectiveOperationException | LinkageError exception) {
            LOGGER.warn("Creative Tab Layouts is installed, but its query API could not be loaded", exception);
        }
    }

    public record SubtabGroupView(ResourceLocation parentId, List<ResourceLocation> subtabs) {}

    public record TabView(ResourceLocation id, List<PageView> pages) {
        public int pageCount() {
            return pages.size();
        }

        public boolean isEmpty() {
            return pages.isEmpty();
        }
    }

    /** An overview page shows CTL's banner; other pages show direct entries, then sections. */
    public record PageView(ResourceLocation id, int index, Component title, boolean isOverview,
            List<ItemStack> entries, List<SectionView> sections) {
        public boolean hasDirectEntries() {
            return !entries.isEmpty();
        }
    }

    public record SectionView(ResourceLocation id, Component title, List<ItemStack> items) {}

    public record Size(int width, int height) {
        public static final Size EMPTY = new Size(0, 0);

        public boolean isEmpty() {
            return width <= 0 || height <= 0;
        }
    }
}
