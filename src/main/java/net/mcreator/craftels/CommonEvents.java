/*
 * Connects the mod to server-side events. It adds the definition reload listener and registers the
 * command. CraftelSyncManager is flushed after every server tick. Login queues a definition and
 * full sync through a tick task, respawn and dimension changes queue a full sync, and logout
 * clears the player's sync state. When a player is cloned, craftel data is copied from the old
 * player, and on death only entries whose server definition persists through death are kept. Each
 * handler except logout and clone first checks a constant flag.
 */
package net.mcreator.craftels;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = "craftels")
public final class CommonEvents {

    private static final boolean ENABLE_COMMANDS = true;
    private static final boolean ENABLE_SERVER_TICK_FLUSH = true;
    private static final boolean ENABLE_LOGIN_SYNC = true;
    private static final boolean SYNC_DEFINITIONS = true;
    private static final boolean ENABLE_RELOAD_LISTENER = true;
    private static final boolean ENABLE_MISC_PLAYER_EVENTS = true;

    private static final int LOGIN_SYNC_DELAY_TICKS = 100;

    @SubscribeEvent
    public static void onAddReloadListener(AddReloadListenerEvent event) {
        if (!ENABLE_RELOAD_LISTENER) {
            return;
        }

        event.addListener(new CraftelDefinitionLoader());
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        if (!ENABLE_COMMANDS) {
            return;
        }

        CraftelCommand.register(event.getDispatcher());
    }

    @SubscribeEvent
    public static void onServerTickPost(ServerTickEvent.Post event) {
        if (!ENABLE_SERVER_TICK_FLUSH) {
            return;
        }

        CraftelSyncManager.flush();
    }

    /**
     * Syncs definitions and craftels after a delay,
     * if the player is still alive by then.
     */
    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!SYNC_DEFINITIONS || !ENABLE_LOGIN_SYNC) {
            return;
        }

        if (!(event.getEntity() instanceof ServerPlayer serverPlayer)) {
            return;
        }

        MinecraftServer server = serverPlayer.getServer();
        if (server == null) {
            return;
        }

        // The sync runs as a TickTask stamped 100 ticks past the current server tick and handed to
        // the server's task queue.
        server.tell(new TickTask(
                server.getTickCount() + LOGIN_SYNC_DELAY_TICKS,
                () -> {
                    if (!serverPlayer.isAlive()) {
                        return;
                    }

                    CraftelSyncManager.queueDefinitionsAndFullSync(serverPlayer);
                }
        ));
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer serverPlayer)) {
            return;
        }

        // Drops whatever CraftelSyncManager holds for this player.
        CraftelSyncManager.clear(serverPlayer);
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!ENABLE_MISC_PLAYER_EVENTS) {
            return;
        }

        if (!(event.getEntity() instanceof ServerPlayer serverPlayer)) {
            return;
        }

        // A respawn creates a new player entity, so the whole craftel set is sent again.
        CraftelSyncManager.queueFullSync(serverPlayer);
    }

    @SubscribeEvent
    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!ENABLE_MISC_PLAYER_EVENTS) {
            return;
        }

        if (!(event.getEntity() instanceof ServerPlayer serverPlayer)) {
            return;
        }

        CraftelSyncManager.queueFullSync(serverPlayer);
    }

    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        if (!(event.getEntity() instanceof ServerPlayer newPlayer)) {
            return;
        }

        // Only runs if the old player already had the attachment. Otherwise the new player keeps
        // the attachment's default.
        event.getOriginal()
                .getExistingData(CraftelAttachments.CRAFTELS.get())
                .ifPresent(oldData -> {
                    Map<ResourceLocation, Integer> kept = new HashMap<>();

                    for (Map.Entry<ResourceLocation, Integer> entry : oldData.copy().entrySet()) {
                        ResourceLocation id = entry.getKey();
                        Integer level = entry.getValue();

                        // A clone that is not a death (leaving the End) keeps every craftel.
                        boolean persist = !event.isWasDeath() || CraftelDefinitionManager.getServer(id)
                                .map(CraftelDefinition::persistThroughDeath)
                                .orElse(false);

                        // Null ids and null or negative levels are never carried over.
                        if (persist && id != null && level != null && level >= 0) {
                            kept.put(id, level);
                        }
                    }

                    // Replaces the new player's attachment with only the kept entries.
                    newPlayer.setData(
                            CraftelAttachments.CRAFTELS.get(),
                            new CraftelMap(kept)
                    );
                });
    }
}
