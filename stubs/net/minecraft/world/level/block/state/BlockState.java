// Stand-in for Minecraft's BlockState (host code, not served here). States are interned by their
// StateDefinition, so setValue returns the one canonical state.
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
    private final Block owner;
    private final Map<Property<?>, Comparable<?>> values;

    BlockState(Block owner, Map<Property<?>, Comparable<?>> values) {
        this.owner = owner;
        this.values = values;
    }

    public Block getBlock() {
        return owner;
    }

    public boolean is(Block block) {
        return owner == block;
    }

    public boolean is(TagKey<Block> tag) {
        ResourceKey<?> key = BuiltInRegistries.getKey(owner);
        return key != null && BlockTags.contains(tag, key.location());
    }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T getValue(Property<T> property) {
        if (!values.containsKey(property)) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + owner);
        return (T) values.get(property);
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        if (!values.containsKey(property)) throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + owner);
        if (!property.getPossibleValues().contains(value)) throw new IllegalArgumentException(value + " is not a value of " + property);
        Map<Property<?>, Comparable<?>> next = new LinkedHashMap<>(values);
        next.put(property, value);
        return owner.getStateDefinition().intern(next);
    }

    /**
     * Gives only a full cube or nothing, chosen by the collision flag; Minecraft asks the block
     * for its own collision shape.
     */
    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
        return owner.hasCollision() ? Shapes.block() : Shapes.empty();
    }

    public boolean isSignalSource() {
        return owner.isSignalSource(this);
    }

    /**
     * This and the two methods below always pass false for moved by piston, where Minecraft's
     * BlockState takes that flag from its caller.
     */
    public void onPlace(Level level, BlockPos pos, BlockState oldState) {
        owner.onPlace(this, level, pos, oldState, false);
    }

    public void onRemove(Level level, BlockPos pos, BlockState newState) {
        owner.onRemove(this, level, pos, newState, false);
    }

    public void neighborChanged(Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos) {
        owner.neighborChanged(this, level, pos, neighborBlock, neighborPos, false);
    }

    @Override
    public String toString() {
        return owner + values.toString();
    }
}
