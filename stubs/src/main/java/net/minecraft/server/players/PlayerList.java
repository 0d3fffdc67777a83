// Stand-in for the game's PlayerList: the players online, whose serializable attachments are
// saved to <world>/playerdata/<name>.json on logout and on stop, and loaded on login.
package net.minecraft.server.players;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    public void placeNewPlayer(ServerPlayer player) {
        Path file = file(player);
        if (Files.exists(file)) {
            try {
                JsonObject json = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
                NeoForgeRegistries.ATTACHMENT_TYPES.forEach((id, type) -> {
                    if (type.codec() != null && json.has(id.toString())) {
                        load(player, type, json.get(id.toString()));
                    }
                });
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        players.add(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    public void remove(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        save(player);
        players.remove(player);
        player.discard();
    }

    /**
     * The old player (dead, or leaving the End) is replaced by a new player object, which the mods
     * may fill from the old one.
     */
    public ServerPlayer respawn(ServerPlayer old, boolean keepAllPlayerData) {
        old.discard();
        ServerPlayer player = new ServerPlayer(server, old.getScoreboardName());
        // Copies no attachments itself; in the game NeoForge copies serializable attachments to
        // the new player: all of them on return from the End, and only those marked copyOnDeath on
        // death.
        NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(player, old, !keepAllPlayerData));
        players.set(players.indexOf(old), player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player));
        return player;
    }

    public void saveAll() {
        players.forEach(this::save);
    }

    private void save(ServerPlayer player) {
        JsonObject json = new JsonObject();
        NeoForgeRegistries.ATTACHMENT_TYPES.forEach((id, type) -> {
            if (type.codec() != null) {
                player.getExistingData(type).ifPresent(value -> json.add(id.toString(), encode(type, value)));
            }
        });
        Path file = file(player);
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, json.toString());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private Path file(ServerPlayer player) {
        // Names the file after the player's name and writes JSON; the game keys player data by
        // UUID in an NBT .dat file.
        return server.getWorldPath(LevelResource.ROOT).resolve("playerdata").resolve(player.getScoreboardName() + ".json");
    }

    @SuppressWarnings("unchecked")
    private static <T> JsonElement encode(AttachmentType<T> type, Object value) {
        return type.codec().encode((T) value);
    }

    private static <T> void load(Player player, AttachmentType<T> type, JsonElement json) {
        player.setData(type, type.codec().decode(json));
    }
}
