package com.welroza.tab_organizer.client.service;

import java.util.function.Supplier;

/**
 * While enabled, CreativeModeTabRegistry answers its own order instead of the saved layout, so the
 * editor can read every tab, hidden ones included.
 */
public final class TabOrganizerBypass {
    private static int depth;

    private TabOrganizerBypass() {
    }

    public static boolean isEnabled() {
        return depth > 0;
    }

    /**
     * Runs the query with the bypass on; nested calls keep it on until the outermost one ends.
     */
    public static <T> T run(Supplier<T> query) {
        depth++;
        try {
            return query.get();
        } finally {
            depth--;
        }
    }
}
