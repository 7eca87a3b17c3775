// Puts every test behind the stand-in loader's weaving class loader, so that tests meet the game and the mod
// with the mixins woven in, as in the game.
package standin.loader;

import org.junit.platform.launcher.LauncherSession;
import org.junit.platform.launcher.LauncherSessionListener;

public final class WovenTests implements LauncherSessionListener {
    @Override
    public void launcherSessionOpened(LauncherSession session) {
        Thread.currentThread().setContextClassLoader(Launcher.boot());
    }
}
