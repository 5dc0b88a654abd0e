// Stand-in for JEI's UserInput (JEI is not served by any registry).
package mezz.jei.gui.input;

import com.mojang.blaze3d.platform.InputConstants;

/**
 * One key or mouse button event at a mouse position. A simulated input only asks whether a handler
 * would take it (JEI sends one on press); the real one (on release) carries out the action.
 */
public class UserInput {
    private final InputConstants.Key key;
    private final double mouseX;
    private final double mouseY;
    private final boolean simulate;

    public UserInput(InputConstants.Key key, double mouseX, double mouseY, boolean simulate) {
        this.key = key;
        this.mouseX = mouseX;
        this.mouseY = mouseY;
        this.simulate = simulate;
    }

    public InputConstants.Key getKey() {
        return key;
    }

    public double getMouseX() {
        return mouseX;
    }

    public double getMouseY() {
        return mouseY;
    }

    public boolean isSimulate() {
        return simulate;
    }
}
