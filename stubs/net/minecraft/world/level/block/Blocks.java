// Stand-in for Minecraft's Blocks (host code, not served here): the vanilla blocks the mod and its
// host need.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.BlockState;

public final class Blocks {
    public static final Block AIR = register("air", new Block(Properties.of().noCollission()));
    public static final Block STONE = register("stone", new Block(Properties.of()));
    public static final Block RAIL = register("rail", new RailBlock(Properties.of().noCollission()));
    /** A full block that is a redstone signal source. */
    public static final Block REDSTONE_BLOCK = register("redstone_block", new Block(Properties.of()) {
        @Override
        public boolean isSignalSource(BlockState state) {
            return true;
        }
    });

    private Blocks() {}

    private static Block register(String name, Block block) {
        return BuiltInRegistries.register(ResourceKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace(name)), block);
    }
}
