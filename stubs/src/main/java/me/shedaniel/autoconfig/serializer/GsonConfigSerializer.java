// Stand-in for Cloth Config's AutoConfig Gson serializer: config/<name>.json, written with defaults if absent.
package me.shedaniel.autoconfig.serializer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import me.shedaniel.autoconfig.ConfigData;
import me.shedaniel.autoconfig.annotation.Config;

public class GsonConfigSerializer<T extends ConfigData> {
    private final Gson gson = new GsonBuilder().setPrettyPrinting().create();
    private final Path path;
    private final Class<T> configClass;

    public GsonConfigSerializer(Config definition, Class<T> configClass) {
        this.path = Path.of("config", definition.name() + ".json");
        this.configClass = configClass;
    }

    public T deserialize() {
        try {
            if (!Files.exists(path)) {
                Files.createDirectories(path.getParent());
                Files.writeString(path, gson.toJson(configClass.getConstructor().newInstance()));
            }
            return gson.fromJson(Files.readString(path), configClass);
        } catch (IOException | ReflectiveOperationException e) {
            // Failures surface as IllegalStateException, where Cloth Config's serializer throws
            // its checked SerializationException.
            throw new IllegalStateException(e);
        }
    }
}
