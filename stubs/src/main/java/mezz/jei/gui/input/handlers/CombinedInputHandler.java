// Stand-in for JEI's CombinedInputHandler (JEI is not served by any registry).
package mezz.jei.gui.input.handlers;

import java.util.List;
import java.util.Optional;

import mezz.jei.common.input.IInternalKeyMappings;
import mezz.jei.gui.input.IUserInputHandler;
import mezz.jei.gui.input.UserInput;

import net.minecraft.client.gui.screens.Screen;

/** Asks its handlers in order; the first that takes an event wins. */
public class CombinedInputHandler implements IUserInputHandler {
    private final String name;
    private final List<IUserInputHandler> handlers;

    public CombinedInputHandler(String name, IUserInputHandler... handlers) {
        this.name = name;
        this.handlers = List.of(handlers);
    }

    @Override
    public Optional<IUserInputHandler> handleUserInput(Screen screen, UserInput input, IInternalKeyMappings keyBindings) {
        for (IUserInputHandler handler : handlers) {
            Optional<IUserInputHandler> taken = handler.handleUserInput(screen, input, keyBindings);
            if (taken.isPresent()) {
                return taken;
            }
        }
        return Optional.empty();
    }

    @Override
    public Optional<IUserInputHandler> handleMouseScrolled(double mouseX, double mouseY, double scrollDeltaX, double scrollDeltaY) {
        for (IUserInputHandler handler : handlers) {
            Optional<IUserInputHandler> taken = handler.handleMouseScrolled(mouseX, mouseY, scrollDeltaX, scrollDeltaY);
            if (taken.isPresent()) {
                return taken;
            }
        }
        return Optional.empty();
    }

    @Override
    public String toString() {
        return "CombinedInputHandler[" + name + "]";
    }
}
