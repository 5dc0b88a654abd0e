// The start: boots the stand-in client with a sample world, loads the mod as NeoForge would, opens the
// creative inventory with JEI beside it and forwards input lines from standard input.
package host;

import com.mojang.blaze3d.platform.InputConstants;
import com.welroza.tab_layouts.api.CtlApiExtensions;

import dev.simulated_team.simulated.client.sections.SimulatedSection;
import dev.simulated_team.simulated.index.SimResourceManagers;
import dev.simulated_team.simulated.registrate.SimulatedRegistrate;
import dev.simulated_team.simulated.service.SimTabService;

import foundry.veil.api.client.color.Color;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.CreativeModeTabRegistry;

/**
 * Input lines: {@code press X Y [shift|ctrl]}, {@code release X Y}, {@code drag X Y},
 * {@code click X Y [shift|ctrl]}, {@code wheel X Y AMOUNT}, {@code move X Y}, {@code key escape},
 * {@code type TEXT} (JEI's search; {@code type} alone clears it), {@code creative},
 * {@code survival}, {@code config} (the mod list's config entry), {@code shot FILE}, {@code quit}.
 */
public final class Start {
    private Start() {
    }

    public static void main(String[] args) throws Exception {
        Path gameDir = Path.of(args.length > 0 ? args[0] : "run").toAbsolutePath();
        Host.boot(gameDir, List.of("tab_organizer", "jei", "tab_layouts", "simulated"));
        sampleWorld();
        Host.loadMods();
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.setScreen(new CreativeModeInventoryScreen(new Inventory()));
        Client.frame();
        System.out.println("Ready in " + gameDir);

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            String[] word = line.trim().split("\\s+");
            try {
                if (!run(word, line.trim())) {
                    break;
                }
            } catch (RuntimeException failure) {
                System.out.println("? " + line + ": " + failure);
            }
            Client.frame();
        }
        System.exit(0);
    }

    private static boolean run(String[] word, String line) throws Exception {
        Minecraft minecraft = Minecraft.getInstance();
        switch (word[0]) {
            case "press", "click" -> {
                int modifier = word.length > 3 ? (word[3].equals("shift") ? InputConstants.KEY_LSHIFT : InputConstants.KEY_LCONTROL) : -1;
                if (modifier >= 0) {
                    Client.hold(modifier, true);
                }
                if (word[0].equals("press")) {
                    Client.press(number(word[1]), number(word[2]), 0);
                } else {
                    Client.click(number(word[1]), number(word[2]));
                }
                if (modifier >= 0) {
                    Client.hold(modifier, false);
                }
            }
            case "release" -> Client.release(number(word[1]), number(word[2]));
            case "drag" -> Client.drag(number(word[1]), number(word[2]));
            case "move" -> Client.move(number(word[1]), number(word[2]));
            case "wheel" -> Client.wheel(number(word[1]), number(word[2]), number(word[3]));
            case "key" -> Client.key(word[1].equals("escape") ? InputConstants.KEY_ESCAPE : Integer.parseInt(word[1]));
            case "type" -> JeiHost.setSearchText(line.length() > 4 ? line.substring(5) : "");
            case "creative" -> minecraft.setScreen(new CreativeModeInventoryScreen(new Inventory()));
            case "survival" -> minecraft.setScreen(new InventoryScreen(new Inventory()));
            case "config" -> Host.openModConfig("tab_organizer");
            case "shot" -> {
                ImageIO.write(Client.frame().image(), "png", new File(word[1]));
                System.out.println("Wrote " + word[1] + " (" + minecraft.screen.getClass().getSimpleName() + ")");
            }
            case "quit" -> {
                return false;
            }
            case "" -> {
            }
            default -> System.out.println("? " + line);
        }
        return true;
    }

    private static double number(String text) {
        return Double.parseDouble(text);
    }

    /**
     * Vanilla tabs, tabs of two other namespaces, a tab CTL controls with a subtab group, and the
     * Simulated tab split into sections; a level is loaded.
     */
    private static void sampleWorld() {
        String[] vanilla = {"building_blocks", "colored_blocks", "natural_blocks", "functional_blocks",
                "redstone_blocks", "tools_and_utilities", "combat", "food_and_drinks", "ingredients", "spawn_eggs"};
        for (String path : vanilla) {
            // Spawn eggs fill more rows than the JEI browser shows at once, so its item grid scrolls.
            tab("minecraft", path, path.equals("spawn_eggs") ? 160 : 30);
        }
        for (String path : new String[] {"machines", "tools", "drills", "saws", "parts", "decor"}) {
            tab("gadgets", path, 12);
        }
        for (String path : new String[] {"crops", "animals", "orchard", "pantry"}) {
            tab("farming", path, 12);
        }

        // CTL: the pantry tab in pages and sections.
        CtlApiExtensions.controlTab(id("farming:pantry"),
                CtlApiExtensions.Page.overview(id("farming:overview"), Component.literal("Overview"), Component.literal("The Pantry")),
                new CtlApiExtensions.Page(id("farming:staples"), Component.literal("Staples"), null,
                        List.of(item("farming:pantry", 1), item("farming:pantry", 2)),
                        List.of(new CtlApiExtensions.Section(id("farming:grains"), Component.literal("Grains"),
                                        List.of(item("farming:pantry", 3), item("farming:pantry", 4), item("farming:pantry", 5))),
                                new CtlApiExtensions.Section(id("farming:spices"), Component.literal("Spices"),
                                        List.of(item("farming:pantry", 6), item("farming:pantry", 7))))),
                new CtlApiExtensions.Page(id("farming:extras"), Component.literal("Extras"), null, List.of(),
                        List.of(new CtlApiExtensions.Section(id("farming:sweets"), Component.literal("Sweets"),
                                List.of(item("farming:pantry", 8), item("farming:pantry", 9), item("farming:pantry", 10))))));

        // Simulated: its tab, three sections (one with no items) and an item with no section.
        CreativeModeTab simulated = tab("simulated", "main", 10);
        SimTabService.INSTANCE.setCreativeTab(simulated);
        section("simulated:a_frames", "Frames", 0xFF3A6EA5, true);
        section("simulated:b_engines", "Engines", 0xFFA53A3A, false);
        section("simulated:c_empty", "Empty", 0xFF3AA55B, false);
        for (int i = 2; i <= 10; i++) {
            SimulatedRegistrate.ITEM_TO_SECTION.put(item("simulated:main", i), id(i <= 5 ? "simulated:a_frames" : "simulated:b_engines"));
        }

        // CTL: a subtab group under tools, drills and saws, then hand tools registered last, longer
        // than the group's side panel shows at once.
        String[] handTools = {"hammers", "wrenches", "pliers", "chisels", "clamps", "files", "levels", "rulers"};
        List<ResourceLocation> toolsGroup = new ArrayList<>(List.of(id("gadgets:drills"), id("gadgets:saws")));
        for (String path : handTools) {
            tab("gadgets", path, 12);
            toolsGroup.add(id("gadgets:" + path));
        }
        CtlApiExtensions.addSubtabGroup(id("gadgets:tools"), toolsGroup.toArray(ResourceLocation[]::new));

        Minecraft.getInstance().level = new ClientLevel(RegistryAccess.EMPTY);
    }

    private static CreativeModeTab tab(String namespace, String path, int itemCount) {
        List<ItemStack> items = new ArrayList<>();
        for (int i = 1; i <= itemCount; i++) {
            Item item = BuiltInRegistries.ITEM.register(item(namespace + ":" + path, i), new Item());
            items.add(new ItemStack(item, i % 7 == 0 ? 16 : 1));
        }
        String name = Character.toUpperCase(path.charAt(0)) + path.substring(1).replace('_', ' ');
        CreativeModeTab tab = new CreativeModeTab(Component.literal(name), items.getFirst(), CreativeModeTab.Type.CATEGORY, items);
        CreativeModeTabRegistry.register(ResourceLocation.fromNamespaceAndPath(namespace, path), tab);
        return tab;
    }

    private static void section(String sectionId, String title, int color, boolean animateOnHover) {
        SimResourceManagers.SIMULATED_SECTION.register(id(sectionId), new SimulatedSection(
                new SimulatedSection.Title(Component.literal(title), new Color(0xFFFFFFFF), Optional.of(new Color(color)), new Color(0xFF202020)),
                id(sectionId + "_sprite"), animateOnHover));
    }

    /** The i-th item of a tab: its path ends in the tab's initial and i, the label the stand-in draws. */
    private static ResourceLocation item(String tabId, int i) {
        ResourceLocation tab = id(tabId);
        return ResourceLocation.fromNamespaceAndPath(tab.getNamespace(), tab.getPath() + "/" + tab.getPath().charAt(0) + i);
    }

    private static ResourceLocation id(String text) {
        return ResourceLocation.parse(text);
    }
}
