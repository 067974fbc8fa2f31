// Stand-in for Minecraft's Items (host code, not served here): the vanilla items used.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class Items {
    public static final Item RAIL = BuiltInRegistries.register(
            ResourceKey.create(Registries.ITEM, ResourceLocation.withDefaultNamespace("rail")), new Item(new Item.Properties()));

    private Items() {}
}
