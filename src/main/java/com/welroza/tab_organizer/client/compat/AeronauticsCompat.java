/*
 * Sorts the Simulated creative tab's display items into titled sections and draws each section
 * header as a sprite, a background strip and a two-tone title. Every public entry point that
 * reaches the nested Api class first checks that the "simulated" mod is loaded, so Api's Simulated
 * references are reached only when the mod is present. getTabView builds an ordered map of
 * sections from the registered section entries. It then routes each display stack through an
 * item-to-section map that is read once by reflection and cached; stacks with no matching section
 * become unassigned items, and sections left without items are dropped. The view records copy and
 * filter their stack lists on construction.
 */
package com.welroza.tab_organizer.client.compat;

import com.mojang.blaze3d.platform.Window;
import com.welroza.tab_organizer.CreativeTabOrganizer;

import dev.simulated_team.simulated.client.sections.SimulatedSection;
import dev.simulated_team.simulated.index.SimResourceManagers;
import dev.simulated_team.simulated.registrate.simulated_tab.SimulatedCreativeTab;
import dev.simulated_team.simulated.service.SimTabService;

import foundry.veil.api.client.color.Colorc;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Adapts Simulated/Aeronautics creative tabs without exposing Simulated classes to the shared
 * client GUI.
 */
public final class AeronauticsCompat {
    /**
     * Reference size for renderSectionHeader's padding scale. A header drawn at exactly 162x18
     * gets a scale factor of 1 and the base paddings.
     */
    public static final int HEADER_WIDTH = 162;
    public static final int HEADER_HEIGHT = 18;

    private AeronauticsCompat() {
    }

    /**
     * isSimulatedTab, getTabView and renderSectionHeader all test this before touching Api.
     */
    public static boolean isLoaded() {
        return ModList.get().isLoaded("simulated");
    }

    public static boolean isBundledLoaded() {
        return ModList.get().isLoaded("aeronautics_bundled");
    }

    public static boolean isAeronauticsLoaded() {
        return ModList.get().isLoaded("aeronautics");
    }

    public static boolean isOffroadLoaded() {
        return ModList.get().isLoaded("offroad");
    }

    /**
     * Null-safe. The && order keeps Api from being reached when the tab is null or Simulated is
     * absent.
     */
    public static boolean isSimulatedTab(@Nullable CreativeModeTab tab) {
        return tab != null && isLoaded() && Api.isSimulatedTab(tab);
    }

    /**
     * Returns empty when Simulated is absent or the tab is not Simulated's own tab. A null tab
     * throws instead.
     */
    public static Optional<TabView> getTabView(CreativeModeTab tab) {
        Objects.requireNonNull(tab, "tab");
        if (!isLoaded() || !Api.isSimulatedTab(tab)) {
            return Optional.empty();
        }
        return Optional.ofNullable(Api.getTabView(tab));
    }

    public static boolean renderSectionHeader(
            GuiGraphics graphics,
            SectionView section,
            int x,
            int y,
            int width,
            int height,
            boolean hovered
    ) {
        // Convenience overload that never drives the sprite's native hover animation.
        return renderSectionHeader(graphics, section, x, y, width, height, hovered, false);
    }

    /**
     * Returns false without drawing when Simulated is absent or either size is zero or negative.
     * Otherwise Api draws the header and the result is true.
     */
    public static boolean renderSectionHeader(
            GuiGraphics graphics,
            SectionView section,
            int x,
            int y,
            int width,
            int height,
            boolean hovered,
            boolean controlNativeAnimation
    ) {
        Objects.requireNonNull(graphics, "graphics");
        Objects.requireNonNull(section, "section");
        if (!isLoaded()) {
            return false;
        }
        if (width <= 0 || height <= 0) {
            return false;
        }
        return Api.renderSectionHeader(graphics, section, x, y, width, height, hovered, controlNativeAnimation);
    }

