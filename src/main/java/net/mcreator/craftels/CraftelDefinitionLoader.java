/*
 * Rebuilds the datapack layer of Craftel definitions on every resource reload from the JSON files
 * under the craftels folder of any namespace. The id of each definition is derived from its path:
 * data/foo/craftels/sub/bar.json becomes foo:sub/bar. Each file is checked on its own, so a parse
 * error, a declared id that does not match, a bad levels array or a duplicate id is logged and
 * only that file is skipped. The finished map is handed to CraftelDefinitionManager as one
 * immutable snapshot, and a broadcast to clients follows only after the whole folder has been
 * processed.
 */
package net.mcreator.craftels;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CraftelDefinitionLoader implements ResourceManagerReloadListener {
    private static final Logger LOGGER = LogManager.getLogger("Craftels");
    private static final String FOLDER = "craftels";
    private static final String PREFIX = FOLDER + "/";
    private static final String SUFFIX = ".json";

    @Override
    public void onResourceManagerReload(ResourceManager manager) {
        Map<ResourceLocation, CraftelDefinition> definitions = new HashMap<>();

        // The filter passes only paths ending in .json, so other files in the folder are never
        // opened.
        for (Map.Entry<ResourceLocation, Resource> entry : manager.listResources(FOLDER, rl -> rl.getPath().endsWith(SUFFIX)).entrySet()) {
            ResourceLocation fileId = entry.getKey();
            String fullPath = fileId.getPath();
            // This makes sure at least one character lies between prefix and suffix. For
            // "craftels/a.json" the length is 15 and 9 + 5 = 14, so the file passes and its path
            // becomes "a", while a bare "craftels/.json" is skipped.
            if (!fullPath.startsWith(PREFIX) || fullPath.length() <= PREFIX.length() + SUFFIX.length()) {
                continue;
            }
            String craftelPath = fullPath.substring(PREFIX.length(), fullPath.length() - SUFFIX.length());
            if (craftelPath.isEmpty()) {
                continue;
            }
            try {
                // An invalid path character makes this throw, and the outer catch then logs the
                // file and moves on to the next one.
                ResourceLocation id = ResourceLocation.fromNamespaceAndPath(fileId.getNamespace(), craftelPath);

                try (Reader reader = entry.getValue().openAsReader()) {
                    JsonElement rootElement = JsonParser.parseReader(reader);
                    if (!rootElement.isJsonObject()) {
                        LOGGER.error("Failed to load Craftel file {}: root is not a JSON object", fileId);
                        continue;
                    }

                    JsonObject json = rootElement.getAsJsonObject();

                    // The "id" member is optional, but when present it must parse to exactly the
                    // derived id. A bare "speed" parses with the default minecraft namespace, so
                    // in data/foo/craftels/speed.json it has to be written as "foo:speed".
                    if (json.has("id")) {
                        ResourceLocation declared = ResourceLocation.tryParse(getAsString(json, "id", ""));
                        if (declared == null || !declared.equals(id)) {
                            LOGGER.error("Failed to load Craftel file {}: declared id does not match file id", fileId);
                            continue;
                        }
                    }

                    JsonElement levelsElement = json.get("levels");
                    if (levelsElement == null || !levelsElement.isJsonArray()) {
                        LOGGER.error("Failed to load Craftel file {}: missing levels array", fileId);
                        continue;
                    }

                    JsonArray levelsArray = levelsElement.getAsJsonArray();
                    if (levelsArray.size() == 0) {
                        LOGGER.error("Failed to load Craftel file {}: levels array is empty", fileId);
                        continue;
                    }

                    // Files without an order get 1000. A primitive that is not a number, such as
                    // "abc", makes getAsInt throw, and that is swallowed, so 1000 is kept; objects
                    // and arrays are never read.
                    int order = 1000;
                    if (json.has("order") && json.get("order").isJsonPrimitive()) {
                        try {
                            order = json.get("order").getAsInt();
                        } catch (Exception ignored) {
                        }
                    }

                    boolean persistThroughDeath = false;
                    // Gson reads a string primitive through Boolean.parseBoolean, so "true" works
                    // and any other primitive value gives false instead of an error.
                    if (json.has("persist_through_death") && json.get("persist_through_death").isJsonPrimitive()) {
                        try {
                            persistThroughDeath = json.get("persist_through_death").getAsBoolean();
                        } catch (Exception ignored) {
                        }
                    }

                    List<CraftelLevelDefinition> levels = new ArrayList<>();
                    for (int i = 0; i < levelsArray.size(); i++) {
                        JsonElement levelElement = levelsArray.get(i);
                        // A single non-object entry rejects the whole file. The list is cleared so
                        // that the isEmpty check below skips the file rather than storing a
                        // partial level list.
                        if (!levelElement.isJsonObject()) {
                            LOGGER.error("Failed to load Craftel file {}: level entry {} is not an object", fileId, i);
                            levels.clear();
                            break;
                        }

                        JsonObject levelObj = levelElement.getAsJsonObject();
                        // Missing names fall back to the full id string, such as "foo:speed", and
                        // missing descriptions become empty.
                        String name = getAsString(levelObj, "name", id.toString());
                        String description = getAsString(levelObj, "description", "");
                        ResourceLocation icon = normalizeIcon(getAsString(levelObj, "icon", ""));
                        levels.add(new CraftelLevelDefinition(name, description, icon));
                    }

                    if (levels.isEmpty()) {
                        continue;
                    }

                    // The first definition stored for an id is kept, and each later file with the
                    // same id is logged and dropped.
                    if (definitions.containsKey(id)) {
                        LOGGER.error("Duplicate Craftel id {} from {}", id, fileId);
                        continue;
                    }

                    definitions.put(id, new CraftelDefinition(id, order, persistThroughDeath, List.copyOf(levels)));
                }
            } catch (Exception exception) {
                // This also catches read and JSON syntax errors from parseReader and invalid id
                // paths, so one broken file never aborts the reload.
                LOGGER.error("Failed to load Craftel file {}", fileId, exception);
            }
        }

        LOGGER.info("Loaded {} Craftel definitions from datapacks", definitions.size());
        CraftelDefinitionManager.setDatapackDefinitions(Map.copyOf(definitions));
        CraftelSyncManager.broadcastDefinitionsAndFullSync();
    }

    /**
     * Absent or JSON-null members give the fallback. A primitive gives its text form, so 5 becomes
     * "5". An object or array gives its raw JSON text instead of failing.
     */
    private static String getAsString(JsonObject obj, String member, String fallback) {
        JsonElement element = obj.get(member);
        if (element == null || element.isJsonNull()) {
            return fallback;
        }
        if (element.isJsonPrimitive()) {
            return element.getAsString();
        }
        return element.toString();
    }

    /**
     * Accepts icon paths in loose forms and reduces them to a namespaced path without the
     * textures/ prefix or the .png extension. For example, "textures/gui/star.png" becomes
     * craftels:gui/star. Empty input, unparsable input, or a path that is empty after stripping,
     * such as "mymod:textures/", gives MISSING_ICON.
     */
    private static ResourceLocation normalizeIcon(String raw) {
        if (raw == null || raw.isEmpty()) {
            return Craftels.MISSING_ICON;
        }
        // Every ".png" occurrence is removed, not just a trailing one.
        raw = raw.replace(".png", "");
        if (!raw.contains(":")) {
            raw = "craftels:" + raw;
        }
        ResourceLocation rl = ResourceLocation.tryParse(raw);
        if (rl == null) {
            return Craftels.MISSING_ICON;
        }
        String path = rl.getPath();
        if (path.startsWith("textures/")) {
            path = path.substring("textures/".length());
        }
        if (path.isEmpty()) {
            return Craftels.MISSING_ICON;
        }
        return ResourceLocation.fromNamespaceAndPath(rl.getNamespace(), path);
    }
}
