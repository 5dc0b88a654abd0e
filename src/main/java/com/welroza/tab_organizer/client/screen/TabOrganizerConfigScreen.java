/*
 * Builds the mod's options sub-screen as rows of a left-aligned label with a tooltip next to an
 * on/off toggle button. Each toggle flips its ClientConfig value, writes the spec to disk at once,
 * runs any extra hook, and then refreshes every button through updateButtonStates. Rows for JEI
 * appear only when the "jei" mod is loaded, and the tab_layouts rows are added only from inside
 * the JEI rows, so they also need JEI present. updateButtonStates also greys out dependent
 * toggles: gaps and CTL integration need the JEI browser on, and CTL layouts and subtabs also need
 * CTL integration on.
 */
package com.welroza.tab_organizer.client.screen;

import com.welroza.tab_organizer.client.browser.TabBrowserController;
import com.welroza.tab_organizer.client.config.ClientConfig;
import com.welroza.tab_organizer.client.gui.OffsetButton;

import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.options.OptionsSubScreen;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModList;

public final class TabOrganizerConfigScreen extends OptionsSubScreen {
    private static final Component TITLE = Component.translatable("screen.tab_organizer.config.title");
    private static final int LABEL_WIDTH = 180;
    private static final int TOGGLE_WIDTH = 50;
    private static final int COLUMN_GAP = 40;

    /**
     * Mod presence is read once per screen instance; it decides which rows addOptions builds and
     * feeds the enable rules in updateButtonStates.
     */
    private final boolean jeiLoaded = ModList.get().isLoaded("jei");
    private final boolean ctlLoaded = ModList.get().isLoaded("tab_layouts");
    /**
     * These stay null when their row is never built, which is why updateButtonStates checks each
     * one for null.
     */
    private Button organizerButton;
    private Button configButton;
    private Button survivalButton;
    private Button jeiBrowserButton;
    private Button ctlLayoutsButton;
    private Button ctlSubtabsButton;
    private Button jeiGapsButton;
    private Button ctlIntegrationButton;

    public TabOrganizerConfigScreen(Screen parent) {
        super(parent, Minecraft.getInstance().options, TITLE);
    }

    /**
     * Relies on the superclass having created list before calling this method; requireNonNull
     * fails fast otherwise. Buttons are created before the rows are added because each row needs
     * both its label and its button.
     */
    @Override
    protected void addOptions() {
        Objects.requireNonNull(list, "list");
        Component organizerLabel = Component.translatable("screen.tab_organizer.config.creative_menu_button");
        Component organizerTooltip = Component.translatable("screen.tab_organizer.config.creative_menu_button.tooltip");
        Component configLabel = Component.translatable("screen.tab_organizer.config.organizer_config_button");
        Component configTooltip = Component.translatable("screen.tab_organizer.config.organizer_config_button.tooltip");
        Component survivalLabel = Component.translatable("screen.tab_organizer.config.survival_menu_button");
        Component survivalTooltip = Component.translatable("screen.tab_organizer.config.survival_menu_button.tooltip");
        // Toggle order matters: the value is set, then saved, and only then re-read by
        // updateButtonStates for the button text.
        organizerButton = createToggleButton(ClientConfig.SHOW_CREATIVE_MENU_BUTTON.get(), organizerTooltip, button -> {
            ClientConfig.SHOW_CREATIVE_MENU_BUTTON.set(!ClientConfig.SHOW_CREATIVE_MENU_BUTTON.get());
            saveConfig();
            updateButtonStates();
        });
        configButton = createToggleButton(ClientConfig.SHOW_ORGANIZER_CONFIG_BUTTON.get(), configTooltip, button -> {
            ClientConfig.SHOW_ORGANIZER_CONFIG_BUTTON.set(!ClientConfig.SHOW_ORGANIZER_CONFIG_BUTTON.get());
            saveConfig();
            updateButtonStates();
        });
        survivalButton = createToggleButton(ClientConfig.SHOW_SURVIVAL_MENU_BUTTON.get(), survivalTooltip, button -> {
            ClientConfig.SHOW_SURVIVAL_MENU_BUTTON.set(!ClientConfig.SHOW_SURVIVAL_MENU_BUTTON.get());
            saveConfig();
            updateButtonStates();
        });
        list.addSmall(createLabel(organizerLabel, organizerTooltip), organizerButton);
        list.addSmall(createLabel(configLabel, configTooltip), configButton);
        list.addSmall(createLabel(survivalLabel, survivalTooltip), survivalButton);
        // The closing updateButtonStates call sets the initial active flags, which
        // createToggleButton does not do.
        if (jeiLoaded)
            addJeiOptions();
        updateButtonStates();
    }

