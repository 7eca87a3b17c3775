// Stand-in for NeoForge's FMLEnvironment: whether this is a production run rather than a development one.
package net.neoforged.fml.loading;

public final class FMLEnvironment {
    public static final boolean production = !Boolean.getBoolean("neoforge.development");

    private FMLEnvironment() {
    }
}
