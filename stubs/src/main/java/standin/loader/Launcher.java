// The stand-in loader's launcher (what Fabric Loader or NeoForge's FML does at start): boots Mixin with the mod's
// mixin config, puts the game and the mod behind the weaving class loader, and starts the stand-in game there.
package standin.loader;

import java.lang.reflect.Method;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

public final class Launcher {
    private static ClassLoader loader;

    public static void main(String[] args) throws Exception {
        ClassLoader woven = boot();
        Thread.currentThread().setContextClassLoader(woven);
        Class.forName("net.minecraft.client.main.Main", true, woven).getMethod("main", String[].class).invoke(null, (Object) args);
    }

    public static synchronized ClassLoader boot() {
        if (loader == null) {
            loader = new WeavingClassLoader(Launcher.class.getClassLoader());
            MixinBootstrap.init();
            ModFile.read().mixins().forEach(Mixins::addConfiguration);
            // Always the client side here, even for a server; Fabric Loader sets the side the game
            // runs as.
            MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
            try {
                Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
                gotoPhase.setAccessible(true);
                gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
                gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
            } catch (ReflectiveOperationException exception) {
                throw new IllegalStateException("Could not start Mixin", exception);
            }
        }
        return loader;
    }

    private Launcher() {
    }
}
