package com.welbemex.smoothrails;

import com.welbemex.smoothrails.block.CurveAnchorBlock;
import com.welbemex.smoothrails.block.CurveAnchorBlockEntity;
import com.welbemex.smoothrails.cart.CartCurveDriver;
import com.welbemex.smoothrails.cart.CurveRide;
import com.welbemex.smoothrails.cart.RecentRoutes;
import com.welbemex.smoothrails.cart.SteerIntent;
import com.welbemex.smoothrails.item.TrackPlannerItem;
import com.welbemex.smoothrails.network.ModNetworking;
import com.welbemex.smoothrails.track.TrackSavedData;
import com.mojang.logging.LogUtils;

import java.util.function.Supplier;

import net.minecraft.core.GlobalPos;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

import org.slf4j.Logger;

/**
 * Entry point for Smooth Rails. Curves start and end on "Curve Anchor" blocks, and minecarts
 * ride them as smooth Bézier paths, while carts without a curve fall back to vanilla rail riding.
 *
 * <p>This class only <b>wires things up</b>: it registers blocks, items, data components,
 * attachments and network payloads on the mod event bus, makes sure the curve data is synced to
 * clients, and adds the planner item to the creative tabs. The actual riding logic lives in
 * {@link com.welbemex.smoothrails.cart.CartCurveDriver}.
 */
@Mod(SmoothRailsMod.MODID)
public class SmoothRailsMod {
    /**
     * Namespace for every registry below. Renaming it changes every registered id, so blocks,
     * items and attachments saved under the old id no longer resolve.
     */
    public static final String MODID = "smoothrails";
    /**
     * Shared logger; CreateCouplings also writes to it when the coupling lookup fails.
     */
    public static final Logger LOGGER = LogUtils.getLogger();

    /** Block registry. */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(MODID);

    /** Item registry. */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MODID);

    /** Block entity type registry. */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES = DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, MODID);

    /** Data component registry (used by the track planner to store its pending start anchor). */
    public static final DeferredRegister.DataComponents DATA_COMPONENTS = DeferredRegister.createDataComponents(Registries.DATA_COMPONENT_TYPE, MODID);

    /** Entity data attachment registry. */
    public static final DeferredRegister<AttachmentType<?>> ATTACHMENT_TYPES = DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, MODID);

    /** The curve anchor: the block a curve starts and ends on. */
    public static final DeferredBlock<CurveAnchorBlock> CURVE_ANCHOR = BLOCKS.registerBlock(
            "curve_anchor",
            CurveAnchorBlock::new,
            BlockBehaviour.Properties.of()
                    .noCollission()
                    .strength(0.7f)
                    .sound(SoundType.METAL)
    );

    /**
     * The block is resolved lazily inside the supplier, so the block registry has been filled by
     * the time this type is built. The type is valid only on the curve anchor.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CurveAnchorBlockEntity>> CURVE_ANCHOR_BE = BLOCK_ENTITY_TYPES.register(
            "curve_anchor",
            () -> BlockEntityType.Builder.of(CurveAnchorBlockEntity::new, CURVE_ANCHOR.get()).build(null)
    );

    /** The plan & preview tool. */
    public static final DeferredItem<TrackPlannerItem> TRACK_PLANNER = ITEMS.register(
            "track_planner",
            () -> new TrackPlannerItem(new Item.Properties().stacksTo(1))
    );

    /** The planner's pending start anchor. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<GlobalPos>> PLANNER_START = DATA_COMPONENTS.registerComponentType(
            "planner_start",
            b -> b.persistent(GlobalPos.CODEC).networkSynchronized(GlobalPos.STREAM_CODEC)
    );

    /** Per-minecart ride state (active curve, distance travelled, speed). Cleared on rail handoff. */
    public static final Supplier<AttachmentType<CurveRide>> CURVE_RIDE = ATTACHMENT_TYPES.register(
            "curve_ride",
            () -> AttachmentType.builder(() -> CurveRide.NONE).serialize(CurveRide.CODEC).build()
    );

    /** Pending A/D steering press for the cart's train; expires on its own. In-memory only.
     *  See {@link SteerIntent}. */
    public static final Supplier<AttachmentType<SteerIntent>> STEER = ATTACHMENT_TYPES.register(
            "steer",
            () -> AttachmentType.builder(() -> SteerIntent.NONE).build()
    );

    /** The train's remembered split decisions, so every cart takes the same turn at a junction.
     *  See {@link RecentRoutes}. In-memory only. */
    public static final Supplier<AttachmentType<RecentRoutes>> RECENT_ROUTES = ATTACHMENT_TYPES.register(
            "recent_routes",
            () -> AttachmentType.builder(RecentRoutes::new).build()
    );

    /**
     * Each deferred register must be attached to the mod bus here, or none of its entries are ever
     * registered.
     */
    public SmoothRailsMod(IEventBus modEventBus, ModContainer modContainer) {
        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
        BLOCK_ENTITY_TYPES.register(modEventBus);
        DATA_COMPONENTS.register(modEventBus);
        ATTACHMENT_TYPES.register(modEventBus);

        // Payload types are registered through a mod-bus event, before any curve sync can be sent.
        modEventBus.addListener(ModNetworking::register);
        modEventBus.addListener(this::addCreative);

        // Game bus: server entity ticks (the driver runs at LOWEST priority, cancelling vanilla
        // for curve-riding carts) and curve-data sync.
        NeoForge.EVENT_BUS.register(CartCurveDriver.class);
        NeoForge.EVENT_BUS.addListener(this::onLogin);
        NeoForge.EVENT_BUS.addListener(this::onChangeDimension);
        NeoForge.EVENT_BUS.addListener(this::onRespawn);
    }

    /**
     * The planner appears in two creative tabs.
     */
    private void addCreative(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey() == CreativeModeTabs.TOOLS_AND_UTILITIES
                || event.getTabKey() == CreativeModeTabs.REDSTONE_BLOCKS) {
            event.accept(TRACK_PLANNER.get());
        }
    }

    // --- curve data sync ------------------------------------------------------------
    //
    // The curve set lives in SavedData on the server. The whole set is pushed to clients
    // on login, respawn and dimension change.

    private void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        syncTo(event.getEntity());
    }

    private void onChangeDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        syncTo(event.getEntity());
    }

    private void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        syncTo(event.getEntity());
    }

    /**
     * Sends the curve set of the player's current level. It must run again whenever that level can
     * change, which is why it is called on login, dimension change and respawn. Non-server players
     * are ignored.
     */
    private static void syncTo(Player player) {
        if (player instanceof ServerPlayer sp && sp.level() instanceof ServerLevel level) {
            TrackSavedData.sendTo(sp, TrackSavedData.get(level).toPayload());
        }
    }
}