    public record TabView(
            CreativeModeTab tab,
            List<SectionView> sections,
            List<ItemStack> unassignedItems
    ) {
        /**
         * List.copyOf makes sections immutable and rejects null entries. copyStacks drops null or
         * empty stacks and copies the rest, so the view shares no stack objects with the caller.
         */
        public TabView {
            Objects.requireNonNull(tab, "tab");
            sections = List.copyOf(sections);
            unassignedItems = copyStacks(unassignedItems);
        }

        /**
         * True only when there are no sections and no leftover items.
         */
        public boolean isEmpty() {
            return sections.isEmpty() && unassignedItems.isEmpty();
        }
    }

    /**
     * The colours are ARGB ints. In the header title, secondaryTextColor is the dark shadowed base
     * pass and textColor is the lighter overlay.
     */
    public record SectionView(
            ResourceLocation id,
            Component title,
            ResourceLocation sprite,
            boolean animateOnHover,
            int textColor,
            int secondaryTextColor,
            int backgroundColor,
            List<ItemStack> items
    ) {
        public SectionView {
            Objects.requireNonNull(id, "id");
            Objects.requireNonNull(title, "title");
            Objects.requireNonNull(sprite, "sprite");
            items = copyStacks(items);
        }

        public boolean isEmpty() {
            return items.isEmpty();
        }
    }

    /**
     * The result is unmodifiable (Stream.toList), and its stacks are new copies. A null list
     * throws.
     */
    private static List<ItemStack> copyStacks(List<ItemStack> stacks) {
        return stacks.stream()
                .filter(stack -> stack != null && !stack.isEmpty())
                .map(ItemStack::copy)
                .toList();
    }

    /**
     * The only type that references Simulated classes. None of them may appear in a public
     * signature of the outer compatibility facade.
     */
    private static final class Api {
        /**
         * Cached item-id to section-id map. It stays null if the reflective lookup fails or the
         * field does not hold a Map.
         */
        @Nullable
        private static Map<ResourceLocation, ResourceLocation> itemToSection;
        /**
         * Set before the lookup runs, so a failed lookup is attempted and logged only once. Every
         * later call then gets the cached null.
         */
        private static boolean itemToSectionResolved;

        /**
         * Identity comparison against the single tab that SimTabService exposes.
         */
        private static boolean isSimulatedTab(CreativeModeTab tab) {
            return tab == SimTabService.INSTANCE.getCreativeTab();
        }

        @Nullable
        private static TabView getTabView(CreativeModeTab tab) {
            if (!isSimulatedTab(tab)) {
                return null;
            }

            // The LinkedHashMap keeps the sortedEntries order, and that order becomes the section
            // order in the view. If an id repeats, the later entry replaces the value but keeps
            // the first position.
            List<SimulatedSection> registeredSections = SimResourceManagers.SIMULATED_SECTION.sortedEntries();
            Map<ResourceLocation, MutableSection> sectionsById = new LinkedHashMap<>();
            for (SimulatedSection section : registeredSections) {
                ResourceLocation sectionId = SimResourceManagers.SIMULATED_SECTION.getId(section);
                // Entries that have no registered id cannot be matched by items and are skipped.
                if (sectionId == null) {
                    continue;
                }

                SimulatedSection.Title title = section.title();
                int primaryColor = title.color().argb();
                // With no secondary colour, both text passes use the primary colour, so the title
                // renders in one tone.
                int secondaryColor = title.secondaryColor()
                        .map(Colorc::argb)
                        .orElse(primaryColor);
                sectionsById.put(sectionId, new MutableSection(
                        sectionId,
                        title.text(),
                        section.sprite(),
                        section.animateOnHover(),
                        primaryColor,
                        secondaryColor,
                        title.background().argb()
                ));
            }

            List<ItemStack> unassignedItems = new ArrayList<>();
            // Stacks are copied here, so filling sections never changes the tab's own display
            // list. Within each section, items keep the display order.
            for (ItemStack originalStack : tab.getDisplayItems()) {
                if (originalStack == null || originalStack.isEmpty()) {
                    continue;
                }

                ItemStack stack = originalStack.copy();
                ResourceLocation sectionId = sectionOf(stack);
                // sectionOf returns null when the mapping is unavailable or the item is unmapped.
                // A mapped id with no registered section also misses, and all these cases land in
                // unassignedItems.
                MutableSection section = sectionsById.get(sectionId);
                if (section == null) {
                    unassignedItems.add(stack);
                    continue;
                }

                section.items.add(stack);
            }

            // Sections that received no items are omitted. toView copies each item list into an
            // immutable view.
            List<SectionView> sections = sectionsById.values().stream()
                    .filter(candidate -> !candidate.items.isEmpty())
                    .map(MutableSection::toView)
                    .toList();
            return new TabView(tab, sections, unassignedItems);
        }

