/*
 * Tab ordering modes; next() steps through them in declaration order and wraps from CUSTOM back to
 * DEFAULT.
 */
package com.welroza.tab_organizer.client.internal;

public enum TabOrderMode {
    DEFAULT,
    ALPHABETICAL,
    REVERSED_ALPHABETICAL,
    CUSTOM;

    public TabOrderMode next() {
        TabOrderMode[] values = values();
        return values[(ordinal() + 1) % values.length];
    }
}
