// Stand-in for JEI's own hooks into the game (JEI is not served by any registry).
package host;

import com.mojang.blaze3d.platform.InputConstants;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.runtime.IJeiRuntime;
import mezz.jei.common.input.IInternalKeyMappings;
import mezz.jei.common.util.ImmutableRect2i;
import mezz.jei.gui.filter.FilterTextSource;
import mezz.jei.gui.ingredients.IngredientFilter;
import mezz.jei.gui.input.IUserInputHandler;
import mezz.jei.gui.input.UserInput;
import mezz.jei.gui.overlay.IngredientListOverlay;
import mezz.jei.gui.overlay.ingredients.IngredientGridWithNavigation;
import mezz.jei.library.ingredients.IngredientManager;
import mezz.jei.library.runtime.JeiRuntime;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * What JEI does in the game through its event hooks: starts its runtime and hands it to the
 * plugins, shows the ingredient list beside container screens, and takes mouse input over it.
 * The ingredient list is the display items of the creative tabs, each item once.
 * A click is taken on press (a simulated input asks whether a handler wants it) and carried out on
 * release (the handler that took the press gets the real input), as JEI does.
 */
public final class JeiHost {
    private static final int MARGIN = 4;
    private static final int SEARCH_HEIGHT = 16;
    private static final IInternalKeyMappings KEY_MAPPINGS = new IInternalKeyMappings() {
    };

    private static FilterTextSource filterText;
    private static IngredientGridWithNavigation grid;
    private static IngredientListOverlay overlay;
    private static IJeiRuntime runtime;
    private static List<IModPlugin> plugins = List.of();
    private static IUserInputHandler inputHandler;
    private static final Map<Integer, IUserInputHandler> pressed = new HashMap<>();

    private JeiHost() {
    }

