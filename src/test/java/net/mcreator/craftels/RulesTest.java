/*
 * Pins the edge rules the JobsTest paths rely on: which datapack files and storage entries are
 * skipped, how levels are capped and removed, and when sync and events stay silent. It also covers
 * how payloads and the client cache treat negative or null data, how HUD order ties are broken,
 * and the command permission.
 */
package net.mcreator.craftels;

import static net.mcreator.craftels.CraftelDefinitionManager.getServer;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import io.netty.buffer.Unpooled;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

/**
 * The rules and error paths that the jobs rest on.
 */
class RulesTest extends GameFixture {
    static final ResourceLocation C = ResourceLocation.fromNamespaceAndPath("t", "c");

    @Test
    void loaderSkipsBadFilesAndNormalizesIcons() throws IOException {
        // Each bad file is rejected on its own: a root array, an id field that disagrees with the
        // file's path, missing levels, an empty levels array, and a level that isn't an object.
        write("datapacks/p/data/t/craftels/root.json", "[]");
        write("datapacks/p/data/t/craftels/other_id.json", "{\"id\": \"t:nope\", \"levels\": [{}]}");
        write("datapacks/p/data/t/craftels/no_levels.json", "{}");
        write("datapacks/p/data/t/craftels/empty.json", "{\"levels\": []}");
        write("datapacks/p/data/t/craftels/not_object.json", "{\"levels\": [{}, 1]}");
        write("datapacks/p/data/t/craftels/icons.json",
                "{\"id\": \"t:icons\", \"levels\": [{\"icon\": \"textures/gui/x.png\"}, {\"icon\": \"Bad Icon\"}]}");
        game.run("reload");
        for (String bad : List.of("root", "other_id", "no_levels", "empty", "not_object")) {
            assertTrue(getServer(ResourceLocation.parse("t:" + bad)).isEmpty(), bad);
        }
        CraftelDefinition icons = getServer(ResourceLocation.parse("t:icons")).orElseThrow();
        // A level without a name takes the definition id. The path textures/gui/x.png becomes
        // craftels:gui/x, and an icon that isn't a valid id falls back to MISSING_ICON.
        assertEquals(List.of(new CraftelLevelDefinition("t:icons", "", ResourceLocation.parse("craftels:gui/x")),
                new CraftelLevelDefinition("t:icons", "", Craftels.MISSING_ICON)), icons.levels());
        // Without an order field the definition gets 1000.
        assertEquals(1000, icons.order());
    }

    @Test
    void levelsAreCappedNegativeRemovesAndNoChangePostsNothing() {
        List<String> changes = changes();
        ServerPlayer player = game.player;
        // Setting an absent craftel adds it, capped at A's max of 1, which posts ADDED -1>1.
        Craftels.setLevel(player, A, 9);
        // Setting 5 caps to 1 again, and since the level doesn't change no event is posted. The
        // same holds for levelUp at the max and for addCraftel on a present id.
        Craftels.setLevel(player, A, 5);
        Craftels.levelUp(player, A);
        Craftels.addCraftel(player, A, -1);
        // levelUp on an absent craftel adds it at 0, and levelDown from 0 then removes it.
        Craftels.levelUp(player, B);
        Craftels.levelDown(player, B);
        Craftels.setLevel(player, A, -1);
        assertEquals(List.of("ADDED t:a -1>1", "ADDED t:sub/b -1>0", "REMOVED t:sub/b 0>-1", "REMOVED t:a 1>-1"), changes);
        assertEquals(Map.of(), Craftels.getCraftels(player));
    }

    @Test
    void syncSendsOnlyTheLastChangeAndNothingForDeadPlayers() {
        ServerPlayer dead = game.player;
        // Adding and removing within one tick leaves the client nothing to apply.
        Craftels.addCraftel(dead, A);
        Craftels.removeCraftel(dead, A);
        game.run("tick 1");
        assertEquals(Map.of(), ClientCraftelCache.get());

        game.run("die");
        // After death, changes made on the old player object aren't sent.
        Craftels.addCraftel(dead, B);
        game.run("tick 1");
        assertEquals(Map.of(), ClientCraftelCache.get());
    }

