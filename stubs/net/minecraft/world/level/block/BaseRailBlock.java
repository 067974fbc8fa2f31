// Stand-in for Minecraft's BaseRailBlock (host code, not served here): placing a rail runs
// updateDir, a neighbour change runs updateState.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.vehicle.AbstractMinecart;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.block.state.properties.RailShape;

public abstract class BaseRailBlock extends Block {
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;
    protected BaseRailBlock(boolean isStraight, Properties properties) {
        super(properties);
    }

    /** A block in the rails tag. */
    public static boolean isRail(BlockState state) {
        return state.is(BlockTags.RAILS);
    }

    public abstract Property<RailShape> getShapeProperty();

    public RailShape getRailDirection(BlockState state, BlockGetter level, BlockPos pos, AbstractMinecart cart) {
        return state.getValue(getShapeProperty());
    }

    public boolean canMakeSlopes(BlockState state, BlockGetter level, BlockPos pos) {
        return true;
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        updateDir(level, pos, state, true);
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos,
                                   boolean movedByPiston) {
        // Minecraft first drops a rail that has lost its supporting block and only then calls this
        // hook; here the empty hook is called directly, so nothing changes.
        if (!level.isClientSide) updateState(state, level, pos, neighborBlock);
    }

    protected BlockState updateDir(Level level, BlockPos pos, BlockState state, boolean alwaysPlace) {
        // Returns the state unchanged, so a placed rail never turns to join neighbouring rails as
        // it does in Minecraft.
        return state;
    }

    protected void updateState(BlockState state, Level level, BlockPos pos, Block neighborBlock) {
    }
}
