/*
 * Saves Craftel definitions created while the game runs as a pretty-printed JSON array in the
 * world folder, and can replay them into CraftelDefinitionManager. Each save reads the whole file,
 * removes the entry with the same id string, appends the new one and writes everything back.
 * Loading converts each stored entry on its own and registers it into both the server and the
 * client view, so one bad entry does not stop the rest. Two flat holder classes mirror the
 * records, with ids and icons stored as strings so that Gson can map them by field.
 */
package net.mcreator.craftels;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

/**
 * Handles persisting and loading craftel definitions at runtime.
 * Definitions are stored in craftel_definitions.json in the world save.
 */
public final class CraftelDefinitionStorage {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String FILE_NAME = "craftel_definitions.json";

    private CraftelDefinitionStorage() {
    }

    public static Path getStoragePath(MinecraftServer server) {
        return server.getWorldPath(LevelResource.ROOT).resolve(FILE_NAME);
    }

    /**
     * IOExceptions are printed and swallowed, so the caller cannot tell whether the save
     * succeeded. A changed definition is moved to the end of the array rather than kept in its old
     * place.
     */
    public static void saveDefinition(MinecraftServer server, CraftelDefinition definition) {
        Path path = getStoragePath(server);
        try {
            List<SerializableDefinition> definitions;

            // Load existing definitions
            if (Files.exists(path)) {
                String json = Files.readString(path);
                Type type = new TypeToken<List<SerializableDefinition>>() {}.getType();
                definitions = GSON.fromJson(json, type);
                // Gson returns null for an empty file, which is treated here as an empty list.
                if (definitions == null) {
                    definitions = new ArrayList<>();
                }
            } else {
                definitions = new ArrayList<>();
            }

            // Remove existing definition with same ID (upsert)
            definitions.removeIf(d -> d.id.equals(definition.id().toString()));

            // Add the new/updated definition
            definitions.add(SerializableDefinition.from(definition));

            // Save to file
            String json = GSON.toJson(definitions);
            Files.writeString(path, json);
            System.out.println("[Craftels] Saved definition: " + definition.id() + " to " + path);
        } catch (IOException e) {
            System.err.println("[Craftels] Failed to save definition: " + e.getMessage());
        }
    }

    /**
     * Does nothing if the file is absent. Entries whose id fails to parse return null and are left
     * out of the loaded count without any message.
     */
    public static void loadDefinitions(MinecraftServer server) {
        Path path = getStoragePath(server);
        if (!Files.exists(path)) {
            System.out.println("[Craftels] No saved definitions file found at " + path);
            return;
        }

        try {
            String json = Files.readString(path);
            Type type = new TypeToken<List<SerializableDefinition>>() {}.getType();
            List<SerializableDefinition> definitions = GSON.fromJson(json, type);

            if (definitions == null || definitions.isEmpty()) {
                System.out.println("[Craftels] Saved definitions file is empty");
                return;
            }

            int loaded = 0;
            for (SerializableDefinition sd : definitions) {
                try {
                    CraftelDefinition definition = sd.toDefinition();
                    if (definition != null) {
                        // Registering in both layers makes the definition visible to server
                        // lookups and to the local client view. Each call to registerClient also
                        // clears the icon cache.
                        CraftelDefinitionManager.register(definition);
                        CraftelDefinitionManager.registerClient(definition);
                        loaded++;
                    }
                } catch (Exception e) {
                    System.err.println("[Craftels] Failed to load definition: " + sd.id + " - " + e.getMessage());
                }
            }

            System.out.println("[Craftels] Loaded " + loaded + " saved definition(s) from " + path);
        } catch (IOException e) {
            System.err.println("[Craftels] Failed to read definitions file: " + e.getMessage());
        }
    }

    /**
     * The field names are the JSON keys, so renaming a field breaks files that are already saved.
     * The keys here are persistThroughDeath and so on, not the snake_case keys of the datapack
     * format.
     */
    private static class SerializableDefinition {
        String id;
        int order;
        boolean persistThroughDeath;
        List<SerializableLevel> levels;

        static SerializableDefinition from(CraftelDefinition def) {
            SerializableDefinition sd = new SerializableDefinition();
            sd.id = def.id().toString();
            sd.order = def.order();
            sd.persistThroughDeath = def.persistThroughDeath();

            sd.levels = new ArrayList<>();
            for (CraftelLevelDefinition level : def.levels()) {
                SerializableLevel sl = new SerializableLevel();
                sl.name = level.name();
                sl.description = level.description();
                // Stored as "namespace:path" so that tryParse can rebuild it on load.
                sl.icon = level.icon().toString();
                sd.levels.add(sl);
            }

            return sd;
        }

        /**
         * Members missing from the file keep Java defaults here: order 0, persistThroughDeath
         * false and levels null. Null levels add no levels before build is called.
         */
        CraftelDefinition toDefinition() {
            ResourceLocation id = ResourceLocation.tryParse(this.id);
            if (id == null) {
                return null;
            }

            CraftelDefinition.Builder builder = CraftelDefinition.builder(id)
                .order(order)
                .persistThroughDeath(persistThroughDeath);

            if (levels != null) {
                for (SerializableLevel sl : levels) {
                    // An icon that cannot be parsed falls back to MISSING_ICON rather than
                    // rejecting the whole definition.
                    ResourceLocation icon = ResourceLocation.tryParse(sl.icon);
                    if (icon == null) {
                        icon = Craftels.MISSING_ICON;
                    }
                    builder.addLevel(sl.name, sl.description, icon);
                }
            }

            return builder.build();
        }
    }

    private static class SerializableLevel {
        String name;
        String description;
        String icon;
    }
}
