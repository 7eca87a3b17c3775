// Stand-in for Minecraft's HitResult: what the crosshair points at.
package net.minecraft.world.phys;

public class HitResult {
    private final Type type;
    private final Vec3 location;

    /**
     * Minecraft's HitResult is abstract; its subclasses supply the type.
     */
    public HitResult(Type type, Vec3 location) {
        this.type = type;
        this.location = location;
    }

    public Type getType() {
        return type;
    }

    public Vec3 getLocation() {
        return location;
    }

    public enum Type {
        MISS,
        BLOCK,
        ENTITY
    }
}
