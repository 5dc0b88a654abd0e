// Stand-in for JEI's IIngredientListOverlayContents (JEI is not served by any registry).
package mezz.jei.gui.overlay.ingredients;

import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.common.util.ImmutablePoint2i;
import mezz.jei.common.util.ImmutableRect2i;
import mezz.jei.gui.input.IClickableIngredientInternal;
import mezz.jei.gui.input.IDraggableIngredientInternal;
import mezz.jei.gui.input.IUserInputHandler;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

import org.jetbrains.annotations.Nullable;

/** What the ingredient list overlay shows in its area; the overlay delegates to it. */
public interface IIngredientListOverlayContents {
    /** The area the contents occupy, EMPTY until they have been laid out. */
    ImmutableRect2i getBackgroundArea();

    void updateBounds(ImmutableRect2i availableArea, Set<ImmutableRect2i> guiExclusionAreas, @Nullable ImmutablePoint2i mouseExclusionPoint);

    void draw(Minecraft minecraft, GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTicks);

    void drawOnForeground(GuiGraphics guiGraphics, int mouseX, int mouseY);

    void drawTooltips(Minecraft minecraft, GuiGraphics guiGraphics, int mouseX, int mouseY);

    IUserInputHandler createInputHandler();

    Stream<IClickableIngredientInternal<?>> getIngredientUnderMouse(double mouseX, double mouseY);

    Stream<IDraggableIngredientInternal<?>> getDraggableIngredientUnderMouse(double mouseX, double mouseY);

    <T> List<T> getVisibleIngredients(IIngredientType<T> ingredientType);
}
