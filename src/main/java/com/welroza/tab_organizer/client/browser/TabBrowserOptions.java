/*
 * Immutable browser feature flags; DISABLED turns every feature off.
 */
package com.welroza.tab_organizer.client.browser;

public record TabBrowserOptions(boolean enabled, boolean showGaps, boolean useCtlLayouts, boolean useCtlSubtabs) {
    public static final TabBrowserOptions DISABLED = new TabBrowserOptions(false, false, false, false);
}
