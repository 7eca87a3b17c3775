// Stand-in for MidnightLib's MidnightConfig: keeps a config class's @Entry fields in the game folder's
// config/<modid>.json, read at init and written back by writeChanges() (what the config screen calls on Done).
package eu.midnightdust.lib.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class MidnightConfig {
    public static final Map<String, MidnightConfig> configInstances = new ConcurrentHashMap<>();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private String modid;

    public static void init(String modid, Class<? extends MidnightConfig> config) {
        try {
            MidnightConfig instance = config.getDeclaredConstructor().newInstance();
            instance.modid = modid;
            configInstances.put(modid, instance);
            Path path = path(modid);
            if (!Files.exists(path)) {
                instance.write();
                return;
            }
            // An unreadable or malformed file fails the load here, whereas MidnightLib writes the
            // defaults back instead.
            JsonObject json = GSON.fromJson(Files.readString(path), JsonObject.class);
            for (Field field : instance.entries()) {
                if (json.has(field.getName())) {
                    field.set(null, GSON.fromJson(json.get(field.getName()), field.getGenericType()));
                }
            }
        } catch (ReflectiveOperationException | IOException exception) {
            throw new IllegalStateException("Could not load the config of " + modid, exception);
        }
    }

    public void writeChanges() {
        write();
    }

    private void write() {
        try {
            JsonObject json = new JsonObject();
            for (Field field : entries()) {
                json.add(field.getName(), GSON.toJsonTree(field.get(null), field.getGenericType()));
            }
            Files.createDirectories(path(modid).getParent());
            Files.writeString(path(modid), GSON.toJson(json));
        } catch (ReflectiveOperationException | IOException exception) {
            throw new IllegalStateException("Could not save the config of " + modid, exception);
        }
    }

    private List<Field> entries() {
        return Arrays.stream(getClass().getFields()).filter(field -> field.isAnnotationPresent(Entry.class)).toList();
    }

    private static Path path(String modid) {
        return Path.of("config", modid + ".json");
    }

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface Entry {
        String category() default "default";

        double min() default Double.MIN_NORMAL;

        double max() default Double.MAX_VALUE;

        boolean isSlider() default false;

        int precision() default 100;
    }

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface Condition {
        String requiredOption();

        String requiredValue() default "true";

        boolean visibleButLocked() default false;
    }
}