    private void addJeiOptions() {
        Objects.requireNonNull(list, "list");
        Component jeiBrowserLabel = Component.translatable("screen.tab_organizer.config.jei_tab_browser");
        Component jeiBrowserTooltip = Component.translatable("screen.tab_organizer.config.jei_tab_browser.tooltip");
        Component jeiGapsLabel = Component.translatable("screen.tab_organizer.config.jei_gaps");
        Component jeiGapsTooltip = Component.translatable("screen.tab_organizer.config.jei_gaps.tooltip");

        // The new value is computed once and reused, so the disable hook runs only on the
        // on-to-off transition and only after the config has been saved.
        jeiBrowserButton = createToggleButton(ClientConfig.ENABLE_JEI_TAB_BROWSER.get(), jeiBrowserTooltip, button -> {
            boolean enabled = !ClientConfig.ENABLE_JEI_TAB_BROWSER.get();
            ClientConfig.ENABLE_JEI_TAB_BROWSER.set(enabled);
            saveConfig();
            if (!enabled)
                JeiApi.onBrowserDisabled();
            updateButtonStates();
        });
        jeiGapsButton = createToggleButton(ClientConfig.SHOW_GAPS_IN_JEI.get(), jeiGapsTooltip, button -> {
            ClientConfig.SHOW_GAPS_IN_JEI.set(!ClientConfig.SHOW_GAPS_IN_JEI.get());
            saveConfig();
            updateButtonStates();
        });

        list.addSmall(createLabel(jeiBrowserLabel, jeiBrowserTooltip), jeiBrowserButton);
        list.addSmall(createLabel(jeiGapsLabel, jeiGapsTooltip), jeiGapsButton);

        // Nested here rather than in addOptions, so tab_layouts without JEI shows no CTL rows.
        if (ctlLoaded)
            addCtlOptions();
    }

    private void addCtlOptions() {
        Objects.requireNonNull(list, "list");
        Component ctlIntegrationLabel = Component.translatable("screen.tab_organizer.config.ctl_jei");
        Component ctlIntegrationTooltip = Component.translatable("screen.tab_organizer.config.ctl_jei.tooltip");
        Component ctlLayoutsLabel = Component.translatable("screen.tab_organizer.config.ctl_layouts_jei");
        Component ctlLayoutsTooltip = Component.translatable("screen.tab_organizer.config.ctl_layouts_jei.tooltip");
        Component ctlSubtabsLabel = Component.translatable("screen.tab_organizer.config.ctl_subtabs_jei");
        Component ctlSubtabsTooltip = Component.translatable("screen.tab_organizer.config.ctl_subtabs_jei.tooltip");

        ctlIntegrationButton = createToggleButton(ClientConfig.ENABLE_CTL_IN_JEI.get(), ctlIntegrationTooltip, button -> {
            ClientConfig.ENABLE_CTL_IN_JEI.set(!ClientConfig.ENABLE_CTL_IN_JEI.get());
            saveConfig();
            updateButtonStates();
        });
        ctlLayoutsButton = createToggleButton(ClientConfig.ENABLE_CTL_LAYOUTS_IN_JEI.get(), ctlLayoutsTooltip, button -> {
            ClientConfig.ENABLE_CTL_LAYOUTS_IN_JEI.set(!ClientConfig.ENABLE_CTL_LAYOUTS_IN_JEI.get());
            saveConfig();
            updateButtonStates();
        });
        ctlSubtabsButton = createToggleButton(ClientConfig.SHOW_CTL_SUBTABS_IN_JEI.get(), ctlSubtabsTooltip, button -> {
            ClientConfig.SHOW_CTL_SUBTABS_IN_JEI.set(!ClientConfig.SHOW_CTL_SUBTABS_IN_JEI.get());
            saveConfig();
            updateButtonStates();
        });

        list.addSmall(createLabel(ctlIntegrationLabel, ctlIntegrationTooltip), ctlIntegrationButton);
        list.addSmall(createLabel(ctlLayoutsLabel, ctlLayoutsTooltip), ctlLayoutsButton);
        list.addSmall(createLabel(ctlSubtabsLabel, ctlSubtabsTooltip), ctlSubtabsButton);
    }

