/*
 * Connects JEI's ingredient overlay to TabBrowserController, which renders, hit-tests and handles
 * input for the tab browser. The runtime is static state that CtoJeiPlugin sets and clears. The
 * render, tooltip, active-check and input paths first call configureBrowser, which pushes the
 * current JEI filter text and client config flags into the controller, so config changes apply on
 * the next call. Stacks under the mouse or visible in the browser are wrapped as JEI ingredient
 * elements, and stacks JEI will not type are left out.
 */
package com.welroza.tab_organizer.client.compat;

import com.mojang.blaze3d.platform.InputConstants;
import com.welroza.tab_organizer.client.browser.BrowserItemBounds;
import com.welroza.tab_organizer.client.browser.BrowserRect;
import com.welroza.tab_organizer.client.browser.TabBrowserController;
import com.welroza.tab_organizer.client.browser.TabBrowserOptions;
import com.welroza.tab_organizer.client.config.ClientConfig;

import java.util.Optional;
import java.util.stream.Stream;

import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.runtime.IIngredientManager;
import mezz.jei.api.runtime.IJeiRuntime;
import mezz.jei.common.input.IInternalKeyMappings;
import mezz.jei.common.util.ImmutableRect2i;
import mezz.jei.gui.input.ClickableIngredientInternal;
import mezz.jei.gui.input.DraggableIngredientInternal;
import mezz.jei.gui.input.IClickableIngredientInternal;
import mezz.jei.gui.input.IDraggableIngredientInternal;
import mezz.jei.gui.input.IUserInputHandler;
import mezz.jei.gui.input.UserInput;
import mezz.jei.gui.overlay.elements.IElement;
import mezz.jei.gui.overlay.elements.IngredientElement;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JeiBrowserAdapter {
    @Nullable
    private static IJeiRuntime runtime;
    private static ImmutableRect2i availableArea = ImmutableRect2i.EMPTY;

    /**
     * Returning this handler marks the event as handled, while an empty result leaves it to JEI's
     * other handlers.
     */
    private static final IUserInputHandler INPUT_HANDLER = new IUserInputHandler() {
        @NotNull
        @Override
        public Optional<IUserInputHandler> handleMouseScrolled(
                double mouseX,
                double mouseY,
                double scrollDeltaX,
                double scrollDeltaY
        ) {
            configureBrowser();
            // Only the vertical scroll delta is forwarded; horizontal scrolling is ignored.
            return TabBrowserController.handleMouseScrolled(mouseX, mouseY, scrollDeltaY)
                    ? Optional.of(this)
                    : Optional.empty();
        }

        @NotNull
        @Override
        public Optional<IUserInputHandler> handleUserInput(
                @NotNull Screen screen,
                @NotNull UserInput input,
                @NotNull IInternalKeyMappings keyBindings
        ) {
            configureBrowser();
            if (!TabBrowserController.isBrowserActive()) {
                return Optional.empty();
            }
            // Only mouse button 0 goes to the browser. The simulate flag is passed through
            // unchanged, and keys and other buttons return empty.
            if (input.getKey().getType() == InputConstants.Type.MOUSE && input.getKey().getValue() == 0) {
                return TabBrowserController.handleMouseClick(input.getMouseX(), input.getMouseY(), input.isSimulate())
                        ? Optional.of(this)
                        : Optional.empty();
            }
            return Optional.empty();
        }
    };

    private JeiBrowserAdapter() {
    }

    public static void setRuntime(@Nullable IJeiRuntime runtime) {
        JeiBrowserAdapter.runtime = runtime;
    }

    /**
     * Reconfigures first, so the answer reflects the current config. Without a runtime it is
     * always false.
     */
    public static boolean isBrowserActive() {
        configureBrowser();
        return runtime != null && TabBrowserController.isBrowserActive();
    }

    public static void setAvailableArea(ImmutableRect2i area) {
        availableArea = area;
    }

    public static void render(
            Minecraft minecraft,
            GuiGraphics graphics,
            ImmutableRect2i backgroundArea,
            ImmutableRect2i contentArea,
            int mouseX,
            int mouseY
    ) {
        configureBrowser();
        TabBrowserController.render(
                minecraft,
                graphics,
                toBrowserRect(backgroundArea),
                toBrowserRect(contentArea),
                mouseX,
                mouseY
        );
    }

    public static void renderTooltips(Minecraft minecraft, GuiGraphics graphics, int mouseX, int mouseY) {
        configureBrowser();
        TabBrowserController.renderTooltips(minecraft, graphics, mouseX, mouseY);
    }

    public static IUserInputHandler inputHandler() {
        return INPUT_HANDLER;
    }

    public static Stream<IClickableIngredientInternal<?>> getIngredientUnderMouse(double mouseX, double mouseY) {
        if (runtime == null) {
            return Stream.empty();
        }
        // Each bounds entry is wrapped for JEI. Entries that JEI cannot turn into an element drop
        // out of the stream.
        return TabBrowserController.getItemUnderMouse(mouseX, mouseY)
                .map(JeiBrowserAdapter::createClickable)
                .flatMap(Optional::stream);
    }

    public static Stream<IDraggableIngredientInternal<?>> getDraggableIngredientUnderMouse(
            double mouseX,
            double mouseY
    ) {
        if (runtime == null) {
            return Stream.empty();
        }
        return TabBrowserController.getItemUnderMouse(mouseX, mouseY)
                .map(JeiBrowserAdapter::createDraggable)
                .flatMap(Optional::stream);
    }

    @SuppressWarnings("unchecked")
    public static <T> Stream<T> getVisibleIngredients(IIngredientType<T> ingredientType) {
        // The identity check guarantees T is ItemStack, which the unchecked cast relies on.
        if (runtime == null || ingredientType != VanillaTypes.ITEM_STACK) {
            return Stream.empty();
        }
        return TabBrowserController.getVisibleItems()
                .filter(stack -> createElement(stack).isPresent())
                .map(stack -> (T) stack);
    }

    /**
     * The browser is enabled only with a runtime and the config flag set. The CTL layout and
     * subtab flags also need CTL loaded and ENABLE_CTL_IN_JEI on, and subtabs additionally need
     * CtlCompat.areSubtabsEnabled. For example, when CTL is absent, both CTL flags are false
     * whatever the config says.
     */
    private static void configureBrowser() {
        boolean ctl = CtlCompat.isLoaded();
        boolean ctlEnabled = ctl && ClientConfig.ENABLE_CTL_IN_JEI.get();
        if (runtime != null) {
            // The filter text is copied before configure, so the controller sees the new text in
            // the same call.
            TabBrowserController.setFilterText(runtime.getIngredientFilter().getFilterText());
        }
        TabBrowserController.configure(new TabBrowserOptions(
                runtime != null && ClientConfig.ENABLE_JEI_TAB_BROWSER.get(),
                ClientConfig.SHOW_GAPS_IN_JEI.get(),
                ctlEnabled && ClientConfig.ENABLE_CTL_LAYOUTS_IN_JEI.get(),
                ctlEnabled && ClientConfig.SHOW_CTL_SUBTABS_IN_JEI.get() && CtlCompat.areSubtabsEnabled()
        ));
    }

    private static Optional<IClickableIngredientInternal<?>> createClickable(BrowserItemBounds item) {
        return createElement(item.stack())
                .map(element -> new ClickableIngredientInternal(
                        element,
                        item.bounds()::contains,
                        true,
                        true
                ));
    }

    private static Optional<IDraggableIngredientInternal<?>> createDraggable(BrowserItemBounds item) {
        BrowserRect bounds = item.bounds();
        return createElement(item.stack())
                .map(element -> new DraggableIngredientInternal(
                        element,
                        new ImmutableRect2i(bounds.x(), bounds.y(), bounds.width(), bounds.height())
                ));
    }

    private static Optional<IElement<ItemStack>> createElement(ItemStack stack) {
        if (runtime == null) {
            return Optional.empty();
        }
        IIngredientManager ingredientManager = runtime.getIngredientManager();
        // Empty when JEI's ingredient manager rejects the stack.
        return ingredientManager.createTypedIngredient(VanillaTypes.ITEM_STACK, stack, false)
                .map(IngredientElement::new);
    }

    private static BrowserRect toBrowserRect(ImmutableRect2i rect) {
        // A null or empty JEI rectangle becomes BrowserRect.EMPTY.
        return rect == null || rect.isEmpty()
                ? BrowserRect.EMPTY
                : new BrowserRect(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
    }
}
