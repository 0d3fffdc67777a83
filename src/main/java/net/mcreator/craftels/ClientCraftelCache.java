/*
 * Holds the client's view of craftel levels as one immutable map that is swapped out whole rather
 * than edited in place. applyFull replaces it, applyDelta rebuilds it from a copy, and clear
 * empties it, so get always returns a complete snapshot.
 */
package net.mcreator.craftels;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public final class ClientCraftelCache {
    private static volatile Map<ResourceLocation, Integer> craftels = Map.of();

    private ClientCraftelCache() {}

    public static Map<ResourceLocation, Integer> get() {
        return craftels;
    }

    public static void applyFull(Map<ResourceLocation, Integer> entries) {
        Map<ResourceLocation, Integer> filtered = new HashMap<>();

        for (Map.Entry<ResourceLocation, Integer> entry : entries.entrySet()) {
            // Null or negative levels are dropped, so {a=2, b=-1} stores only a=2.
            if (entry.getValue() == null || entry.getValue() < 0) {
                continue;
            }

            filtered.put(entry.getKey(), entry.getValue());
        }

        craftels = Map.copyOf(filtered);
    }

    public static void applyDelta(Map<ResourceLocation, Integer> set, Set<ResourceLocation> remove) {
        Map<ResourceLocation, Integer> copy = new HashMap<>(craftels);

        // Removals run before sets, so an id found in both ends up present with its new level.
        for (ResourceLocation id : remove) {
            copy.remove(id);
        }

        for (Map.Entry<ResourceLocation, Integer> entry : set.entrySet()) {
            if (entry.getValue() == null || entry.getValue() < 0) {
                continue;
            }

            copy.put(entry.getKey(), entry.getValue());
        }

        craftels = Map.copyOf(copy);
    }

    public static void clear() {
        craftels = Map.of();
    }
}
