/*
 * Queues per-player client updates and sends them only when flush() runs. Three identity-keyed
 * collections hold the pending work: players awaiting definitions, players awaiting a full
 * snapshot, and per-player deltas of set and removed ids. A pending full sync overrides deltas:
 * queuing it drops the player's delta, and new deltas are ignored until the next flush. flush()
 * sends definitions first, then full snapshots, then deltas, and empties each collection
 * afterwards.
 */
package net.mcreator.craftels;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class CraftelSyncManager {

    /**
     * Identity keys mean a different ServerPlayer object for the same person gets a separate
     * entry.
     */
    private static final Map<ServerPlayer, DirtyState> DIRTY = new IdentityHashMap<>();
    private static final Set<ServerPlayer> FULL_SYNC = Collections.newSetFromMap(new IdentityHashMap<>());
    private static final Set<ServerPlayer> DEFINITION_SYNC = Collections.newSetFromMap(new IdentityHashMap<>());

    private CraftelSyncManager() {
    }

    static void queueSet(ServerPlayer player, ResourceLocation id, int level) {
        // While a full sync is pending, the snapshot taken at flush time already includes this
        // change, so no delta is recorded.
        if (FULL_SYNC.contains(player)) {
            return;
        }
        DirtyState state = DIRTY.computeIfAbsent(player, p -> new DirtyState());
        // Set and remove cancel each other per id, so the latest call wins. For example,
        // queueRemove followed by queueSet leaves the id only in set.
        state.remove.remove(id);
        state.set.put(id, level);
    }

    static void queueRemove(ServerPlayer player, ResourceLocation id) {
        if (FULL_SYNC.contains(player)) {
            return;
        }
        DirtyState state = DIRTY.computeIfAbsent(player, p -> new DirtyState());
        state.set.remove(id);
        state.remove.add(id);
    }

    static void queueFullSync(ServerPlayer player) {
        FULL_SYNC.add(player);
        // The pending delta is discarded because the full snapshot replaces it.
        DIRTY.remove(player);
    }

    static void queueDefinitionsAndFullSync(ServerPlayer player) {
        DEFINITION_SYNC.add(player);
        queueFullSync(player);
    }

    /**
     * Only queues the work; nothing is sent until the next flush().
     */
    static void sendDefinitionsAndFullSync(ServerPlayer player) {
        queueDefinitionsAndFullSync(player);
    }

    static void sendFullSync(ServerPlayer player) {
        queueFullSync(player);
    }

    /**
     * Drops every kind of pending work, so the next flush() sends this player nothing.
     */
    static void clear(ServerPlayer player) {
        DIRTY.remove(player);
        FULL_SYNC.remove(player);
        DEFINITION_SYNC.remove(player);
    }

    static void broadcastDefinitionsAndFullSync() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // Returns without queuing anything when there is no running server with a player list.
        if (server == null
                || !server.isRunning()
                || server.getPlayerList() == null) {
            return;
        }

        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            queueDefinitionsAndFullSync(player);
        }
    }

    static void flush() {
        if (!DEFINITION_SYNC.isEmpty()) {
            // One payload is built from the server definitions and reused for every waiting
            // player.
            CraftelDefinitionsPayload payload =
                    new CraftelDefinitionsPayload(CraftelDefinitionManager.getServerDefinitions());

            for (ServerPlayer player : DEFINITION_SYNC) {
                // Players who are not alive are skipped, and the clear below still removes them,
                // so they do not get these definitions later.
                if (player.isAlive()) {
                    PacketDistributor.sendToPlayer(player, payload);
                }
            }

            DEFINITION_SYNC.clear();
        }

        if (!FULL_SYNC.isEmpty()) {
            for (ServerPlayer player : FULL_SYNC) {
                if (player.isAlive()) {
                    sendFullSyncNow(player);
                }
            }

            FULL_SYNC.clear();
        }

        if (!DIRTY.isEmpty()) {
            for (Map.Entry<ServerPlayer, DirtyState> entry : DIRTY.entrySet()) {
                ServerPlayer player = entry.getKey();
                DirtyState state = entry.getValue();

                if (!player.isAlive() || state.isEmpty()) {
                    continue;
                }

                // Copies of the pending set and remove collections go into the payload, detached
                // from the DirtyState.
                PacketDistributor.sendToPlayer(
                        player,
                        new CraftelDeltaSyncPayload(
                                new HashMap<>(state.set),
                                new HashSet<>(state.remove)
                        )
                );
            }

            DIRTY.clear();
        }
    }

    private static void sendFullSyncNow(ServerPlayer player) {
        // Uses getExistingData, so a player without the attachment gets an empty snapshot and no
        // attachment is created.
        Map<ResourceLocation, Integer> raw =
                player.getExistingData(CraftelAttachments.CRAFTELS.get())
                        .map(CraftelMap::copy)
                        .orElse(Map.of());

        Map<ResourceLocation, Integer> safe = new HashMap<>();

        for (Map.Entry<ResourceLocation, Integer> entry : raw.entrySet()) {
            ResourceLocation id = entry.getKey();
            Integer level = entry.getValue();

            // Entries with a null key, a null level or a negative level, such as ABSENT, are left
            // out of the snapshot.
            if (id == null || level == null || level < 0) {
                continue;
            }

            safe.put(id, level);
        }

        PacketDistributor.sendToPlayer(
                player,
                new CraftelFullSyncPayload(Map.copyOf(safe))
        );
    }

    /**
     * Pending delta for one player. An id sits in at most one of set and remove, because queueSet
     * and queueRemove each clear it from the other.
     */
    private static final class DirtyState {
        final Map<ResourceLocation, Integer> set = new HashMap<>();
        final Set<ResourceLocation> remove = new HashSet<>();

        boolean isEmpty() {
            return set.isEmpty() && remove.isEmpty();
        }
    }
}
