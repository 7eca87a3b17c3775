// The stand-in loader's class loader (the part Fabric Loader's Knot plays): loads the game, the mod and the tests
// itself, woven by the mod's mixins, and defines the classes that Mixin generates.
package standin.loader;

import java.io.IOException;
import java.io.InputStream;

import org.spongepowered.asm.mixin.MixinEnvironment;

final class WeavingClassLoader extends ClassLoader {
    private static final String[] PARENT_FIRST = {
        "java.", "jdk.", "sun.", "javax.", "org.spongepowered.", "org.objectweb.asm.", "org.junit.", "org.opentest4j.",
        "org.apiguardian.", "org.apache.maven.surefire.", "org.slf4j.", "com.google.gson.", "standin.loader."
    };

    static {
        registerAsParallelCapable();
    }

    WeavingClassLoader(ClassLoader parent) {
        super("woven", parent);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (isParentFirst(name)) {
            return super.loadClass(name, resolve);
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            if (loaded == null) {
                byte[] bytes = classBytes(name);
                bytes = bytes != null
                        ? MixinLoader.transformer.transformClassBytes(name, name, bytes)
                        : MixinLoader.transformer.generateClass(MixinEnvironment.getDefaultEnvironment(), name);
                if (bytes == null) {
                    throw new ClassNotFoundException(name);
                }
                loaded = defineClass(name, bytes, 0, bytes.length);
            }
            if (resolve) {
                resolveClass(loaded);
            }
            return loaded;
        }
    }

    private static boolean isParentFirst(String name) {
        if (name.startsWith("org.spongepowered.asm.synthetic.")) {
            return false;
        }
        for (String prefix : PARENT_FIRST) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    static byte[] classBytes(String name) {
        try (InputStream in = WeavingClassLoader.class.getClassLoader().getResourceAsStream(name.replace('.', '/') + ".class")) {
            return in == null ? null : in.readAllBytes();
        } catch (IOException exception) {
            return null;
        }
    }
}
