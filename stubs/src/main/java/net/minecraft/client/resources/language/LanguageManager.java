// Stand-in for Minecraft's LanguageManager (the game is not served by any registry).
package net.minecraft.client.resources.language;

public class LanguageManager {
    /** The selected language code; the host only has English. */
    public String getSelected() {
        return "en_us";
    }
}
