/*
 * Runs the mod outside a game and supplies the helpers the tests share. loadMod builds a mod bus
 * and constructs the mod and client entry points on it. It then posts the registry, payload,
 * creative tab and renderer events in that order, and keeps the tab contents and renderers in
 * static fields. newLevel and logInPlanner make a server level and a player and set them as the
 * client's current level and player, which renderAnchor and main read back through
 * Minecraft.getInstance(). main lays two straight rail runs and builds a curve between them with
 * two planner uses, then rides a pushed minecart until it leaves the curve and renders the start
 * anchor. loadMod must run before anything reads a registered entry or renderers.
 */
package example;

import com.welbemex.smoothrails.SmoothRailsMod;
import com.welbemex.smoothrails.SmoothRailsModClient;
import com.welbemex.smoothrails.mixin.MinecartFurnaceAccessor;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.AbstractMinecart;
import net.minecraft.world.entity.vehicle.Minecart;
import net.minecraft.world.entity.vehicle.MinecartFurnace;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RailBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.properties.RailShape;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * The start. It does the host's part on the stand-in in stubs/: loads the mod as NeoForge would,
 * makes a level with a player, builds one curve with the track planner, rides a minecart over it
 * and renders the first anchor once.
 */
public final class SmoothRailsExample {
    /** What each creative tab was given while loading. */
    public static final Map<ResourceKey<CreativeModeTab>, List<Item>> TABS = new LinkedHashMap<>();
    /** The renderers registered while loading. */
    public static EntityRenderersEvent.RegisterRenderers renderers;
    /**
     * Set on the first loadMod call so later calls return at once. Every test calls loadMod, and
     * TABS and renderers keep the values from the first load.
     */
    private static boolean loaded;

    private SmoothRailsExample() {}

    /** The furnace cart class the host makes when it applies the mod's accessor mixin. */
    public static class MixedMinecartFurnace extends MinecartFurnace implements MinecartFurnaceAccessor {
        public MixedMinecartFurnace(Level level, double x, double y, double z) {
            super(level, x, y, z);
        }

        @Override
        public int smoothrails$getFuel() {
            // Reads MinecartFurnace's protected fuel field directly; the setter below writes it
            // the same way.
            return fuel;
        }

        @Override
        public void smoothrails$setFuel(int fuel) {
            this.fuel = fuel;
        }

        @Override
        public void smoothrails$setHasFuel(boolean hasFuel) {
            setHasFuel(hasFuel);
        }
    }

    /** A buffer source that keeps every vertex written to it: x, y, z, r, g, b, a. */
    public static final class RecordingBuffers implements MultiBufferSource {
        /**
         * Keyed by render type in the order each was first requested. Each vertex is {x, y, z, r,
         * g, b, a}, and its colour stays opaque white (all 1) unless setColor follows.
         */
        public final Map<RenderType, List<float[]>> vertices = new LinkedHashMap<>();

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            // Asking twice for the same type appends to the same list, so a renderer that fetches
            // its buffer per quad still records one run per type.
            List<float[]> out = vertices.computeIfAbsent(type, t -> new ArrayList<>());
            return new VertexConsumer() {
                public VertexConsumer addVertex(float x, float y, float z) {
                    out.add(new float[]{x, y, z, 1, 1, 1, 1});
                    return this;
                }

                public VertexConsumer setColor(float r, float g, float b, float a) {
                    // Colours the most recently added vertex, so setColor has to come after
                    // addVertex; before any vertex, out.get(-1) throws IndexOutOfBoundsException.
                    float[] v = out.get(out.size() - 1);
                    v[3] = r;
                    v[4] = g;
                    v[5] = b;
                    v[6] = a;
                    return this;
                }

                // UV, light and normal are dropped; only position and colour are recorded.
                public VertexConsumer setUv(float u, float v) { return this; }
                public VertexConsumer setLight(int light) { return this; }
                public VertexConsumer setNormal(float x, float y, float z) { return this; }
            };
        }

