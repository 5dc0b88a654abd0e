package com.welroza.tab_organizer;

import com.welroza.tab_layouts.api.CtlApiExtensions;
import com.welroza.tab_organizer.client.browser.TabBrowserController;

import dev.simulated_team.simulated.registrate.SimulatedRegistrate;

import host.Host;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.CreativeModeTabRegistry;

/**
 * Boots a fresh stand-in game for a test. The game directory is the same for the whole run, since
 * the mod keeps its layout paths in static fields; each boot empties it first.
 */
public abstract class GameTestSupport {
    protected static final Path GAME_DIR = Path.of("target", "test-game").toAbsolutePath();

    /** Empties the game directory, forgets the other mods' declarations and boots with these mods. */
    protected static void boot(String... mods) {
        try (Stream<Path> files = Files.exists(GAME_DIR) ? Files.walk(GAME_DIR) : Stream.empty()) {
            for (Path file : files.sorted(Comparator.reverseOrder()).toList()) {
                Files.delete(file);
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        CtlApiExtensions.reset();
        SimulatedRegistrate.ITEM_TO_SECTION.clear();
        TabBrowserController.onBrowserDisabled();
        Host.boot(GAME_DIR, List.of(mods));
    }

    /** Registers a creative tab with items {@code <tab path>/i1 .. i<count>}. */
    protected static CreativeModeTab tab(String tabId, int count) {
        ResourceLocation id = id(tabId);
        List<ItemStack> items = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            items.add(new ItemStack(BuiltInRegistries.ITEM.register(item(tabId, i), new Item())));
        }
        CreativeModeTab tab = new CreativeModeTab(Component.literal(id.getPath()), items.isEmpty() ? ItemStack.EMPTY : items.getFirst(),
                CreativeModeTab.Type.CATEGORY, items);
        CreativeModeTabRegistry.register(id, tab);
        return tab;
    }

    protected static ResourceLocation item(String tabId, int i) {
        ResourceLocation id = id(tabId);
        return ResourceLocation.fromNamespaceAndPath(id.getNamespace(), id.getPath() + "/i" + i);
    }

    protected static ResourceLocation id(String text) {
        return ResourceLocation.parse(text);
    }

    protected static List<ResourceLocation> ids(List<CreativeModeTab> tabs) {
        return tabs.stream().map(CreativeModeTabRegistry::getName).toList();
    }
}
