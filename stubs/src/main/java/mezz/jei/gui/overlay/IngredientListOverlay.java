// Stand-in for JEI's IngredientListOverlay (JEI is not served by any registry).
package mezz.jei.gui.overlay;

import java.util.List;
import java.util.stream.Stream;

import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.gui.input.IClickableIngredientInternal;
import mezz.jei.gui.input.IDraggableIngredientInternal;
import mezz.jei.gui.input.IUserInputHandler;
import mezz.jei.gui.overlay.ingredients.IIngredientListOverlayContents;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

/** JEI's ingredient list beside a container screen; draws and answers through its contents. */
public class IngredientListOverlay {
    private final IIngredientListOverlayContents contents;

    public IngredientListOverlay(IIngredientListOverlayContents contents) {
        this.contents = contents;
    }

    /**
     * The stub draws every time it is called. JEI's overlay first checks that the ingredient list
     * is displayed, and this stub never does.
     */
    public void drawForeground(Minecraft minecraft, GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTicks) {
        contents.draw(minecraft, guiGraphics, mouseX, mouseY, partialTicks);
    }

    public void drawOnForeground(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        contents.drawOnForeground(guiGraphics, mouseX, mouseY);
    }

    public void drawTooltips(Minecraft minecraft, GuiGraphics guiGraphics, int mouseX, int mouseY) {
        contents.drawTooltips(minecraft, guiGraphics, mouseX, mouseY);
    }

    public IUserInputHandler createInputHandler() {
        return contents.createInputHandler();
    }

    public Stream<IClickableIngredientInternal<?>> getIngredientUnderMouse(double mouseX, double mouseY) {
        return contents.getIngredientUnderMouse(mouseX, mouseY);
    }

    public Stream<IDraggableIngredientInternal<?>> getDraggableIngredientUnderMouse(double mouseX, double mouseY) {
        return contents.getDraggableIngredientUnderMouse(mouseX, mouseY);
    }

    public <T> List<T> getVisibleIngredients(IIngredientType<T> ingredientType) {
        return contents.getVisibleIngredients(ingredientType);
    }
}
