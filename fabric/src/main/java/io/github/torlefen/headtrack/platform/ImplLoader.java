/*
 * Returns the first service-loader implementation of an interface, searched with that interface's
 * own class loader, and throws IllegalStateException when none is registered.
 */
package io.github.torlefen.headtrack.platform;

import java.util.ServiceLoader;

public final class ImplLoader {
    public static <T> T load(Class<T> type) {
        return ServiceLoader.load(type, type.getClassLoader())
            .findFirst()
            .orElseThrow(() -> new IllegalStateException("No implementation of " + type.getName()));
    }

    private ImplLoader() {
        throw new IllegalStateException("Utility class");
    }
}
