// Stand-in for Minecraft's OptionsSubScreen (the game is not served by any registry).
package net.minecraft.client.gui.screens.options;

import net.minecraft.client.Options;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.OptionsList;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

/** An options page: title on top, a list of option rows, Done at the bottom. */
public abstract class OptionsSubScreen extends Screen {
    private static final int HEADER_HEIGHT = 33;
    private static final int FOOTER_HEIGHT = 33;

    protected final Screen lastScreen;
    protected final Options options;
    @Nullable
    protected OptionsList list;

    public OptionsSubScreen(Screen lastScreen, Options options, Component title) {
        super(title);
        this.lastScreen = lastScreen;
        this.options = options;
    }

    @Override
    protected void init() {
        addRenderableWidget(new StringWidget(width, HEADER_HEIGHT, title, font));
        list = addRenderableWidget(new OptionsList(0, HEADER_HEIGHT, width, height - HEADER_HEIGHT - FOOTER_HEIGHT));
        addOptions();
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), button -> onClose())
                .bounds(width / 2 - 100, height - FOOTER_HEIGHT + (FOOTER_HEIGHT - 20) / 2, 200, 20)
                .build());
    }

    /** Adds the option rows to {@link #list}. */
    protected abstract void addOptions();

    @Override
    public void onClose() {
        if (minecraft != null) {
            minecraft.setScreen(lastScreen);
        }
    }
}
