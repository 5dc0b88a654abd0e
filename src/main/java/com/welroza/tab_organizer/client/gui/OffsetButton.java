/*
 * A button that adds a fixed xOffset to every x position it is given, so layout code can pass a
 * shared anchor and the button still sits shifted from it.
 */
package com.welroza.tab_organizer.client.gui;

import net.minecraft.client.gui.components.Button;

public final class OffsetButton extends Button {

    public final int xOffset;

    public OffsetButton(Builder builder, int xOffset) {
        super(builder);
        this.xOffset = xOffset;
    }

    @Override
    public void setX(int x) {
        super.setX(x + xOffset);
    }

}
