// Stand-in for Minecraft's Entity: id, position, rotation and the view math that the mod calls.
package net.minecraft.world.entity;

import net.minecraft.util.Mth;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.Vec3;

public class Entity {
    private static int nextId = 1;

    private int id = nextId++;
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public double getEyeY() {
        // Eye height is a fixed 1.62 for every entity here, while Minecraft takes it from the
        // entity's type and pose.
        return y + 1.62;
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public float getViewYRot(float partialTicks) {
        // partialTicks is ignored here; Minecraft interpolates from the previous tick's yaw.
        return yRot;
    }

    public Vec3 getEyePosition(float partialTicks) {
        return new Vec3(x, getEyeY(), z);
    }

    public Vec3 getViewVector(float partialTicks) {
        return calculateViewVector(xRot, yRot);
    }

    public final Vec3 calculateViewVector(float xRot, float yRot) {
        double pitch = xRot * Mth.DEG_TO_RAD;
        double yaw = -yRot * Mth.DEG_TO_RAD;
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public ChunkPos chunkPosition() {
        return new ChunkPos((int) Math.floor(x) >> 4, (int) Math.floor(z) >> 4);
    }
}
