/*
 * Carries a complete map of Craftel ids to levels, which ClientCraftelCache.applyFull receives as
 * a whole on the main thread. The wire format is a count followed by id and level pairs.
 */
package net.mcreator.craftels;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record CraftelFullSyncPayload(Map<ResourceLocation, Integer> entries) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<CraftelFullSyncPayload> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("craftels", "full_sync"));
    public static final StreamCodec<FriendlyByteBuf, CraftelFullSyncPayload> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public CraftelFullSyncPayload decode(FriendlyByteBuf buf) {
            return CraftelFullSyncPayload.read(buf);
        }

        @Override
        public void encode(FriendlyByteBuf buf, CraftelFullSyncPayload payload) {
            payload.write(buf);
        }
    };

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private void write(FriendlyByteBuf buf) {
        buf.writeVarInt(entries.size());
        for (Map.Entry<ResourceLocation, Integer> entry : entries.entrySet()) {
            buf.writeResourceLocation(entry.getKey());
            buf.writeVarInt(entry.getValue());
        }
    }

    private static CraftelFullSyncPayload read(FriendlyByteBuf buf) {
        // A negative count is clamped to 0 and gives an empty map.
        int count = Math.max(0, buf.readVarInt());
        Map<ResourceLocation, Integer> entries = new HashMap<>(count);
        for (int i = 0; i < count; i++) {
            ResourceLocation id = buf.readResourceLocation();
            int level = buf.readVarInt();
            // Negative levels are dropped on read. An entry sent with -1 is left out of the map,
            // so it never reaches applyFull, just like an id that was never sent.
            if (level >= 0) {
                entries.put(id, level);
            }
        }
        return new CraftelFullSyncPayload(Map.copyOf(entries));
    }

    public static void handle(CraftelFullSyncPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> ClientCraftelCache.applyFull(payload.entries()));
    }
}
