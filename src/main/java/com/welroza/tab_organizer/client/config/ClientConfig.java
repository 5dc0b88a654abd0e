/*
 * Builds the client-side NeoForge config spec as two sections, "menu" and "jei", each holding
 * boolean toggles that all default to true. The static initializer opens a section with push,
 * defines its values with a translation key and a comment, closes it with pop, and builds SPEC
 * only after both sections are closed. The BooleanValue fields are the handles for single options,
 * while SPEC is the finished spec that contains them all.
 */
package com.welroza.tab_organizer.client.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Client config for gui
 */
public final class ClientConfig {
    /**
     * Assigned last in the static block, after every value has been defined, so the built spec
     * contains all eight entries.
     */
    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.BooleanValue SHOW_CREATIVE_MENU_BUTTON;
    public static final ModConfigSpec.BooleanValue SHOW_SURVIVAL_MENU_BUTTON;
    public static final ModConfigSpec.BooleanValue SHOW_ORGANIZER_CONFIG_BUTTON;
    public static final ModConfigSpec.BooleanValue ENABLE_JEI_TAB_BROWSER;
    public static final ModConfigSpec.BooleanValue SHOW_GAPS_IN_JEI;
    public static final ModConfigSpec.BooleanValue ENABLE_CTL_IN_JEI;
    public static final ModConfigSpec.BooleanValue ENABLE_CTL_LAYOUTS_IN_JEI;
    public static final ModConfigSpec.BooleanValue SHOW_CTL_SUBTABS_IN_JEI;


    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();

        // Every value defined between this push and the matching pop is nested under the "menu"
        // path.
        builder.push("menu");

        // --- Buttons ---
        SHOW_CREATIVE_MENU_BUTTON = builder
                .translation("tab_organizer.config.show_creative_menu_button")
                .comment("Show the Tab Organizer button in the creative inventory")
                .define("show_creative_menu_button", true);

        SHOW_SURVIVAL_MENU_BUTTON = builder
                .translation("tab_organizer.config.show_survival_menu_button")
                .comment("Show the Tab Organizer button in the survival inventory")
                .define("show_survival_menu_button", true);

        SHOW_ORGANIZER_CONFIG_BUTTON = builder
                .translation("tab_organizer.config.show_organizer_config_button")
                .comment("Show the config button in the Tab Organizer screen")
                .define("show_organizer_config_button", true);

        // This pop must come before push("jei"); without it the JEI options would be nested inside
        // the menu section.
        builder.pop();


        // --- JEI ---
        builder.push("jei");

        // Several comment strings given together become a multi-line comment on the option.
        ENABLE_JEI_TAB_BROWSER = builder
                .translation("tab_organizer.config.enable_jei_tab_browser")
                .comment(
                        "Replace JEI's flat ingredient list with CTO's creative-tab browser.",
                        "Disabling this option restores JEI's normal ingredient list.",
                        "The CTL integration options require this browser."
                )
                .define("enable_jei_tab_browser", true);

        SHOW_GAPS_IN_JEI = builder
                .translation("tab_organizer.config.show_gaps_in_jei")
                .comment("Preserve CTO's empty layout slots in the JEI tab browser.")
                .define("show_gaps_in_jei", true);

        // The comment describes how this option relates to the two CTL options below, but each
        // option is still defined as its own independent boolean.
        ENABLE_CTL_IN_JEI = builder
                .translation("tab_organizer.config.enable_ctl_in_jei")
                .comment(
                        "Enable Creative Tab Layouts integration in JEI.",
                        "Disabling this option also disables CTL layouts and subtabs in JEI."
                )
                .define("enable_ctl_in_jei", true);

        ENABLE_CTL_LAYOUTS_IN_JEI = builder
                .translation("tab_organizer.config.enable_ctl_layouts_in_jei")
                .comment(
                        "Render CTL pages, sections, headers and banners inside JEI.",
                        "CTL remains authoritative over tabs controlled by its plugins."
                )
                .define("enable_ctl_layouts_in_jei", true);

        SHOW_CTL_SUBTABS_IN_JEI = builder
                .translation("tab_organizer.config.show_ctl_subtabs_in_jei")
                .comment(
                        "Show CTL's grouped subtab panel inside JEI.",
                        "This option cannot enable subtabs when CTL's own subtab system is disabled."
                )
                .define("show_ctl_subtabs_in_jei", true);

        builder.pop();

        // build() runs after the final pop so that the section stack is balanced when the spec is
        // built.
        SPEC = builder.build();
    }

    /**
     * The private constructor means this class is only a holder for static fields.
     */
    private ClientConfig() {
    }

}
