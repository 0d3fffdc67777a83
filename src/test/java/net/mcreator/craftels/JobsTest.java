/*
 * Boots the fixture world for every test and drives it as the running game would: Craftels calls
 * and craftel commands on the server, harness commands such as tick, reload, die, login and stop,
 * and a fresh Main.boot on the same directory. Assertions then check the server map, the client
 * cache, each side's definitions, command replies and the HUD's drawn list.
 */
package net.mcreator.craftels;

import static net.mcreator.craftels.CraftelDefinitionManager.getClient;
import static net.mcreator.craftels.CraftelDefinitionManager.getServer;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.client.main.Main;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

import org.junit.jupiter.api.Test;

/**
 * One test for each job of the mod, run through the host example as the game runs it.
 */
class JobsTest extends GameFixture {

    @Test
    void loadRegistersTheAttachmentThePayloadsAndTheListeners() {
        assertTrue(NeoForgeRegistries.ATTACHMENT_TYPES.containsKey(ResourceLocation.parse("craftels:craftels")));
        // Set equality, so a payload added to or dropped from the registrar fails the test.
        assertEquals(Set.of("craftels:definitions", "craftels:full_sync", "craftels:delta_sync"),
                PayloadRegistrar.PLAY_TO_CLIENT.keySet().stream().map(ResourceLocation::toString).collect(Collectors.toSet()));
        assertTrue(game.run("craftel list Dev").startsWith("Dev has no craftels"));
    }

    @Test
    void datapackFilesBecomeDefinitionsOnStartAndOnEachReload() throws IOException {
        // A1 has no description and reads as an empty string; t:i/none is kept even though no
        // texture exists for it.
        assertEquals(new CraftelDefinition(A, 2, true, List.of(
                new CraftelLevelDefinition("A1", "", ResourceLocation.parse("t:i/a")),
                new CraftelLevelDefinition("A2", "second", ResourceLocation.parse("t:i/none")))), getServer(A).orElseThrow());
        assertEquals(1, getServer(B).orElseThrow().order());

        Files.delete(world.resolve("datapacks/p/data/t/craftels/a.json"));
        write("datapacks/p/data/t/craftels/c.json", "{\"levels\": [{}]}");
        // A root array is invalid, yet the reload still loads the other files.
        write("datapacks/p/data/t/craftels/bad.json", "[]");
        game.run("reload");
        assertTrue(getServer(A).isEmpty());
        assertTrue(getClient(ResourceLocation.parse("t:c")).isPresent());
    }

    @Test
    void savedDefinitionsAreUpsertedAndLoadedOnServerStart() throws IOException {
        ResourceLocation id = ResourceLocation.parse("t:saved");
        // Saving the same id twice must upsert: the second save, with order 7, replaces the first
        // and leaves one array entry.
        CraftelDefinitionStorage.saveDefinition(game.server, CraftelDefinition.builder(id).order(1).build());
        CraftelDefinitionStorage.saveDefinition(game.server, CraftelDefinition.builder(id).order(7).addLevel("S", "", A).build());
        assertEquals(1, JsonParser.parseString(Files.readString(world.resolve("craftel_definitions.json"))).getAsJsonArray().size());

        game.run("stop");
        game = Main.boot(world);
        assertEquals(7, getServer(id).orElseThrow().order());
        assertEquals(7, getClient(id).orElseThrow().order());
    }

    @Test
    void codeDefinitionsAreReadAndGiveWayToDatapackAndSyncedOnes() {
        ResourceLocation x = ResourceLocation.parse("t:code_x");
        ResourceLocation clientOnly = ResourceLocation.parse("t:client_only");
        // Two levels give a max level of 1, so levels count from 0.
        CraftelDefinitionManager.register(CraftelDefinition.builder(x).addLevel("X1", "", A).addLevel("X2", "", A).build());
        // B already comes from the datapack with one level, so this two-level code copy gives way
        // and its server max stays 0.
        CraftelDefinitionManager.register(CraftelDefinition.builder(B).order(1).addLevel("B1", "", A).addLevel("B2", "", A).build());
        CraftelDefinitionManager.registerClient(CraftelDefinition.builder(clientOnly).build());
        assertTrue(CraftelDefinitionManager.isDefined(x) && CraftelDefinitionManager.isDefined(clientOnly));
        assertEquals(1, CraftelDefinitionManager.getServerMaxLevel(x));
        assertEquals(0, CraftelDefinitionManager.getServerMaxLevel(B));

        // After 100 ticks the server sends its definitions, which replace the client-side ones:
        // B's client max becomes 0 and clientOnly is gone.
        game.run("tick 100");
        assertEquals(0, CraftelDefinitionManager.getClientMaxLevel(B));
        assertTrue(getClient(clientOnly).isEmpty());
        // A level above the max is capped, so 9 becomes 1.
        game.run("craftel set Dev t:code_x 9");
        assertEquals(1, Craftels.getLevel(game.player, x));
    }

