// The stand-in loader reads the mod's own descriptor from the class path: fabric.mod.json on Fabric,
// META-INF/neoforge.mods.toml on NeoForge.
package standin.loader;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

public record ModFile(boolean fabric, String id, List<String> mixins, List<String> mainEntrypoints,
        List<String> clientEntrypoints, URL source) {

    public static ModFile read() {
        ClassLoader classLoader = ModFile.class.getClassLoader();
        try {
            URL fabricJson = classLoader.getResource("fabric.mod.json");
            if (fabricJson != null) {
                JsonObject json = JsonParser.parseString(text(fabricJson)).getAsJsonObject();
                JsonObject entrypoints = json.getAsJsonObject("entrypoints");
                // Takes each mixins and entrypoints entry as a plain string and needs the
                // entrypoints object with main and client arrays, where Fabric Loader also accepts
                // object entries and leaves these keys optional.
                return new ModFile(true, json.get("id").getAsString(), strings(json.getAsJsonArray("mixins")),
                        strings(entrypoints.getAsJsonArray("main")), strings(entrypoints.getAsJsonArray("client")), fabricJson);
            }
            URL toml = classLoader.getResource("META-INF/neoforge.mods.toml");
            if (toml != null) {
                Config config = new TomlParser().parse(text(toml));
                List<Config> mods = config.get("mods");
                List<Config> mixins = config.get("mixins");
                // Reads only the first [[mods]] entry's modId.
                return new ModFile(false, mods.get(0).get("modId"),
                        mixins.stream().map(mixin -> mixin.<String>get("config")).toList(), List.of(), List.of(), toml);
            }
        } catch (IOException exception) {
            throw new IllegalStateException("Could not read the mod file", exception);
        }
        throw new IllegalStateException("No fabric.mod.json or META-INF/neoforge.mods.toml on the class path");
    }

    private static List<String> strings(JsonArray array) {
        return array.asList().stream().map(element -> element.getAsString()).toList();
    }

    private static String text(URL url) throws IOException {
        try (InputStream in = url.openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
