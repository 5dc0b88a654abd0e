// Stand-in for JEI's IUserInputHandler (JEI is not served by any registry).
package mezz.jei.gui.input;

import java.util.Optional;

import mezz.jei.common.input.IInternalKeyMappings;

import net.minecraft.client.gui.screens.Screen;

/** Handles input; each method returns the handler that took the event, or empty. */
public interface IUserInputHandler {
    Optional<IUserInputHandler> handleUserInput(Screen screen, UserInput input, IInternalKeyMappings keyBindings);

    default Optional<IUserInputHandler> handleMouseScrolled(double mouseX, double mouseY, double scrollDeltaX, double scrollDeltaY) {
        return Optional.empty();
    }
}
