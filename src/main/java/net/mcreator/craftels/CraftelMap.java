/*
 * Wraps a mutable map from resource ids to integer levels and gives it a codec for serialization.
 * Both constructors and copy() build a fresh HashMap, so a CraftelMap never hands out or adopts
 * its backing map.
 */
package net.mcreator.craftels;

import com.mojang.serialization.Codec;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public final class CraftelMap {

    private final Map<ResourceLocation, Integer> map;

    public CraftelMap() {
        this.map = new HashMap<>();
    }

    public CraftelMap(Map<ResourceLocation, Integer> map) {
        this.map = new HashMap<>(map);
    }

    /**
     * Decoding passes the decoded map to the copying constructor, and encoding goes through
     * copy(), so the codec never touches the live backing map.
     */
    public static final Codec<CraftelMap> CODEC =
            Codec.unboundedMap(ResourceLocation.CODEC, Codec.INT)
                    .xmap(
                            CraftelMap::new,
                            CraftelMap::copy
                    );

    public Map<ResourceLocation, Integer> copy() {
        return new HashMap<>(map);
    }

    public int getLevel(ResourceLocation id) {
        // Unknown ids return Craftels.ABSENT, which is -1, so stored levels must stay at 0 or
        // above to be told apart from a missing entry.
        return map.getOrDefault(id, Craftels.ABSENT);
    }

    public boolean has(ResourceLocation id) {
        return map.containsKey(id);
    }

    public void set(ResourceLocation id, int level) {
        map.put(id, level);
    }

    public void remove(ResourceLocation id) {
        map.remove(id);
    }

    public void clear() {
        map.clear();
    }

    public int size() {
        return map.size();
    }
}
