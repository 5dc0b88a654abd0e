// Stand-in for NeoForge's IConfigScreenFactory (the extension a mod registers for its config screen).
package net.neoforged.neoforge.client.gui;

import net.minecraft.client.gui.screens.Screen;
import net.neoforged.fml.IExtensionPoint;
import net.neoforged.fml.ModContainer;

/**
 * Builds a mod's config screen, opened from the mod list.
 */
@FunctionalInterface
public interface IConfigScreenFactory extends IExtensionPoint {
    /**
     * @param container the mod whose config screen is wanted
     * @param modListScreen the screen to return to
     * @return the config screen
     */
    Screen createScreen(ModContainer container, Screen modListScreen);
}
