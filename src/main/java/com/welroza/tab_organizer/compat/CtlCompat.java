package com.welroza.tab_organizer.compat;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Method;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.ModList;

import org.slf4j.Logger;

/**
 * Optional bridge for the Creative Tab Layouts query API.
 *
 * <p>CTL is reached only through reflection, and only after a loaded-mod check.
 */
public final class CtlCompat {

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String CTL_MOD_ID = "tab_layouts";
    private static final String CTL_API_CLASS = "com.welroza.tab_layouts.api.CtlApiExtensions";

    private static boolean initialized;
    private static Method isTabControlledMethod;

    private CtlCompat() {
    }

    public static boolean isLoaded() {
        return ModList.get().isLoaded(CTL_MOD_ID);
    }

    public static boolean isTabControlled(ResourceLocation tabId) {
        // A null id or an absent CTL answers false without touching reflection.
        if (tabId == null || !isLoaded()) {
            return false;
        }

        initialize();
        if (isTabControlledMethod == null) {
            return false;
        }
        try {
            Object result = isTabControlledMethod.invoke(null, tabId);
            // A null or non-Boolean result counts as not controlled.
            return result instanceof Boolean controlled && controlled;
        } catch (ReflectiveOperationException | LinkageError exception) {
            LOGGER.warn("Failed to query CTL control state for creative tab {}", tabId, exception);
            return false;
        }
    }

    private static void initialize() {
        if (initialized) {
            return;
        }
        // Set before the lookup so a failed load is tried and logged only once; afterwards the
        // method stays null and every query answers false.
        initialized = true;
        try {
            // Passing false loads the class without running its static initializers.
            Class<?> apiClass = Class.forName(CTL_API_CLASS, false, CtlCompat.class.getClassLoader());
            isTabControlledMethod = apiClass.getMethod("isTabControlled", ResourceLocation.class);
        } catch (ReflectiveOperationException | LinkageError exception) {
            LOGGER.warn("Creative Tab Layouts is installed, but its query API could not be loaded", exception);
        }
    }
}
