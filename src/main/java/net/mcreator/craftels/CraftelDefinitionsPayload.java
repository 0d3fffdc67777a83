/*
 * Sends the server's complete definition map to a client as one packet. The codec writes each
 * definition field by field and rebuilds immutable records on read. The handler then replaces the
 * client view through CraftelDefinitionManager.setClientDefinitions on the main thread.
 */
package net.mcreator.craftels;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record CraftelDefinitionsPayload(Map<ResourceLocation, CraftelDefinition> definitions) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<CraftelDefinitionsPayload> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("craftels", "definitions"));
    public static final StreamCodec<FriendlyByteBuf, CraftelDefinitionsPayload> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public CraftelDefinitionsPayload decode(FriendlyByteBuf buf) {
            return CraftelDefinitionsPayload.read(buf);
        }

        @Override
        public void encode(FriendlyByteBuf buf, CraftelDefinitionsPayload payload) {
            payload.write(buf);
        }
    };

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Wire layout: the count, then for each definition its id, order, persist flag and level
     * count, then name, description and icon for each level. Names and descriptions are capped at
     * Short.MAX_VALUE characters. read must consume the fields in exactly this order. Ids come
     * from def.id(), not from the map keys.
     */
    private void write(FriendlyByteBuf buf) {
        buf.writeVarInt(definitions.size());
        for (CraftelDefinition def : definitions.values()) {
            buf.writeResourceLocation(def.id());
            buf.writeVarInt(def.order());
            buf.writeBoolean(def.persistThroughDeath());
            buf.writeVarInt(def.levels().size());
            for (CraftelLevelDefinition level : def.levels()) {
                buf.writeUtf(level.name(), Short.MAX_VALUE);
                buf.writeUtf(level.description(), Short.MAX_VALUE);
                buf.writeResourceLocation(level.icon());
            }
        }
    }

    private static CraftelDefinitionsPayload read(FriendlyByteBuf buf) {
        // A negative count is clamped to 0, so the loop does not run and the capacity stays valid.
        int count = Math.max(0, buf.readVarInt());
        Map<ResourceLocation, CraftelDefinition> definitions = new HashMap<>(count);
        for (int i = 0; i < count; i++) {
            ResourceLocation id = buf.readResourceLocation();
            int order = buf.readVarInt();
            boolean persistThroughDeath = buf.readBoolean();
            int levelCount = Math.max(0, buf.readVarInt());

            List<CraftelLevelDefinition> levels = new ArrayList<>(levelCount);
            for (int j = 0; j < levelCount; j++) {
                String name = buf.readUtf(Short.MAX_VALUE);
                String description = buf.readUtf(Short.MAX_VALUE);
                ResourceLocation icon = buf.readResourceLocation();
                levels.add(new CraftelLevelDefinition(name, description, icon));
            }

            // A definition that arrives with zero levels gets one placeholder level named after
            // its id and using MISSING_ICON, so the client never holds a definition without
            // levels.
            if (levels.isEmpty()) {
                levels.add(new CraftelLevelDefinition(id.toString(), "", Craftels.MISSING_ICON));
            }
            // If an id occurs twice in a packet, the later definition replaces the earlier one.
            definitions.put(id, new CraftelDefinition(id, order, persistThroughDeath, List.copyOf(levels)));
        }
        return new CraftelDefinitionsPayload(Map.copyOf(definitions));
    }

    public static void handle(CraftelDefinitionsPayload payload, IPayloadContext context) {
        // enqueueWork defers the swap to the main thread instead of running it on the network
        // thread.
        context.enqueueWork(() -> CraftelDefinitionManager.setClientDefinitions(payload.definitions()));
    }
}
