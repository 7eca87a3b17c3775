// Stand-in for Minecraft's main: one client with its player, and the integrated server with that player, a second
// player that tracks it and one other living entity. Frames run on commands typed on standard input, and each
// prints what the game drew and sent, as the game's debug screen would.
package net.minecraft.client.main;

import com.google.gson.Gson;
import com.mojang.authlib.GameProfile;

import eu.midnightdust.lib.config.MidnightConfig;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Vector3fc;

import standin.mods.Mods;
import standin.opentrack.OpenTrack;

public final class Main {
    private static final float MAX_HEAD_TURN_FROM_BODY = 50.0F;
    private static Main game;

    public final Minecraft minecraft = new Minecraft();
    public final ServerLevel level = new ServerLevel();
    public final ServerPlayer serverPlayer = new ServerPlayer(level);
    public final ServerPlayer secondPlayer = new ServerPlayer(level);
    public final LivingEntity watcher = new LivingEntity();
    // The local player as the second player's client draws it.
    public final AbstractClientPlayer seenBySecondPlayer;
    public final AvatarRenderer renderer = new AvatarRenderer();
    public GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
    public boolean watcherLookedAt;
    private OpenTrack openTrack;

    private Main() {
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes("Player".getBytes()), "Player");
        minecraft.player = new LocalPlayer(new ClientLevel(), profile, new ClientPacketListener(serverPlayer.connection));
        minecraft.player.setId(serverPlayer.getId());
        seenBySecondPlayer = new AbstractClientPlayer(new ClientLevel(), profile);
        seenBySecondPlayer.setId(serverPlayer.getId());
        secondPlayer.setPos(3.0, 0.0, 3.0);
        watcher.setPos(0.0, 0.0, 8.0);
    }

    public static synchronized Main game() {
        if (game == null) {
            game = new Main();
        }
        return game;
    }

    /**
     * Unlike the game's main, this ignores its arguments and opens no window. It keeps reading
     * commands until standard input ends or a line reads quit, then exits with status 0. A command
     * that lacks its values throws and ends the run.
     */
    public static void main(String[] args) throws Exception {
        Mods.load();
        Main game = game();
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        for (String line = input.readLine(); line != null && !line.trim().equals("quit"); line = input.readLine()) {
            String[] words = line.trim().split("\\s+");
            switch (words[0]) {
                case "frame" -> {
                    for (int frame = words.length > 1 ? Integer.parseInt(words[1]) : 1; frame > 0; frame--) {
                        System.out.print(game.frame());
                    }
                }
                case "first" -> game.minecraft.options.setCameraType(CameraType.FIRST_PERSON);
                case "third" -> game.minecraft.options.setCameraType(CameraType.THIRD_PERSON_BACK);
                case "menu" -> game.minecraft.gui.setScreen("open".equals(words[1]) ? new Screen() : null);
                case "turn" -> game.turn(Float.parseFloat(words[1]), Float.parseFloat(words[2]));
                case "set" -> game.saveSetting(words[1], words[2]);
                case "wait" -> Thread.sleep(Long.parseLong(words[1]));
                case "opentrack" -> game.openTrack(words);
                case "", "#" -> { }
                default -> System.out.println("Commands: frame [count], first, third, menu open|shut, turn <yaw> <pitch>, "
                        + "set <setting> <value>, wait <ms>, opentrack <port> <x> <y> <z> <yaw> <pitch> <roll>, opentrack stop, quit");
            }
        }
        System.exit(0);
    }

    // One frame: the camera set up from the player, the movement sent and the server's tick, then the HUD and the players drawn.
    public String frame() {
        LocalPlayer player = minecraft.player;
        boolean firstPerson = minecraft.options.getCameraType().isFirstPerson();
        float partialTicks = minecraft.getDeltaTracker().getGameTimeDeltaPartialTick(true);
        Camera camera = minecraft.gameRenderer.mainCamera();
        camera.setup(player, !firstPerson, partialTicks);

        player.sendPosition();
        watcherLookedAt = watcher.isLookingAtMe(serverPlayer, 0.025, true, false, watcher.getEyeY());

        graphics = new GuiGraphicsExtractor();
        minecraft.gui.hud.extractCrosshair(graphics, minecraft.getDeltaTracker());
        seenBySecondPlayer.setPos(serverPlayer.getX(), serverPlayer.getY(), serverPlayer.getZ());
        seenBySecondPlayer.setYRot(serverPlayer.getYRot());
        seenBySecondPlayer.setXRot(serverPlayer.getXRot());
        seenBySecondPlayer.yBodyRot = serverPlayer.yBodyRot;

        StringBuilder out = new StringBuilder();
        out.append(String.format("frame: %s, menu %s, pose %s%n", minecraft.options.getCameraType(),
                minecraft.gui.screen() == null ? "shut" : "open", modState("client.HeadTracker")));
        out.append(String.format("camera: yRot %.2f xRot %.2f forward %s up %s position %s%n", camera.yRot(), camera.xRot(),
                vector(camera.forwardVector()), vector(camera.upVector()), camera.position()));
        graphics.drawn.forEach(blit -> out.append(String.format("sprite: %s at %d,%d size %dx%d%n",
                blit.sprite(), blit.x(), blit.y(), blit.width(), blit.height())));
        if (!firstPerson) {
            out.append("head, local player: ").append(head(player, partialTicks)).append('\n');
        }
        out.append("head, local player as the second player sees it: ").append(head(seenBySecondPlayer, partialTicks)).append('\n');
        out.append(String.format("sent: %s; movement yRot %.2f xRot %.2f%n", player.connection.getConnection().lastSent,
                serverPlayer.getYRot(), serverPlayer.getXRot()));
        out.append(String.format("server holds: %s; second client holds: %s; watcher looked at: %s%n",
                modState("server.ServerHeadPoseTracker", player.getId()), modState("client.RemoteHeadPoseTracker", player.getId()),
                watcherLookedAt));
        return out.toString();
    }

    private static String vector(Vector3fc vector) {
        return String.format("(%.3f, %.3f, %.3f)", vector.x(), vector.y(), vector.z());
    }

    private String head(Avatar avatar, float partialTicks) {
        renderer.render(avatar, partialTicks);
        ModelPart head = renderer.model.head;
        return String.format("yRot %.2f xRot %.2f zRot %.2f (degrees)",
                head.yRot / Mth.DEG_TO_RAD, head.xRot / Mth.DEG_TO_RAD, head.zRot / Mth.DEG_TO_RAD);
    }

    // Turns the player as the mouse does; the body follows once the head is turned more than 50 degrees from it.
    public void turn(float yaw, float pitch) {
        LocalPlayer player = minecraft.player;
        player.setYRot(player.getYRot() + yaw);
        player.setXRot(Mth.clamp(player.getXRot() + pitch, -90.0F, 90.0F));
        float headFromBody = Mth.wrapDegrees(player.getYRot() - player.yBodyRot);
        player.yBodyRot = player.getYRot() - Mth.clamp(headFromBody, -MAX_HEAD_TURN_FROM_BODY, MAX_HEAD_TURN_FROM_BODY);
    }

    // What the config screen does on Done: sets the setting, then writes the changes.
    public void saveSetting(String name, String value) throws ReflectiveOperationException {
        // The game has no such step. Here every config instance gets the named public static field
        // set to the value parsed as JSON, then writes its changes. A config without that field
        // throws NoSuchFieldException, which ends the loop.
        for (MidnightConfig config : MidnightConfig.configInstances.values()) {
            Field field = config.getClass().getField(name);
            field.set(null, new Gson().fromJson(value, field.getGenericType()));
            config.writeChanges();
        }
    }

    private void openTrack(String[] words) throws Exception {
        if (openTrack != null) {
            openTrack.stop();
        }
        if (!"stop".equals(words[1])) {
            openTrack = new OpenTrack(Integer.parseInt(words[1]));
            double[] pose = new double[6];
            for (int index = 0; index < pose.length; index++) {
                pose[index] = Double.parseDouble(words[index + 2]);
            }
            openTrack.start(pose);
        }
    }

    // What the mod holds, read as a debug screen reads it.
    private static Object modState(String tracker, Object... entityId) {
        // The game has no such lookup. It reads the mod's tracker by class name through reflection
        // and calls currentPose with no argument or with the entity id. It gives "unknown" when a
        // reflective lookup fails.
        try {
            Class<?> type = Class.forName("io.github.torlefen.headtrack.tracking." + tracker, true, Main.class.getClassLoader());
            Object instance = type.getField("INSTANCE").get(null);
            Object pose = entityId.length == 0 ? type.getMethod("currentPose").invoke(instance)
                    : type.getMethod("currentPose", int.class).invoke(instance, entityId);
            return ((Optional<?>) pose).orElse(null);
        } catch (ReflectiveOperationException exception) {
            return "unknown";
        }
    }
}
