// Stand-in for Minecraft's Entity (host code, not served here): position, motion, rotation,
// riding, pushing and NeoForge data attachments, which are saved when they have a codec.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.ValueTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public class Entity {
    private final Level level;
    private final float width, height;
    private UUID uuid = UUID.randomUUID();
    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot, xRot;
    private boolean inWater;
    public float fallDistance;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    private final Map<AttachmentType<?>, Object> attachments = new HashMap<>();

    public Entity(Level level, float width, float height) {
        this.level = level;
        this.width = width;
        this.height = height;
    }

    /**
     * Does nothing in this stub, unlike Minecraft's Entity tick, which runs the base entity update
     * each tick.
     */
    public void tick() {
    }

    public Level level() { return level; }
    public UUID getUUID() { return uuid; }
    public double getX() { return position.x; }
    public double getY() { return position.y; }
    public double getZ() { return position.z; }
    public Vec3 position() { return position; }
    public void setPos(double x, double y, double z) { position = new Vec3(x, y, z); }
    public void setPos(Vec3 pos) { position = pos; }
    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 motion) { deltaMovement = motion; }
    public float getYRot() { return yRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public void setXRot(float xRot) { this.xRot = xRot; }
    public void resetFallDistance() { fallDistance = 0; }
    public boolean isInWater() { return inWater; }
    public void setInWater(boolean inWater) { this.inWater = inWater; }

    /** The horizontal direction the entity faces. */
    public Direction getDirection() {
        return Direction.fromYRot(yRot);
    }

    public AABB getBoundingBox() {
        return new AABB(position.x - width / 2, position.y, position.z - width / 2,
                position.x + width / 2, position.y + height, position.z + width / 2);
    }

    public boolean isPushable() {
        return false;
    }

    /** Pushed away from {@code other}, unless one carries the other. */
    public void push(Entity other) {
        // Only this entity moves here, by a fixed 0.05 along the horizontal line away from other;
        // Minecraft scales the push by distance and can push both entities.
        if (other.hasPassenger(this) || hasPassenger(other)) return;
        Vec3 away = new Vec3(position.x - other.position.x, 0, position.z - other.position.z).normalize();
        deltaMovement = deltaMovement.add(away.scale(0.05));
    }

    public boolean startRiding(Entity vehicle) {
        // Refuses here when already riding, without canRide or passenger checks; Minecraft
        // dismounts from the old vehicle first and then mounts.
        if (this.vehicle != null || vehicle == this) return false;
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        position = vehicle.position;
        return true;
    }

    public Entity getVehicle() { return vehicle; }
    public boolean isPassenger() { return vehicle != null; }
    public boolean isVehicle() { return !passengers.isEmpty(); }
    public boolean hasPassenger(Entity e) { return passengers.contains(e); }
    public List<Entity> getPassengers() { return List.copyOf(passengers); }
    public Entity getFirstPassenger() { return passengers.isEmpty() ? null : passengers.get(0); }

    public <T> boolean hasData(Supplier<AttachmentType<T>> type) {
        return attachments.containsKey(type.get());
    }

    @SuppressWarnings("unchecked")
    public <T> T getData(Supplier<AttachmentType<T>> type) {
        return (T) attachments.computeIfAbsent(type.get(), AttachmentType::createDefault);
    }

    @SuppressWarnings("unchecked")
    public <T> T setData(Supplier<AttachmentType<T>> type, T data) {
        return (T) attachments.put(type.get(), data);
    }

    @SuppressWarnings("unchecked")
    public <T> T removeData(Supplier<AttachmentType<T>> type) {
        return (T) attachments.remove(type.get());
    }

    /** Writes id, position, motion and every attachment that has a codec. */
    @SuppressWarnings("unchecked")
    public CompoundTag save() {
        // Rotation, fall distance and passengers are not written here, and the UUID is a string
        // tag, whereas Minecraft saves those fields and stores the UUID as an int array.
        CompoundTag tag = new CompoundTag();
        tag.put("UUID", new ValueTag(uuid.toString()));
        tag.put("Pos", NbtOps.INSTANCE.fromJava(List.of(position.x, position.y, position.z)));
        tag.put("Motion", NbtOps.INSTANCE.fromJava(List.of(deltaMovement.x, deltaMovement.y, deltaMovement.z)));
        CompoundTag data = new CompoundTag();
        attachments.forEach((type, value) -> {
            if (type.codec() != null) {
                ((AttachmentType<Object>) type).codec().encodeStart(NbtOps.INSTANCE, value).result()
                        .ifPresent(t -> data.put(BuiltInRegistries.getKey(type).location().toString(), t));
            }
        });
        tag.put("neoforge:attachments", data);
        return tag;
    }

    public void load(CompoundTag tag) {
        uuid = UUID.fromString((String) ((ValueTag) tag.get("UUID")).value());
        position = vector(tag, "Pos");
        deltaMovement = vector(tag, "Motion");
        CompoundTag data = tag.getCompound("neoforge:attachments");
        for (String id : data.getAllKeys()) {
            Object type = BuiltInRegistries.get(ResourceKey.create(NeoForgeRegistries.ATTACHMENT_TYPES, ResourceLocation.parse(id)));
            if (type instanceof AttachmentType<?> t && t.codec() != null) {
                t.codec().parse(NbtOps.INSTANCE, data.get(id)).result().ifPresent(v -> attachments.put(t, v));
            }
        }
    }

    private static Vec3 vector(CompoundTag tag, String key) {
        List<?> v = (List<?>) NbtOps.INSTANCE.toJava(tag.get(key));
        return new Vec3((Double) v.get(0), (Double) v.get(1), (Double) v.get(2));
    }
}
