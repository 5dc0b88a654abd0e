// Stand-in for Minecraft's CreativeModeTab (the game is not served by any registry).
package net.minecraft.world.item;

import java.util.Collection;
import java.util.List;

import net.minecraft.network.chat.Component;

/** A creative inventory tab: a name, an icon and the items it shows. */
public class CreativeModeTab {
    private final Component displayName;
    private final ItemStack icon;
    private final Type type;
    private final List<ItemStack> displayItems;

    public CreativeModeTab(Component displayName, ItemStack icon, Type type, List<ItemStack> displayItems) {
        this.displayName = displayName;
        this.icon = icon;
        this.type = type;
        this.displayItems = List.copyOf(displayItems);
    }

    public Collection<ItemStack> getDisplayItems() {
        return displayItems;
    }

    public Component getDisplayName() {
        return displayName;
    }

    public ItemStack getIconItem() {
        return icon;
    }

    public Type getType() {
        return type;
    }

    public boolean hasAnyItems() {
        return !displayItems.isEmpty();
    }

    /** Category tabs show only when they have items; the other kinds always show. */
    public boolean shouldDisplay() {
        return type != Type.CATEGORY || hasAnyItems();
    }

    @Override
    public String toString() {
        return "CreativeModeTab[" + displayName.getString() + "]";
    }

    public enum Type {
        CATEGORY, HOTBAR, SEARCH, INVENTORY
    }
}
