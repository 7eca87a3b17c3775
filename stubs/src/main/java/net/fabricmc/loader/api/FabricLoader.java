// Stand-in for Fabric Loader's FabricLoader: which mods the stand-in loader loaded, and whether this is a development run.
package net.fabricmc.loader.api;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    public final Set<String> mods = ConcurrentHashMap.newKeySet();

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public boolean isModLoaded(String modId) {
        return mods.contains(modId);
    }

    public boolean isDevelopmentEnvironment() {
        return Boolean.getBoolean("fabric.development");
    }
}
