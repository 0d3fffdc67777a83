package net.mcreator.craftels;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

/**
 * Entry point that the loader constructs with the mod bus. The game-bus listeners are the
 * EventBusSubscriber classes, which the loader registers by itself.
 */
@Mod("craftels")
public final class CraftelsMod {

    public CraftelsMod(IEventBus modBus) {
        CraftelAttachments.ATTACHMENT_TYPES.register(modBus);
        modBus.addListener(RegisterPayloadHandlersEvent.class, CraftelsMod::onRegisterPayloadHandlers);
    }

    private static void onRegisterPayloadHandlers(RegisterPayloadHandlersEvent event) {
        event.registrar("1")
                .playToClient(CraftelDefinitionsPayload.TYPE, CraftelDefinitionsPayload.STREAM_CODEC, CraftelDefinitionsPayload::handle)
                .playToClient(CraftelFullSyncPayload.TYPE, CraftelFullSyncPayload.STREAM_CODEC, CraftelFullSyncPayload::handle)
                .playToClient(CraftelDeltaSyncPayload.TYPE, CraftelDeltaSyncPayload.STREAM_CODEC, CraftelDeltaSyncPayload::handle);
    }
}