    @Test
    void payloadsReadNegativeCountsAsNoneAndDropNegativeLevels() {
        // Five payloads are written back to back and decoded in the same order, so each decode
        // must consume exactly its own bytes.
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.writeVarInt(-1);
        buf.writeVarInt(-1);
        buf.writeVarInt(1);
        buf.writeResourceLocation(A);
        buf.writeVarInt(-3);
        buf.writeVarInt(-1);
        buf.writeVarInt(-1);
        buf.writeVarInt(1);
        buf.writeResourceLocation(A);
        buf.writeVarInt(0);
        buf.writeBoolean(true);
        buf.writeVarInt(-1);
        assertEquals(Map.of(), CraftelDefinitionsPayload.STREAM_CODEC.decode(buf).definitions());
        assertEquals(Map.of(), CraftelFullSyncPayload.STREAM_CODEC.decode(buf).entries());
        assertEquals(Map.of(), CraftelFullSyncPayload.STREAM_CODEC.decode(buf).entries());
        assertEquals(new CraftelDeltaSyncPayload(Map.of(), Set.of()), CraftelDeltaSyncPayload.STREAM_CODEC.decode(buf));
        assertEquals(List.of(new CraftelLevelDefinition("t:a", "", Craftels.MISSING_ICON)),
                CraftelDefinitionsPayload.STREAM_CODEC.decode(buf).definitions().get(A).levels());
    }

    @Test
    void clientCacheDropsNegativeLevelsAndRemovesBeforeSetting() {
        // A HashMap is used because Map.of rejects null values.
        Map<ResourceLocation, Integer> full = new HashMap<>(Map.of(A, 1, B, -1));
        full.put(C, null);
        // applyFull keeps only A: B's -1 and C's null are dropped.
        ClientCraftelCache.applyFull(full);
        assertEquals(Map.of(A, 1), ClientCraftelCache.get());
        // Removals apply before sets, so A, which is in both, ends at 2, while B's -1 is dropped
        // rather than stored.
        ClientCraftelCache.applyDelta(Map.of(A, 2, B, -1), Set.of(A, B));
        assertEquals(Map.of(A, 2), ClientCraftelCache.get());
    }

    @Test
    void storageSkipsABadEntryAndLoadsTheRest() throws IOException {
        // Unlike the datapack loader, storage accepts t:good without levels, and the failing t:bad
        // entry is skipped without stopping the load.
        write("craftel_definitions.json", "[{\"id\": \"t:bad\", \"levels\": [{\"name\": \"no icon\"}]}, {\"id\": \"t:good\"}]");
        CraftelDefinitionStorage.loadDefinitions(game.server);
        assertTrue(getServer(ResourceLocation.parse("t:good")).isPresent());
        assertTrue(getServer(ResourceLocation.parse("t:bad")).isEmpty());
    }

    @Test
    void hudBreaksOrderTiesById() throws IOException {
        // C ties with B at order 1, so id order decides. t:c comes first, drawn as a gray square
        // since its texture is missing, then B's unknown icon.
        write("datapacks/p/data/t/craftels/c.json", "{\"order\": 1, \"levels\": [{\"icon\": \"t:i/none\"}]}");
        game.run("reload");
        Craftels.addCraftel(game.player, B);
        Craftels.addCraftel(game.player, C);
        game.run("tick 1");
        assertTrue(game.frame.drawn.get(0).matches("square #FF555555 at -?\\d+,8"));
        assertTrue(game.frame.drawn.get(1).matches("icon craftels:textures/gui/unknown.png at -?\\d+,26"));
    }

    @Test
    void commandsNeedPermissionLevelTwo() {
        // A source at permission level 1 whose reply sink discards output.
        CommandSourceStack guest = new CommandSourceStack(game.server, 1, reply -> { });
        assertThrows(CommandSyntaxException.class, () -> game.dispatcher.execute("craftel add Dev t:a", guest));
        assertFalse(Craftels.hasCraftel(game.player, A));
    }
}
