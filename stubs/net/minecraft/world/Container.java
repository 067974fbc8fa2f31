// Stand-in for Minecraft's Container (host code, not served here).
package net.minecraft.world;

import java.util.List;
import net.minecraft.world.item.ItemStack;

public interface Container {
    List<ItemStack> getItems();
}
