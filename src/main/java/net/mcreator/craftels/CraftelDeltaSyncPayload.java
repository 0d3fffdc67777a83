/*
 * Sends an incremental change to the client's Craftel levels. The set part maps ids to new levels
 * and the remove part lists ids to drop. The two parts are encoded as counted sections and applied
 * together through ClientCraftelCache.applyDelta on the main thread. Unlike the full sync, this
 * payload does not filter negative levels on read.
 */
package net.mcreator.craftels;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record CraftelDeltaSyncPayload(Map<ResourceLocation, Integer> set, Set<ResourceLocation> remove) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<CraftelDeltaSyncPayload> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("craftels", "delta_sync"));
    public static final StreamCodec<FriendlyByteBuf, CraftelDeltaSyncPayload> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public CraftelDeltaSyncPayload decode(FriendlyByteBuf buf) {
            return CraftelDeltaSyncPayload.read(buf);
        }

        @Override
        public void encode(FriendlyByteBuf buf, CraftelDeltaSyncPayload payload) {
            payload.write(buf);
        }
    };

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private void write(FriendlyByteBuf buf) {
        // Layout: the set count with id and level pairs, then the remove count with ids. read
        // follows the same order.
        buf.writeVarInt(set.size());
        for (Map.Entry<ResourceLocation, Integer> entry : set.entrySet()) {
            buf.writeResourceLocation(entry.getKey());
            buf.writeVarInt(entry.getValue());
        }

        buf.writeVarInt(remove.size());
        for (ResourceLocation id : remove) {
            buf.writeResourceLocation(id);
        }
    }

    private static CraftelDeltaSyncPayload read(FriendlyByteBuf buf) {
        // Negative counts are clamped to 0, so a bad count yields an empty section rather than a
        // negative capacity.
        int setCount = Math.max(0, buf.readVarInt());
        Map<ResourceLocation, Integer> set = new HashMap<>(setCount);
        for (int i = 0; i < setCount; i++) {
            ResourceLocation id = buf.readResourceLocation();
            int level = buf.readVarInt();
            // If an id repeats in the set section, the last level read wins.
            set.put(id, level);
        }

        int removeCount = Math.max(0, buf.readVarInt());
        Set<ResourceLocation> remove = new HashSet<>(removeCount);
        for (int i = 0; i < removeCount; i++) {
            remove.add(buf.readResourceLocation());
        }

        return new CraftelDeltaSyncPayload(Map.copyOf(set), Set.copyOf(remove));
    }

    public static void handle(CraftelDeltaSyncPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> ClientCraftelCache.applyDelta(payload.set(), payload.remove()));
    }
}
