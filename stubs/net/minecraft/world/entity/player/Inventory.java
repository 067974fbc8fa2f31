// Stand-in for Minecraft's player Inventory (host code, not served here).
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    public final List<ItemStack> items = new ArrayList<>(Collections.nCopies(36, ItemStack.EMPTY));
    public ItemStack offhand = ItemStack.EMPTY;
    public int selected;

    public ItemStack getSelected() {
        return items.get(selected);
    }

    /** Puts the stack in the first empty slot. */
    public boolean add(ItemStack stack) {
        int slot = items.indexOf(ItemStack.EMPTY);
        if (slot < 0) return false;
        items.set(slot, stack);
        return true;
    }

    public int countItem(Item item) {
        int n = 0;
        for (ItemStack s : items) if (s.is(item)) n += s.getCount();
        return offhand.is(item) ? n + offhand.getCount() : n;
    }

    /** Removes up to {@code max} matching items, here and in {@code craftSlots}; returns how many. */
    public int clearOrCountMatchingItems(Predicate<ItemStack> filter, int max, Container craftSlots) {
        List<ItemStack> all = new ArrayList<>(items);
        all.add(offhand);
        all.addAll(craftSlots.getItems());
        int removed = 0;
        for (ItemStack s : all) {
            if (removed >= max || s.isEmpty() || !filter.test(s)) continue;
            int n = Math.min(max - removed, s.getCount());
            s.shrink(n);
            removed += n;
        }
        return removed;
    }
}