    /**
     * Builds the filter, grid, overlay and runtime, creates each plugin (public no-arg
     * constructor) and calls {@code onRuntimeAvailable}. A running JEI is stopped first.
     */
    public static void start(List<Class<?>> pluginClasses) {
        stop();
        List<IModPlugin> created = new ArrayList<>();
        for (Class<?> pluginClass : pluginClasses) {
            if (!IModPlugin.class.isAssignableFrom(pluginClass)) {
                throw new IllegalStateException("@JeiPlugin class is not an IModPlugin: " + pluginClass.getName());
            }
            try {
                created.add((IModPlugin) pluginClass.getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create JEI plugin " + pluginClass.getName(), e);
            }
        }

        filterText = new FilterTextSource();
        IngredientManager ingredientManager = new IngredientManager();
        IngredientFilter filter = new IngredientFilter(filterText, ingredientManager, JeiHost::registeredItems);
        grid = new IngredientGridWithNavigation(filter, filterText);
        overlay = new IngredientListOverlay(grid);
        inputHandler = overlay.createInputHandler();
        runtime = new JeiRuntime(ingredientManager, filterText::getFilterText);
        plugins = List.copyOf(created);
        for (IModPlugin plugin : plugins) {
            plugin.onRuntimeAvailable(runtime);
        }
    }

    /**
     * Calls {@code onRuntimeUnavailable} on each plugin; JEI then draws and takes nothing. Does
     * nothing when JEI is not running. The last overlay stays reachable through {@link #overlay()}.
     */
    public static void stop() {
        if (runtime == null) {
            return;
        }
        runtime = null;
        pressed.clear();
        for (IModPlugin plugin : plugins) {
            plugin.onRuntimeUnavailable();
        }
        plugins = List.of();
    }

    /** Types into JEI's search box (replaces its text). */
    public static void setSearchText(String text) {
        if (filterText == null) {
            throw new IllegalStateException("JEI has not started");
        }
        filterText.setFilterText(text);
    }

    /** The overlay of the last start, or null before any. */
    public static IngredientListOverlay overlay() {
        return overlay;
    }

    /**
     * Draws JEI over the current frame when the current screen is a container screen: the
     * ingredient list fills the space right of the container image (less a margin), above the
     * search box at the bottom; tooltips last.
     */
    public static void render(GuiGraphics graphics, int mouseX, int mouseY) {
        Minecraft minecraft = Minecraft.getInstance();
        if (!(activeScreen() instanceof AbstractContainerScreen<?> screen)) {
            return;
        }
        int left = intField(screen, "leftPos") + intField(screen, "imageWidth") + MARGIN;
        int width = Math.max(0, screen.width - MARGIN - left);
        ImmutableRect2i search = new ImmutableRect2i(left, screen.height - MARGIN - SEARCH_HEIGHT, width, SEARCH_HEIGHT);
        ImmutableRect2i area = new ImmutableRect2i(left, MARGIN, width, Math.max(0, search.getY() - 2 - MARGIN));

        grid.updateBounds(area, Set.of(), null);
        overlay.drawForeground(minecraft, graphics, mouseX, mouseY, 0f);
        overlay.drawOnForeground(graphics, mouseX, mouseY);
        drawSearchBox(minecraft, graphics, search);
        overlay.drawTooltips(minecraft, graphics, mouseX, mouseY);
    }

    /** A mouse press: true when a JEI handler takes it (its action runs on release). */
    public static boolean mouseClicked(double mouseX, double mouseY, int button) {
        Screen screen = activeScreen();
        if (screen == null) {
            return false;
        }
        UserInput input = new UserInput(InputConstants.Type.MOUSE.getOrCreate(button), mouseX, mouseY, true);
        Optional<IUserInputHandler> taker = inputHandler.handleUserInput(screen, input, KEY_MAPPINGS);
        taker.ifPresent(handler -> pressed.put(button, handler));
        return taker.isPresent();
    }

    /** A mouse release: true when JEI took the press of this button; its handler then acts. */
    public static boolean mouseReleased(double mouseX, double mouseY, int button) {
        IUserInputHandler handler = pressed.remove(button);
        Screen screen = activeScreen();
        if (handler == null || screen == null) {
            return false;
        }
        UserInput input = new UserInput(InputConstants.Type.MOUSE.getOrCreate(button), mouseX, mouseY, false);
        handler.handleUserInput(screen, input, KEY_MAPPINGS);
        return true;
    }

    /** A wheel turn: true when a JEI handler takes it. */
    public static boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (activeScreen() == null) {
            return false;
        }
        return inputHandler.handleMouseScrolled(mouseX, mouseY, scrollX, scrollY).isPresent();
    }

    /** The current screen when JEI runs and shows its list there, else null. */
    private static Screen activeScreen() {
        Screen screen = Minecraft.getInstance().screen;
        return runtime != null && screen instanceof AbstractContainerScreen<?> ? screen : null;
    }

    private static void drawSearchBox(Minecraft minecraft, GuiGraphics graphics, ImmutableRect2i box) {
        if (box.isEmpty()) {
            return;
        }
        int x0 = box.getX();
        int y0 = box.getY();
        int x1 = x0 + box.getWidth();
        int y1 = y0 + box.getHeight();
        graphics.fill(x0, y0, x1, y1, 0xFFA0A0A0);
        graphics.fill(x0 + 1, y0 + 1, x1 - 1, y1 - 1, 0xFF000000);
        graphics.enableScissor(x0 + 1, y0 + 1, x1 - 1, y1 - 1);
        graphics.drawString(minecraft.font, Component.literal(filterText.getFilterText()), x0 + 4, y0 + (box.getHeight() - 8) / 2, 0xFFE0E0E0, false);
        graphics.disableScissor();
    }

    /** JEI's ingredient list: one stack of every registered item, in registration order. */
    private static List<ItemStack> registeredItems() {
        List<ItemStack> items = new ArrayList<>();
        for (Item item : BuiltInRegistries.ITEM) {
            items.add(new ItemStack(item));
        }
        return items;
    }

    /** Reads a protected int field of AbstractContainerScreen (leftPos, imageWidth). */
    private static int intField(AbstractContainerScreen<?> screen, String name) {
        try {
            Field field = AbstractContainerScreen.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.getInt(screen);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("AbstractContainerScreen has no int field " + name, e);
        }
    }
}
