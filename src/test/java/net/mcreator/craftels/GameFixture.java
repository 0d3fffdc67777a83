package net.mcreator.craftels;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.main.Main;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * A world with one datapack: t:a (order 2, kept on death, two levels, the first with a texture that
 * exists) and t:sub/b (order 1, one level without an icon), then the game booted on it.
 */
abstract class GameFixture {
    static final ResourceLocation A = ResourceLocation.fromNamespaceAndPath("t", "a");
    static final ResourceLocation B = ResourceLocation.fromNamespaceAndPath("t", "sub/b");

    @TempDir
    Path world;
    Main game;

    @BeforeEach
    void boot() throws IOException {
        write("datapacks/p/data/t/craftels/a.json", """
                {"order": 2, "persist_through_death": true, "levels": [
                  {"name": "A1", "icon": "t:i/a"},
                  {"name": "A2", "description": "second", "icon": "t:i/none"}]}""");
        write("datapacks/p/data/t/craftels/sub/b.json", "{\"order\": 1, \"levels\": [{\"name\": \"B\"}]}");
        write("datapacks/p/assets/t/textures/i/a.png", "png");
        game = Main.boot(world);
    }

    @AfterEach
    void stop() {
        game.run("stop");
    }

    /**
     * The changes posted for the current player from now on, as "TYPE id old>new".
     */
    List<String> changes() {
        List<String> changes = new ArrayList<>();
        ServerPlayer player = game.player;
        NeoForge.EVENT_BUS.addListener(CraftelChangedEvent.class, event -> {
            if (event.player == player) {
                changes.add(event.changeType + " " + event.id + " " + event.oldLevel + ">" + event.newLevel);
            }
        });
        return changes;
    }

    void write(String file, String text) throws IOException {
        Files.createDirectories(world.resolve(file).getParent());
        Files.writeString(world.resolve(file), text);
    }
}