        /**
         * Total over every render type, for example 496 cutout plus 20 translucent gives 516.
         */
        public int count() {
            return vertices.values().stream().mapToInt(List::size).sum();
        }
    }

    /** Loads the mod as its host does: once, posting the loading events on a new mod bus. */
    public static synchronized void loadMod() {
        // synchronized together with the flag keeps two threads from both posting the loading
        // events.
        if (loaded) return;
        loaded = true;
        IEventBus modBus = BusBuilder.builder().build();
        ModContainer container = new ModContainer(SmoothRailsMod.MODID);
        // Both constructors run before any event is posted, so their listeners are on the bus when
        // the events arrive.
        new SmoothRailsMod(modBus, container);
        new SmoothRailsModClient(modBus, container);
        // One RegisterEvent per registry, in this fixed order, so blocks and items exist by the
        // time the block entity type, data component and attachment listeners run.
        for (ResourceKey<? extends Registry<?>> registry : List.<ResourceKey<? extends Registry<?>>>of(Registries.BLOCK,
                Registries.ITEM, Registries.BLOCK_ENTITY_TYPE, Registries.DATA_COMPONENT_TYPE, NeoForgeRegistries.ATTACHMENT_TYPES)) {
            modBus.post(new RegisterEvent(registry));
        }
        modBus.post(new RegisterPayloadHandlersEvent());
        for (ResourceKey<CreativeModeTab> tab : CreativeModeTabs.ALL) {
            // Records the entries of every tab in CreativeModeTabs.ALL, including empty lists; the
            // LinkedHashMap keeps that order.
            TABS.put(tab, modBus.post(new BuildCreativeModeTabContentsEvent(tab)).getEntries());
        }
        // post returns the event after listeners have filled it, so the renderer providers can be
        // looked up later by block entity type.
        renderers = modBus.post(new EntityRenderersEvent.RegisterRenderers());
    }

    /** A new server level over {@code savedData}, which the client then sees. */
    public static ServerLevel newLevel(Map<String, CompoundTag> savedData) {
        ServerLevel level = new ServerLevel(Level.OVERWORLD, savedData);
        // Sets the client's current level to one built from this server level; main and the render
        // tests read it back to render.
        Minecraft.getInstance().level = new ClientLevel(level);
        return level;
    }

    /** Logs in a survival player holding the planner, with {@code rails} rails in the inventory. */
    public static ServerPlayer logInPlanner(ServerLevel level, int rails) {
        ServerPlayer player = ServerPlayer.logIn(level);
        // The planner replaces whatever was in the main hand.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(SmoothRailsMod.TRACK_PLANNER.get()));
        // A count of zero or less adds no rails.
        if (rails > 0) player.getInventory().add(new ItemStack(Items.RAIL, rails));
        // Also made the client's player.
        Minecraft.getInstance().player = player;
        return player;
    }

    /** Lays a flat rail along {@code shape}. */
    public static void rail(ServerLevel level, BlockPos pos, RailShape shape) {
        // Flag 3 is Minecraft's usual "update neighbours and send to clients" flag pair, so
        // neighbouring anchors react to the change.
        level.setBlock(pos, Blocks.RAIL.defaultBlockState().setValue(RailBlock.SHAPE, shape), 3);
    }

    /** A right-click on the top of the block at {@code pos} with the item in the main hand. */
    public static InteractionResult useOn(Player player, BlockPos pos) {
        // Hits the centre of the top face: for pos (0, 64, 0) the point is (0.5, 65, 0.5) on face
        // UP.
        BlockHitResult hit = new BlockHitResult(Vec3.atLowerCornerOf(pos).add(new Vec3(0.5, 1, 0.5)), Direction.UP, pos, false);
        // Calls the item's useOn directly, so the clicked block's own use handling is skipped.
        return player.getMainHandItem().getItem().useOn(new UseOnContext(player, InteractionHand.MAIN_HAND, hit));
    }

    /** Renders the anchor at {@code pos} once through the registered renderer. */
    @SuppressWarnings("unchecked")
    public static RecordingBuffers renderAnchor(Level level, BlockPos pos) {
        // A position without a block entity, or a type without a registered renderer, fails with a
        // NullPointerException below.
        BlockEntity be = level.getBlockEntity(pos);
        BlockEntityRenderer<BlockEntity> renderer = ((BlockEntityRendererProvider<BlockEntity>)
                renderers.getBlockEntityRenderers().get(be.getType())).create(new BlockEntityRendererProvider.Context());
        RecordingBuffers buffers = new RecordingBuffers();
        // Partial tick 0, full-bright light and overlay 0 with an identity pose, so the recorded
        // positions are what the renderer emits before any transform.
        renderer.render(be, 0f, new PoseStack(), buffers, LevelRenderer.FULL_BRIGHT, 0);
        return buffers;
    }

    public static void main(String[] args) {
        loadMod();
        ServerLevel level = newLevel(new HashMap<>());
        BlockPos a = new BlockPos(0, 64, 0);
        BlockPos b = new BlockPos(12, 64, 8);
        // East-west rails from x = -4 to 0 end at a; north-south rails from z = 8 to 12 start at
        // b.
        for (int x = -4; x <= 0; x++) rail(level, a.offset(new BlockPos(x, 0, 0)), RailShape.EAST_WEST);
        for (int z = 0; z <= 4; z++) rail(level, b.offset(new BlockPos(0, 0, z)), RailShape.NORTH_SOUTH);

        ServerPlayer player = logInPlanner(level, 64);
        // Yaw -90 faces east, along the rail run toward b.
        player.setYRot(-90); // facing east
        // The first use makes a the start anchor, and the second, on b, builds the curve and takes
        // its rails from the 64.
        System.out.println("Player uses the planner on " + a + ": " + useOn(player, a));
        System.out.println("  shown: " + player.getLastMessage().getString());
        System.out.println("Player uses the planner on " + b + ": " + useOn(player, b));
        System.out.println("  shown: " + player.getLastMessage().getString());
        System.out.println("Rails left: " + player.getInventory().countItem(Items.RAIL));

        // Starts at x = -2.5 on the straight west of a, moving 0.3 blocks per tick toward a.
        AbstractMinecart cart = new Minecart(level, -2.5, 64, 0.5);
        cart.setDeltaMovement(new Vec3(0.3, 0, 0));
        level.addFreshEntity(cart);
        player.startRiding(cart);
        boolean rode = false;
        for (int tick = 1; tick <= 600; tick++) {
            level.tick();
            // The CURVE_RIDE attachment is present only while the cart is following a curve.
            boolean riding = cart.hasData(SmoothRailsMod.CURVE_RIDE);
            // Prints every fifth tick, plus any tick where the cart gets on or off the curve.
            if (tick % 5 == 0 || riding != rode) {
                System.out.printf("tick %3d: cart at %s%s%n", tick, cart.position(), riding ? " (on the curve)" : "");
            }
            // Stops on the first tick after leaving the curve. If the cart never gets on, the loop
            // runs all 600 ticks and the render still happens.
            if (rode && !riding) {
                System.out.printf("Left the curve at %s moving %s (%.3f blocks/tick)%n",
                        cart.position(), cart.getDeltaMovement(), cart.getDeltaMovement().length());
                break;
            }
            rode = riding;
        }
        RecordingBuffers buffers = renderAnchor(Minecraft.getInstance().level, a);
        System.out.println("Rendered the anchor at " + a + ": " + buffers.count() + " vertices");
    }
}
