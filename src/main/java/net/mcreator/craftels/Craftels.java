/*
 * Server-side API for reading and changing each player's craftel levels, which are stored as a
 * CraftelMap data attachment. Each change stores a modified copy of the map, queues a client
 * update through CraftelSyncManager and posts a CraftelChangedEvent on the NeoForge event bus.
 * Levels start at 0, ABSENT means the player lacks the craftel, and a negative level passed to
 * setLevel removes it. When the definition manager reports a maximum of zero or more, levels are
 * clamped to it.
 */
package net.mcreator.craftels;

import java.util.Collections;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;

public final class Craftels {

    /**
     * Sentinel returned for missing ids and used as the old or new level in removal and addition
     * events.
     */
    public static final int ABSENT = -1;

    public static final ResourceLocation MISSING_ICON =
            ResourceLocation.fromNamespaceAndPath("craftels", "gui/unknown");

    private Craftels() {
    }

    public static boolean hasCraftel(ServerPlayer player, ResourceLocation id) {
        return getMap(player).has(id);
    }

    public static int getLevel(ServerPlayer player, ResourceLocation id) {
        return getMap(player).getLevel(id);
    }

    public static Map<ResourceLocation, Integer> getCraftels(ServerPlayer player) {
        // Returns a read-only snapshot: it does not follow later changes, and attempts to modify
        // it throw.
        return Collections.unmodifiableMap(getMap(player).copy());
    }

    public static void addCraftel(ServerPlayer player, ResourceLocation id) {
        // Adds the craftel at level 0 only when it is missing; an existing level is left
        // unchanged.
        if (getLevel(player, id) == ABSENT) {
            setLevel(player, id, 0);
        }
    }

    public static void addCraftel(ServerPlayer player, ResourceLocation id, int level) {
        // Unlike setLevel, a negative level is ignored here and does not remove the craftel.
        if (level < 0) {
            return;
        }

        setLevel(player, id, level);
    }

    public static void removeCraftel(ServerPlayer player, ResourceLocation id) {
        CraftelMap current = getMap(player);
        int oldLevel = current.getLevel(id);

        if (oldLevel == ABSENT) {
            return;
        }

        // Builds and stores a new map instead of mutating the current one, so the attachment is
        // replaced through setData.
        CraftelMap newMap = new CraftelMap(current.copy());
        newMap.remove(id);

        setMap(player, newMap);

        // The sync and the event come after the store, so listeners that read the player already
        // see the removal.
        CraftelSyncManager.queueRemove(player, id);
        NeoForge.EVENT_BUS.post(
                new CraftelChangedEvent(
                        player,
                        id,
                        oldLevel,
                        ABSENT,
                        CraftelChangedEvent.ChangeType.REMOVED
                )
        );
    }

    public static void setLevel(ServerPlayer player, ResourceLocation id, int level) {
        if (level < 0) {
            removeCraftel(player, id);
            return;
        }

        CraftelMap current = getMap(player);
        int oldLevel = current.getLevel(id);

        int maxLevel = CraftelDefinitionManager.getServerMaxLevel(id);
        int newLevel = level;

        // A negative maximum means there is no cap. For example, with a maximum of 3, a requested
        // level of 5 is stored as 3.
        if (maxLevel >= 0) {
            newLevel = Math.min(level, maxLevel);
        }

        // Compares after clamping. For example, with a maximum of 3, asking for 5 when the level
        // is already 3 sends no sync and posts no event.
        if (oldLevel == newLevel) {
            return;
        }

        CraftelMap newMap = new CraftelMap(current.copy());
        newMap.set(id, newLevel);

        setMap(player, newMap);

        CraftelSyncManager.queueSet(player, id, newLevel);

        // The event is ADDED when the old value was ABSENT and LEVEL_CHANGED otherwise.
        if (oldLevel == ABSENT) {
            NeoForge.EVENT_BUS.post(
                    new CraftelChangedEvent(
                            player,
                            id,
                            oldLevel,
                            newLevel,
                            CraftelChangedEvent.ChangeType.ADDED
                    )
            );
        } else {
            NeoForge.EVENT_BUS.post(
                    new CraftelChangedEvent(
                            player,
                            id,
                            oldLevel,
                            newLevel,
                            CraftelChangedEvent.ChangeType.LEVEL_CHANGED
                    )
            );
        }
    }

    public static void levelUp(ServerPlayer player, ResourceLocation id) {
        int oldLevel = getLevel(player, id);

        if (oldLevel == ABSENT) {
            // A missing craftel is granted at level 0, not 1.
            setLevel(player, id, 0);
            return;
        }

        int maxLevel = CraftelDefinitionManager.getServerMaxLevel(id);

        // At or above the cap nothing happens. For example, with a maximum of 2, level 2 stays 2
        // and no event is posted.
        if (maxLevel >= 0 && oldLevel >= maxLevel) {
            return;
        }

        setLevel(player, id, oldLevel + 1);
    }

    public static void levelDown(ServerPlayer player, ResourceLocation id) {
        int oldLevel = getLevel(player, id);

        if (oldLevel == ABSENT) {
            return;
        }

        /*
         * Level 0 is the lowest real level.
         * So levelDown from 0 removes the craftel.
         */
        if (oldLevel <= 0) {
            // Goes through removeCraftel, so the client gets a per-id remove and a REMOVED event
            // is posted.
            removeCraftel(player, id);
            return;
        }

        setLevel(player, id, oldLevel - 1);
    }

    public static void clearCraftels(ServerPlayer player) {
        CraftelMap current = getMap(player);

        if (current.size() == 0) {
            return;
        }

        Map<ResourceLocation, Integer> old = current.copy();

        setMap(player, new CraftelMap());

        // A single full sync replaces the per-id removes, and it also drops any delta already
        // pending.
        CraftelSyncManager.queueFullSync(player);

        // Posts one REMOVED event per former entry, with its old level, after the empty map has
        // been stored.
        for (Map.Entry<ResourceLocation, Integer> entry : old.entrySet()) {
            NeoForge.EVENT_BUS.post(
                    new CraftelChangedEvent(
                            player,
                            entry.getKey(),
                            entry.getValue(),
                            ABSENT,
                            CraftelChangedEvent.ChangeType.REMOVED
                    )
            );
        }
    }

    private static CraftelMap getMap(ServerPlayer player) {
        return player.getData(CraftelAttachments.CRAFTELS.get());
    }

    private static void setMap(ServerPlayer player, CraftelMap map) {
        player.setData(CraftelAttachments.CRAFTELS.get(), map);
    }
}