        @Nullable
        private static ResourceLocation sectionOf(ItemStack stack) {
            if (stack.isEmpty()) {
                return null;
            }

            Map<ResourceLocation, ResourceLocation> mappings = getItemToSection();
            if (mappings == null) {
                return null;
            }

            // The lookup key is the item's registry id, so any two stacks of the same item map to
            // the same section.
            ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(stack.getItem());
            return mappings.get(itemId);
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        @Nullable
        private static Map<ResourceLocation, ResourceLocation> getItemToSection() {
            if (itemToSectionResolved) {
                return itemToSection;
            }

            itemToSectionResolved = true;
            try {
                // The class is looked up by name. getField only finds a public field, and
                // get(null) requires the field to be static.
                Class<?> registrateClass = Class.forName("dev.simulated_team.simulated.registrate.SimulatedRegistrate");
                Field field = registrateClass.getField("ITEM_TO_SECTION");
                Object value = field.get(null);
                if (value instanceof Map<?, ?> map) {
                    itemToSection = (Map<ResourceLocation, ResourceLocation>) (Map) map;
                }
            } catch (ReflectiveOperationException | LinkageError exception) {
                CreativeTabOrganizer.LOGGER.warn(
                        "Could not access Simulated creative-tab section mappings",
                        exception
                );
            }
            return itemToSection;
        }

        private static boolean renderSectionHeader(
                GuiGraphics graphics,
                SectionView section,
                int x,
                int y,
                int width,
                int height,
                boolean hovered,
                boolean controlNativeAnimation
        ) {
            // The hover state is forwarded only when the caller asks for native animation control
            // and the section animates on hover.
            if (controlNativeAnimation && section.animateOnHover()) {
                SimulatedCreativeTab.setPlaying(section.sprite(), hovered);
            }

            graphics.blitSprite(section.sprite(), x, y, width, height);

            // Paddings scale with the header size relative to the native 162x18 sprite.
            Font font = Minecraft.getInstance().font;
            int textWidth = font.width(section.title());
            // Worked example: at width 324 and height 36, the side padding is round(2*324/162)=4,
            // the title left padding is 10, the title top padding is round(5*36/18)=10, and the
            // strip inset is 72/18=4. At width 81 the raw values are 1 and 3, which the minimums
            // raise to 2 and 5.
            int horizontalScalePadding = Math.max(2, Math.round(2.0F * width / (float) HEADER_WIDTH));
            int titleLeftPadding = Math.max(5, Math.round(5.0F * width / (float) HEADER_WIDTH));
            int titleTopPadding = Math.max(2, Math.round(5.0F * height / (float) HEADER_HEIGHT));
            int backgroundLeft = x + horizontalScalePadding;
            // Integer division gives 2 at the native height of 18. At a height of 8 it gives 0,
            // which is raised to 1.
            int backgroundTop = y + Math.max(1, (height * 2) / HEADER_HEIGHT);
            // The strip ends 3 pixels past the title text but never beyond the inner right edge.
            // At x=0, width 162 and a text width of 40, the right edge is min(160, 48)=48.
            int backgroundRight = Math.min(
                    x + width - horizontalScalePadding,
                    x + titleLeftPadding + textWidth + 3
            );
            int backgroundBottom = y + height - Math.max(1, (height * 2) / HEADER_HEIGHT);
            // The fill is skipped when clamping leaves an empty or inverted strip, for example on
            // a very narrow or very short header.
            if (backgroundRight > backgroundLeft && backgroundBottom > backgroundTop) {
                graphics.fill(
                        backgroundLeft,
                        backgroundTop,
                        backgroundRight,
                        backgroundBottom,
                        section.backgroundColor()
                );
            }
            drawAuraText(
                    graphics,
                    section.title(),
                    section.secondaryTextColor(),
                    section.textColor(),
                    x + titleLeftPadding,
                    y + titleTopPadding
            );
            // Always true once reached; the false cases are handled by the public wrapper.
            return true;
        }

        /**
         * Draws the title twice: first in full with a shadow, then again in the light colour
         * clipped to its top 5 GUI pixels. This gives a two-tone title.
         */
        private static void drawAuraText(
                GuiGraphics graphics,
                Component text,
                int darkColor,
                int lightColor,
                int x,
                int y
        ) {
            Minecraft minecraft = Minecraft.getInstance();
            Font font = minecraft.font;

            // Draw the title in the dark colour with a shadow first.
            graphics.drawString(font, text, x, y, darkColor, true);

            // Overlay the light colour, clipped by a scissor to the upper part of the glyphs.
            Window window = minecraft.getWindow();
            float guiScale = (float) window.getGuiScale();
            graphics.pose().pushPose();
            // The z offset puts the overlay pass in front of the first pass. popPose removes it
            // again afterwards.
            graphics.pose().translate(0.0F, 0.0F, 1.0F);
            Matrix4f pose = graphics.pose().last().pose();
            // The text box corners go through the current pose, so outer translations move the
            // clip area with the text. Scaling by guiScale moves the rounding into pixel units
            // before the corners are divided back for enableScissor.
            Vector3f start = pose.transformPosition(new Vector3f(x, y, 0.0F));
            Vector3f end = pose.transformPosition(new Vector3f(x + font.width(text), y + 5.0F, 0.0F));
            start.mul(guiScale);
            end.mul(guiScale);

            int scissorX = Math.round(start.x);
            int scissorY = Math.round(start.y);
            // At least one pixel wide and tall, even for text of width 0. Example: at guiScale 2,
            // x=10 and a text width of 40, the scaled x span is 20 to 100. The GUI scissor then
            // runs from 10 to 50.
            int scissorWidth = Math.max(1, Math.round(end.x - start.x));
            int scissorHeight = Math.max(1, Math.round(end.y - start.y));
            int guiScissorX = Math.round(scissorX / guiScale);
            int guiScissorY = Math.round(scissorY / guiScale);
            int guiScissorRight = Math.round((scissorX + scissorWidth) / guiScale);
            int guiScissorBottom = Math.round((scissorY + scissorHeight) / guiScale);
            graphics.enableScissor(guiScissorX, guiScissorY, guiScissorRight, guiScissorBottom);
            graphics.drawString(font, text, x, y, lightColor, false);
            // The scissor is disabled before popPose, so later drawing is not clipped.
            graphics.disableScissor();
            graphics.pose().popPose();
        }
    }

    /**
     * Gathers items for one section while getTabView walks the display list. toView then turns it
     * into an immutable SectionView.
     */
    private static final class MutableSection {
        private final ResourceLocation id;
        private final Component title;
        private final ResourceLocation sprite;
        private final boolean animateOnHover;
        private final int textColor;
        private final int secondaryTextColor;
        private final int backgroundColor;
        /**
         * Filled by getTabView in display order and read only through toView.
         */
        private final List<ItemStack> items = new ArrayList<>();

        private MutableSection(
                ResourceLocation id,
                Component title,
                ResourceLocation sprite,
                boolean animateOnHover,
                int textColor,
                int secondaryTextColor,
                int backgroundColor
        ) {
            this.id = id;
            this.title = title;
            this.sprite = sprite;
            this.animateOnHover = animateOnHover;
            this.textColor = textColor;
            this.secondaryTextColor = secondaryTextColor;
            this.backgroundColor = backgroundColor;
        }

        /**
         * SectionView's constructor copies items, so the view does not change if this list is
         * modified later.
         */
        private SectionView toView() {
            return new SectionView(
                    id,
                    title,
                    sprite,
                    animateOnHover,
                    textColor,
                    secondaryTextColor,
                    backgroundColor,
                    items
            );
        }
    }
}
