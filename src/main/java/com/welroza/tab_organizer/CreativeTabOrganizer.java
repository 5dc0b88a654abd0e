/*
 * Entry point of the mod: the constructor registers the client config spec, and on a physical
 * client it also listens for client setup and supplies a factory that opens
 * TabOrganizerConfigScreen over its parent screen. Client setup queues
 * CtoTabLayoutManager.initialize through enqueueWork, which runs it on the main thread after
 * parallel setup rather than on a loading worker. The constants hold this mod's id, a logger and
 * other mods' ids, and id() builds resource locations in this mod's namespace.
 */
package com.welroza.tab_organizer;

import com.welroza.tab_organizer.client.config.ClientConfig;
import com.welroza.tab_organizer.client.internal.CtoTabLayoutManager;
import com.welroza.tab_organizer.client.screen.TabOrganizerConfigScreen;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod(CreativeTabOrganizer.MOD_ID)
public final class CreativeTabOrganizer {
    public static final String MOD_ID = "tab_organizer";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);
    public static final String CTL_MOD_ID = "tab_layouts";
    public static final String AERONAUTICS_BUNDLED_MOD_ID = "aeronautics_bundled";
    public static final String SIMULATED_MOD_ID = "simulated";
    public static final String AERONAUTICS_MOD_ID = "aeronautics";
    public static final String OFFROAD_MOD_ID = "offroad";

    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(MOD_ID, path);
    }

    public CreativeTabOrganizer(ModContainer modContainer, IEventBus modEventBus) {
        modContainer.registerConfig(ModConfig.Type.CLIENT, ClientConfig.SPEC);
        // The dist check keeps the client-only setup and screen wiring from being registered on a
        // dedicated server.
        if (FMLEnvironment.dist.isClient()) {
            modEventBus.addListener(CreativeTabOrganizer::clientSetup);
            modContainer.registerExtensionPoint(IConfigScreenFactory.class, (mod, parent) -> new TabOrganizerConfigScreen(parent));
        }
    }

    private static void clientSetup(FMLClientSetupEvent event) {
        event.enqueueWork(CtoTabLayoutManager::initialize);
    }
}