    private StringWidget createLabel(Component label, Component tooltip) {
        // Each label is 20 pixels tall, the same as the default button height, so the label and
        // its toggle line up in the row.
        StringWidget widget = new StringWidget(LABEL_WIDTH, 20, label, font).alignLeft();
        widget.setTooltip(Tooltip.create(tooltip));
        return widget;
    }

    /**
     * The button text comes from the value passed in and is replaced afterwards by
     * updateButtonStates; the builder result is wrapped in OffsetButton with COLUMN_GAP.
     */
    private Button createToggleButton(boolean value, Component tooltip, Button.OnPress onPress) {
        return Button.builder(getToggleText(value), onPress)
                .width(TOGGLE_WIDTH)
                .tooltip(Tooltip.create(tooltip))
                .build(builder -> new OffsetButton(builder, COLUMN_GAP));
    }

    /**
     * Re-reads every value from ClientConfig instead of tracking local state, so it can be called
     * after any toggle. jeiBrowserEnabled includes jeiLoaded and ctlIntegrationEnabled includes
     * ctlLoaded, so a stored true value has no effect when its mod is absent.
     */
    private void updateButtonStates() {
        boolean jeiBrowserEnabled = jeiLoaded && ClientConfig.ENABLE_JEI_TAB_BROWSER.get();
        boolean ctlIntegrationEnabled = jeiBrowserEnabled && ctlLoaded && ClientConfig.ENABLE_CTL_IN_JEI.get();

        if (organizerButton != null)
            organizerButton.setMessage(getToggleText(ClientConfig.SHOW_CREATIVE_MENU_BUTTON.get()));
        if (configButton != null)
            configButton.setMessage(getToggleText(ClientConfig.SHOW_ORGANIZER_CONFIG_BUTTON.get()));
        if (survivalButton != null)
            survivalButton.setMessage(getToggleText(ClientConfig.SHOW_SURVIVAL_MENU_BUTTON.get()));
        if (jeiBrowserButton != null)
            jeiBrowserButton.setMessage(getToggleText(ClientConfig.ENABLE_JEI_TAB_BROWSER.get()));
        if (jeiGapsButton != null) {
            jeiGapsButton.setMessage(getToggleText(ClientConfig.SHOW_GAPS_IN_JEI.get()));
            jeiGapsButton.active = jeiBrowserEnabled;
        }
        if (ctlIntegrationButton != null) {
            ctlIntegrationButton.setMessage(getToggleText(ClientConfig.ENABLE_CTL_IN_JEI.get()));
            ctlIntegrationButton.active = jeiBrowserEnabled;
        }
        if (ctlLayoutsButton != null) {
            ctlLayoutsButton.setMessage(getToggleText(ClientConfig.ENABLE_CTL_LAYOUTS_IN_JEI.get()));
            ctlLayoutsButton.active = ctlIntegrationEnabled;
        }
        if (ctlSubtabsButton != null) {
            ctlSubtabsButton.setMessage(getToggleText(ClientConfig.SHOW_CTL_SUBTABS_IN_JEI.get()));
            ctlSubtabsButton.active = ctlIntegrationEnabled;
        }
    }

    /**
     * Uses the vanilla option keys, so the toggle reads "On" or "Off" in the player's language.
     */
    private static Component getToggleText(boolean value) {
        return Component.translatable(value ? "options.on" : "options.off");
    }

    private static void saveConfig() {
        ClientConfig.SPEC.save();
    }

    // Forwards calls to the JEI integration.
    private static final class JeiApi {
        /**
         * Reached only from the JEI browser toggle, whose row exists only when JEI is loaded.
         */
        private static void onBrowserDisabled() {
            TabBrowserController.onBrowserDisabled();
        }
    }
}
