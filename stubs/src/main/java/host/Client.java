// Stand-in for the game's frame and input loop: JEI's overlay sees input before the current screen,
// as its event hooks do in the game.
package host;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;

public final class Client {
    private static double mouseX;
    private static double mouseY;
    private static int heldButton = -1;
    private static boolean jeiHasPress;

    private Client() {
    }

    /** Draws the current screen, then JEI's overlay beside it, at the last mouse position. */
    public static GuiGraphics frame() {
        Minecraft minecraft = Minecraft.getInstance();
        GuiGraphics graphics = new GuiGraphics(minecraft);
        Screen screen = minecraft.screen;
        if (screen != null) {
            screen.render(graphics, (int) mouseX, (int) mouseY, 0.0F);
        }
        JeiHost.render(graphics, (int) mouseX, (int) mouseY);
        graphics.flush();
        return graphics;
    }

    public static void move(double x, double y) {
        mouseX = x;
        mouseY = y;
    }

    public static void press(double x, double y, int button) {
        move(x, y);
        heldButton = button;
        jeiHasPress = JeiHost.mouseClicked(x, y, button);
        Screen screen = Minecraft.getInstance().screen;
        if (!jeiHasPress && screen != null) {
            screen.mouseClicked(x, y, button);
        }
    }

    public static void drag(double x, double y) {
        double dx = x - mouseX;
        double dy = y - mouseY;
        move(x, y);
        Screen screen = Minecraft.getInstance().screen;
        if (heldButton >= 0 && !jeiHasPress && screen != null) {
            screen.mouseDragged(x, y, heldButton, dx, dy);
        }
    }

    public static void release(double x, double y) {
        move(x, y);
        int button = heldButton;
        heldButton = -1;
        Screen screen = Minecraft.getInstance().screen;
        if (!JeiHost.mouseReleased(x, y, button) && screen != null) {
            screen.mouseReleased(x, y, button);
        }
    }

    public static void click(double x, double y) {
        press(x, y, 0);
        release(x, y);
    }

    public static void wheel(double x, double y, double amount) {
        move(x, y);
        Screen screen = Minecraft.getInstance().screen;
        if (!JeiHost.mouseScrolled(x, y, 0.0, amount) && screen != null) {
            screen.mouseScrolled(x, y, 0.0, amount);
        }
    }

    public static void key(int key) {
        Screen screen = Minecraft.getInstance().screen;
        if (screen != null) {
            screen.keyPressed(key, 0, 0);
        }
    }

    /** Holds a key such as Shift or Ctrl down (true) or lets it go (false). */
    public static void hold(int key, boolean down) {
        InputConstants.setKeyDown(key, down);
    }
}