    @Test
    void craftelsApiChangesPostEventsAndReachTheClient() {
        List<String> changes = changes();
        Craftels.addCraftel(game.player, A);
        Craftels.levelUp(game.player, A);
        // Adding at an explicit level 0 posts ADDED with old level -1, like the default add.
        Craftels.addCraftel(game.player, B, 0);
        Craftels.levelDown(game.player, A);
        game.run("tick 1");
        assertEquals(Map.of(A, 0, B, 0), Craftels.getCraftels(game.player));
        assertEquals(Map.of(A, 0, B, 0), ClientCraftelCache.get());

        Craftels.removeCraftel(game.player, B);
        Craftels.clearCraftels(game.player);
        game.run("tick 1");
        assertEquals(Map.of(), ClientCraftelCache.get());
        // Events come in call order, and -1 stands for absent, both as the old level of ADDED and
        // as the new level of REMOVED.
        assertEquals(List.of("ADDED t:a -1>0", "LEVEL_CHANGED t:a 0>1", "ADDED t:sub/b -1>0", "LEVEL_CHANGED t:a 1>0",
                "REMOVED t:sub/b 0>-1", "REMOVED t:a 0>-1"), changes);
    }

    @Test
    void commandsRunEachCraftelsCall() {
        // Only each reply's first line is kept. The last two lines fail to parse, one for an
        // unknown player and one for a non-integer level, and come back prefixed [error].
        String replies = Stream.of("add Dev t:a", "levelup Dev t:a", "get Dev t:a", "leveldown Dev t:a", "get Dev t:a",
                        "set Dev t:a 1", "add Dev t:sub/b 0", "list Dev", "remove Dev t:a", "list Dev", "clear Dev",
                        "list Dev", "get Dev t:a", "add Nobody t:a", "set Dev t:a x")
                .map(line -> game.run("craftel " + line).lines().findFirst().orElseThrow())
                .collect(Collectors.joining("\n"));
        assertEquals("""
                Added t:a to Dev
                Levelled up t:a for Dev
                Dev has t:a at level 1
                Levelled down t:a for Dev
                Dev has t:a at level 0
                Set t:a to level 1 for Dev
                Added t:sub/b at level 0 to Dev
                Dev has {t:a=1, t:sub/b=0}
                Removed t:a from Dev
                Dev has {t:sub/b=0}
                Cleared the craftels of Dev
                Dev has no craftels
                Dev does not have t:a
                [error] No player was found
                [error] Invalid integer 'x'""", replies);
    }

    @Test
    void clientGetsDeltasTheLoginSyncAndFullSyncs() {
        Craftels.addCraftel(game.player, A);
        // Craftel changes reach the cache within 99 ticks, but definitions arrive only on the
        // 100th.
        game.run("tick 99");
        assertEquals(Map.of(A, 0), ClientCraftelCache.get());
        assertTrue(getClient(A).isEmpty());
        game.run("tick 1");
        assertTrue(getClient(A).isPresent());

        // A forged delta puts the cache out of step; changing dimension must send a full sync that
        // restores {A=0}, and death must do the same.
        ClientCraftelCache.applyDelta(Map.of(B, 0), Set.of());
        game.run("dimension");
        assertEquals(Map.of(A, 0), ClientCraftelCache.get());
        ClientCraftelCache.applyDelta(Map.of(B, 0), Set.of());
        game.run("die");
        assertEquals(Map.of(A, 0), ClientCraftelCache.get());
    }

    @Test
    void deathKeepsOnlyCraftelsThatPersist() {
        Craftels.addCraftel(game.player, A, 1);
        Craftels.addCraftel(game.player, B);
        // Leaving the End keeps every craftel, while death drops B, which lacks
        // persist_through_death.
        game.run("end");
        assertEquals(Map.of(A, 1, B, 0), Craftels.getCraftels(game.player));
        game.run("die");
        assertEquals(Map.of(A, 1), Craftels.getCraftels(game.player));
    }

    @Test
    void craftelsAreSavedWithThePlayer() {
        Craftels.addCraftel(game.player, A, 1);
        game.run("logout");
        game.run("login");
        assertEquals(Map.of(A, 1), Craftels.getCraftels(game.player));

        game.run("stop");
        game = Main.boot(world);
        assertEquals(Map.of(A, 1), Craftels.getCraftels(game.player));
    }

    @Test
    void hudDrawsIconsInDefinitionOrderWithATooltip() throws InterruptedException {
        Craftels.addCraftel(game.player, A);
        Craftels.addCraftel(game.player, B);
        // 100 ticks deliver the definitions, and the sleep gives the client time to render a
        // frame.
        game.run("tick 100");
        Thread.sleep(300);
        game.run("mouse 10 28");
        // B (order 1) is drawn first at y 8 with the unknown icon, as its level has none, and A
        // follows 18 pixels lower. The mouse at 10,28 is over A, so its tooltip sits 8 pixels
        // right and down at 18,36 and shows level 0 as 'Level 1 / 2'.
        assertEquals(List.of("icon craftels:textures/gui/unknown.png at 8,8", "icon t:textures/i/a.png at 8,26",
                "tooltip at 18,36: A1 | Level 1 / 2"), game.frame.drawn);

        Craftels.levelUp(game.player, A);
        // F1 hides the HUD so nothing is drawn; pressing it again brings the HUD back.
        game.run("f1");
        assertEquals(List.of(), game.frame.drawn);
        game.run("f1");
        // A2's icon t:i/none has no texture, so a gray square is drawn in its place, and its
        // description is appended to the tooltip.
        assertTrue(game.frame.drawn.get(1).startsWith("square #FF555555"));
        assertTrue(game.frame.drawn.get(2).endsWith("A2 | Level 2 / 2 | second"));
        game.run("logout");
        assertEquals(Map.of(), ClientCraftelCache.get());
    }
}
