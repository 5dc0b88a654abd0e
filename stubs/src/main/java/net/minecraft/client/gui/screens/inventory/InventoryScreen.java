// Stand-in for Minecraft's InventoryScreen (the game is not served by any registry).
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.InventoryMenu;

/** The survival inventory: armour, the player box, 2 x 2 crafting, 27 slots and the hotbar. */
public class InventoryScreen extends AbstractContainerScreen<InventoryMenu> {
    public InventoryScreen(Inventory playerInventory) {
        super(new InventoryMenu(), playerInventory, Component.translatable("container.crafting"));
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xFF555555);
        graphics.fill(leftPos + 1, topPos + 1, leftPos + imageWidth - 1, topPos + imageHeight - 1, 0xFFC6C6C6);
        for (int i = 0; i < 4; i++) {
            slot(graphics, 8, 8 + i * 18);
        }
        // A flat black box in this stub; Minecraft draws the player's model here, and draws the
        // inventory from a texture rather than these filled rectangles.
        graphics.fill(leftPos + 26, topPos + 8, leftPos + 75, topPos + 78, 0xFF000000);
        for (int i = 0; i < 4; i++) {
            slot(graphics, 98 + (i % 2) * 18, 18 + (i / 2) * 18);
        }
        slot(graphics, 154, 28);
        for (int i = 0; i < 27; i++) {
            slot(graphics, 8 + (i % 9) * 18, 84 + (i / 9) * 18);
        }
        for (int i = 0; i < 9; i++) {
            slot(graphics, 8 + i * 18, 142);
        }
        graphics.drawString(font, title, leftPos + 97, topPos + 6, 0x404040, false);
    }

    private void slot(GuiGraphics graphics, int x, int y) {
        graphics.fill(leftPos + x - 1, topPos + y - 1, leftPos + x + 17, topPos + y + 17, 0xFF373737);
        graphics.fill(leftPos + x, topPos + y, leftPos + x + 16, topPos + y + 16, 0xFF8B8B8B);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        return super.mouseClicked(mouseX, mouseY, button);
    }
}
