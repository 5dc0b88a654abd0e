// Stand-in for Minecraft's SoundEvents (the game is not served by any registry).
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    public static final Holder<SoundEvent> UI_BUTTON_CLICK =
            Holder.direct(new SoundEvent(ResourceLocation.withDefaultNamespace("ui.button.click")));

    private SoundEvents() {
    }
}
