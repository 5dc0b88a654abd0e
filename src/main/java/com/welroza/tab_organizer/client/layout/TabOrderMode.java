/*
 * Order modes cycled by next(), which wraps from CUSTOM back to DEFAULT.
 */
package com.welroza.tab_organizer.client.layout;

public enum TabOrderMode {
    DEFAULT,
    ALPHABETICAL,
    REVERSED_ALPHABETICAL,
    CUSTOM;

    public TabOrderMode next() {
        var values = values();
        return values[(ordinal() + 1) % values.length];
    }
}
