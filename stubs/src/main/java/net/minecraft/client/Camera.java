// Stand-in for Minecraft's Camera: rotation, direction vectors and position, set up from the camera entity.
package net.minecraft.client;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector3fc;

public class Camera {
    private static final Vector3fc FORWARDS = new Vector3f(0.0F, 0.0F, -1.0F);
    private static final Vector3fc UP = new Vector3f(0.0F, 1.0F, 0.0F);
    private static final Vector3fc LEFT = new Vector3f(-1.0F, 0.0F, 0.0F);
    private static final float THIRD_PERSON_DISTANCE = 4.0F;

    private final Minecraft minecraft;
    private final Quaternionf rotation = new Quaternionf();
    private final Vector3f forwards = new Vector3f(FORWARDS);
    private final Vector3f up = new Vector3f(UP);
    private final Vector3f left = new Vector3f(LEFT);
    private float xRot;
    private float yRot;
    private int matrixPropertiesDirty;
    private boolean detached;
    private boolean initialized;
    private Entity entity;
    private Vec3 position = new Vec3(0, 0, 0);

    public Camera(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void setup(Entity entity, boolean detached, float partialTicks) {
        this.entity = entity;
        this.detached = detached;
        this.initialized = true;
        alignWithEntity(partialTicks);
    }

    public void alignWithEntity(float partialTicks) {
        // Pitch is taken from the current tick, not interpolated, unlike Minecraft, which blends
        // it by partialTicks.
        setRotation(entity.getViewYRot(partialTicks), entity.getXRot());
        position = entity.getEyePosition(partialTicks);
        if (detached) {
            // The camera always backs off a fixed 4 blocks here, while Minecraft shortens the
            // distance where blocks are in the way and turns the view round for the front-facing
            // view.
            move(-THIRD_PERSON_DISTANCE, 0.0F, 0.0F);
        }
    }

    protected void setRotation(float yRot, float xRot) {
        this.xRot = xRot;
        this.yRot = yRot;
        rotation.rotationYXZ(Mth.PI - yRot * Mth.DEG_TO_RAD, -xRot * Mth.DEG_TO_RAD, 0.0F);
        FORWARDS.rotate(rotation, forwards);
        UP.rotate(rotation, up);
        LEFT.rotate(rotation, left);
        matrixPropertiesDirty |= 3;
    }

    protected void move(float forwardsBy, float upBy, float leftBy) {
        position = position.add(new Vec3(
                forwards.x() * forwardsBy + up.x() * upBy + left.x() * leftBy,
                forwards.y() * forwardsBy + up.y() * upBy + left.y() * leftBy,
                forwards.z() * forwardsBy + up.z() * upBy + left.z() * leftBy));
    }

    public float getCameraEntityPartialTicks(DeltaTracker deltaTracker) {
        return deltaTracker.getGameTimeDeltaPartialTick(true);
    }

    public boolean isInitialized() {
        return initialized;
    }

    public Entity entity() {
        return entity;
    }

    public Vector3fc forwardVector() {
        return forwards;
    }

    public Vector3fc upVector() {
        return up;
    }

    public Quaternionf rotation() {
        return rotation;
    }

    public Vec3 position() {
        return position;
    }

    public float xRot() {
        return xRot;
    }

    public float yRot() {
        return yRot;
    }
}
