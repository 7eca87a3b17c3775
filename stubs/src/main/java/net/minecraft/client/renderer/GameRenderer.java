// Stand-in for Minecraft's GameRenderer: the main camera and the projection of world points to the screen.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class GameRenderer {
    private static final float FOV_DEGREES = 70.0F;

    private final Minecraft minecraft;
    private final Camera mainCamera;

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
        this.mainCamera = new Camera(minecraft);
    }

    public Camera mainCamera() {
        return mainCamera;
    }

    // Normalized device coordinates of a world point: x right and y up in [-1, 1] on screen.
    public Vec3 projectPointToScreen(Vec3 point) {
        Vec3 relative = point.subtract(mainCamera.position());
        Vector3f view = new Vector3f((float) relative.x, (float) relative.y, (float) relative.z)
                .rotate(new Quaternionf(mainCamera.rotation()).conjugate());
        Window window = minecraft.getWindow();
        float aspect = window.getGuiScaledWidth() / (float) window.getGuiScaledHeight();
        float focal = 1.0F / (float) Math.tan(FOV_DEGREES * Mth.DEG_TO_RAD / 2.0F);
        float depth = -view.z();
        return new Vec3(view.x() * focal / aspect / depth, view.y() * focal / depth, depth);
    }
}
