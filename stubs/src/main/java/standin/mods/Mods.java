// The stand-in loader's mod start, run behind the weaving class loader: on Fabric it calls the entry points that
// fabric.mod.json names, "main" then "client"; on NeoForge it builds the class marked @Mod with the mod's id,
// handing it the mod event bus and Dist.CLIENT, then posts RegisterPayloadHandlersEvent on that bus.
package standin.mods;

import java.io.IOException;
import java.net.URI;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;

import standin.loader.ModFile;

public final class Mods {
    private static final String MOD_ANNOTATION = "Lnet/neoforged/fml/common/Mod;";
    private static boolean loaded;

    public static synchronized void load() throws Exception {
        if (loaded) {
            return;
        }
        loaded = true;
        ModFile mod = ModFile.read();
        if (mod.fabric()) {
            FabricLoader.getInstance().mods.addAll(List.of("minecraft", "fabric-api", "midnightlib", mod.id()));
            for (String entrypoint : mod.mainEntrypoints()) {
                ((ModInitializer) instance(entrypoint)).onInitialize();
            }
            for (String entrypoint : mod.clientEntrypoints()) {
                ((ClientModInitializer) instance(entrypoint)).onInitializeClient();
            }
            return;
        }
        ModList.get().mods.addAll(List.of("minecraft", "neoforge", "midnightlib", mod.id()));
        IEventBus modEventBus = BusBuilder.builder().build();
        load(modClass(mod)).getConstructor(IEventBus.class, Dist.class).newInstance(modEventBus, Dist.CLIENT);
        modEventBus.post(new RegisterPayloadHandlersEvent());
    }

    private static Object instance(String className) throws ReflectiveOperationException {
        return load(className).getDeclaredConstructor().newInstance();
    }

    private static Class<?> load(String className) throws ClassNotFoundException {
        return Class.forName(className, true, Mods.class.getClassLoader());
    }

    // Finds the class marked @Mod with the mod's id among the classes beside the mod file, reading them without loading them.
    private static String modClass(ModFile mod) throws Exception {
        URI uri = mod.source().toURI();
        if ("jar".equals(uri.getScheme())) {
            try {
                FileSystems.newFileSystem(uri, Map.of());
            } catch (FileSystemAlreadyExistsException exception) {
                // Opened already.
            }
        }
        Path root = Path.of(uri).getParent().getParent();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(path -> path.toString().endsWith(".class")).toList()) {
                ClassNode node = new ClassNode();
                new ClassReader(Files.readAllBytes(file)).accept(node, ClassReader.SKIP_CODE);
                if (node.visibleAnnotations == null) {
                    continue;
                }
                for (AnnotationNode annotation : node.visibleAnnotations) {
                    if (MOD_ANNOTATION.equals(annotation.desc) && mod.id().equals(annotation.values.get(1))) {
                        return node.name.replace('/', '.');
                    }
                }
            }
        }
        throw new IOException("No class marked @Mod(\"" + mod.id() + "\")");
    }

    private Mods() {
    }
}
