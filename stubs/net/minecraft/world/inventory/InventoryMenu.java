// Stand-in for Minecraft's InventoryMenu (host code, not served here).
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class InventoryMenu {
    public static final ResourceLocation BLOCK_ATLAS = ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png");
    private final List<ItemStack> craftItems = new ArrayList<>(Collections.nCopies(4, ItemStack.EMPTY));

    public Container getCraftSlots() {
        // Each call gives a new view over the same four stacks; Minecraft returns one crafting
        // container.
        return () -> craftItems;
    }
}
