/*
 * Keeps Craftel definitions in two layers, one registered from Java and one loaded from datapacks,
 * and publishes two merged views. The server view is the Java layer overlaid with datapack
 * entries, so a datapack wins on an id that both layers share. The client view is Java definitions
 * overlaid with what the server synced, and single entries can be added to it. Each change builds
 * a fresh immutable map and swaps it into a volatile field, so getters hand out snapshots that
 * later changes never mutate.
 */
package net.mcreator.craftels;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

public final class CraftelDefinitionManager {
    /**
     * Concurrent, so the client thread can copy it while the server thread registers. Readers
     * only see the volatile snapshots built from it.
     */
    private static final Map<ResourceLocation, CraftelDefinition> JAVA_DEFINITIONS = new ConcurrentHashMap<>();
    /**
     * Replaced as a whole by setDatapackDefinitions and read only while the server view is
     * rebuilt.
     */
    private static Map<ResourceLocation, CraftelDefinition> datapackDefinitions = Map.of();

    private static volatile Map<ResourceLocation, CraftelDefinition> effectiveServerDefinitions = Map.of();
    private static volatile Map<ResourceLocation, CraftelDefinition> effectiveClientDefinitions = Map.of();

    private CraftelDefinitionManager() {
    }

    /**
     * Adds the definition or replaces one with the same id, then rebuilds the server view. The
     * client view is not touched here. Null definitions and null ids are ignored without any
     * message.
     */
    public static void register(CraftelDefinition definition) {
        if (definition == null || definition.id() == null) {
            return;
        }
        JAVA_DEFINITIONS.put(definition.id(), definition);
        rebuildEffectiveDefinitions();
        System.out.println("[Craftels DEBUG] register() called: id=" + definition.id() + 
                          " | JAVA_DEFINITIONS size=" + JAVA_DEFINITIONS.size());
    }

    /**
     * Copy-on-write update of the client view only. The entry is not added to JAVA_DEFINITIONS, so
     * a later setClientDefinitions, which rebuilds from the Java layer plus the synced map, drops
     * it unless the server sync includes that id.
     */
    public static void registerClient(CraftelDefinition definition) {
        if (definition == null || definition.id() == null) {
            System.out.println("[Craftels DEBUG] registerClient() called with NULL definition");
            return;
        }
        System.out.println("[Craftels DEBUG] registerClient() called: id=" + definition.id());
        System.out.println("[Craftels DEBUG] effectiveClientDefinitions BEFORE: size=" + 
                          effectiveClientDefinitions.size() + " contains=" + effectiveClientDefinitions.containsKey(definition.id()));
        var updated = new LinkedHashMap<ResourceLocation, CraftelDefinition>(effectiveClientDefinitions);
        updated.put(definition.id(), definition);
        effectiveClientDefinitions = Map.copyOf(updated);
        System.out.println("[Craftels DEBUG] effectiveClientDefinitions AFTER: size=" + 
                          effectiveClientDefinitions.size() + " contains=" + effectiveClientDefinitions.containsKey(definition.id()));
        
        // Clear the whole icon cache so new icons are loaded; this may fail where client classes are unavailable
        try {
            // Throwable is caught rather than Exception, so class-loading failures, which are
            // Errors, are contained as well.
            ClientEvents.clearIconCache();
            System.out.println("[Craftels DEBUG] Icon cache cleared successfully");
        } catch (Throwable e) {
            System.out.println("[Craftels DEBUG] Failed to clear icon cache: " + e.getClass().getSimpleName() + ": " + e.getMessage());
        }
    }

    /**
     * Null entries are skipped, and the server view is rebuilt once for the whole batch rather
     * than once per entry.
     */
    public static void register(CraftelDefinition... definitions) {
        for (CraftelDefinition definition : definitions) {
            if (definition != null && definition.id() != null) {
                JAVA_DEFINITIONS.put(definition.id(), definition);
            }
        }
        rebuildEffectiveDefinitions();
    }

    public static boolean isDefined(ResourceLocation id) {
        // True if the id is in either view, so an entry added only through registerClient also
        // counts.
        return effectiveServerDefinitions.containsKey(id) || effectiveClientDefinitions.containsKey(id);
    }

    /**
     * Replaces the whole datapack layer. Datapack ids missing from the new map disappear from the
     * server view, while Java entries stay. The argument must not be null, because its size is
     * read.
     */
    public static void setDatapackDefinitions(Map<ResourceLocation, CraftelDefinition> definitions) {
        datapackDefinitions = definitions;
        rebuildEffectiveDefinitions();
        System.out.println("[Craftels DEBUG] setDatapackDefinitions() called: " + definitions.size() + " definitions");
    }

    public static void setClientDefinitions(Map<ResourceLocation, CraftelDefinition> syncedDefinitions) {
        System.out.println("[Craftels DEBUG] setClientDefinitions() called: synced=" + syncedDefinitions.size() + 
                          " | JAVA_DEFINITIONS=" + JAVA_DEFINITIONS.size());
        
        // Synced entries overwrite Java entries with the same id. Anything added earlier through
        // registerClient is discarded unless the synced map contains it again.
        var merged = new LinkedHashMap<ResourceLocation, CraftelDefinition>(JAVA_DEFINITIONS);
        merged.putAll(syncedDefinitions);
        
        effectiveClientDefinitions = Map.copyOf(merged);
        System.out.println("[Craftels DEBUG] setClientDefinitions() result: effectiveClientDefinitions size=" + 
                          effectiveClientDefinitions.size());
    }

    private static void rebuildEffectiveDefinitions() {
        var merged = new LinkedHashMap<ResourceLocation, CraftelDefinition>(JAVA_DEFINITIONS);
        merged.putAll(datapackDefinitions);
        // Map.copyOf does not keep the LinkedHashMap insertion order, so iteration order of either
        // view is unspecified.
        effectiveServerDefinitions = Map.copyOf(merged);
    }

    public static Map<ResourceLocation, CraftelDefinition> getServerDefinitions() {
        return effectiveServerDefinitions;
    }

    public static Map<ResourceLocation, CraftelDefinition> getClientDefinitions() {
        return effectiveClientDefinitions;
    }

    public static Map<ResourceLocation, CraftelDefinition> getJavaDefinitions() {
        return Map.copyOf(JAVA_DEFINITIONS);
    }

    public static Optional<CraftelDefinition> getServer(ResourceLocation id) {
        return Optional.ofNullable(effectiveServerDefinitions.get(id));
    }

    public static Optional<CraftelDefinition> getClient(ResourceLocation id) {
        return Optional.ofNullable(effectiveClientDefinitions.get(id));
    }

    public static int getServerMaxLevel(ResourceLocation id) {
        // Returns -1 for an id that is not in the view; otherwise it returns whatever maxLevel
        // reports.
        return getServer(id).map(CraftelDefinition::maxLevel).orElse(-1);
    }

    public static int getClientMaxLevel(ResourceLocation id) {
        return getClient(id).map(CraftelDefinition::maxLevel).orElse(-1);
    }
}
