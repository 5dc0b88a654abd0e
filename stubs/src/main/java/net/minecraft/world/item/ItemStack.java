// Stand-in for Minecraft's ItemStack (the game is not served by any registry).
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/** A count of one item. Equality is identity, as in the game. */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0);

    private final Item item;
    private final int count;

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public Item getItem() {
        return item;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public boolean isEmpty() {
        return item == null || count <= 0;
    }

    public ItemStack copy() {
        return isEmpty() ? EMPTY : new ItemStack(item, count);
    }

    /** The lang entry {@code item.<ns>.<path>} when there is one, else the id's path. */
    public Component getHoverName() {
        ResourceLocation id = isEmpty() ? null : BuiltInRegistries.ITEM.getKey(item);
        if (id == null) {
            return Component.literal("air");
        }
        String key = "item." + id.getNamespace() + "." + id.getPath().replace('/', '.');
        return Language.getInstance().has(key) ? Component.translatable(key) : Component.literal(id.getPath());
    }

    @Override
    public String toString() {
        return getCount() + " " + item;
    }
}
