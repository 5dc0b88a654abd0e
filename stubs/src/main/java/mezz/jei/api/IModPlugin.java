// Stand-in for JEI's IModPlugin (JEI is not served by any registry).
package mezz.jei.api;

import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.resources.ResourceLocation;

/**
 * A JEI plugin. JEI creates one instance of each {@link JeiPlugin} class and tells it when the
 * runtime becomes available and when it goes away.
 */
public interface IModPlugin {
    ResourceLocation getPluginUid();

    default void onRuntimeAvailable(IJeiRuntime jeiRuntime) {
    }

    default void onRuntimeUnavailable() {
    }
}
